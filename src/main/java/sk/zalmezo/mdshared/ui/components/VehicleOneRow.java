/*
 * Shows one vehicle as a list row, filling its plate, description and category icon from the given
 * vehicle, and exposes an inner content container plus an optional link that opens a new expense.
 * getView must run first, because getContentView and showNewExpense work on the view it creates.
 */
package sk.zalmezo.mdshared.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorLastFuel;
import sk.zalmezo.mdshared.ui.screens.ScreenExpense;

public class VehicleOneRow extends Component
{
	private Vehicle vehicle;
	
	public VehicleOneRow(Vehicle vehicle)
	{
		super(R.layout.item_vehicle_one_row_portrait);
		this.vehicle = vehicle;
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);
		if (view != null)
		{
			// The vehicle block inside the layout is always hidden, and the text and icon are
			// filled only when a vehicle was given, so a null vehicle leaves the layout's
			// defaults.
			view.findViewById(R.id.layout_vehicle).setVisibility(View.GONE);
			if (vehicle != null)
			{
				((TextView) view.findViewById(R.id.ecv)).setText(vehicle.ecv.getValue());
				((TextView) view.findViewById(R.id.description)).setText(vehicle.description.getValue());
				((ImageView) view.findViewById(R.id.ecv_image)).setImageResource(vehicle.getImageResourceByCategory());
			}
		}
		return view;
	}

	public LinearLayout getContentView()
	{
		if (view != null) return (LinearLayout) view.findViewById(R.id.vehicle_content);
		else return null;
	}

	public void showNewExpense()
	{
		view.findViewById(R.id.link).setVisibility(View.VISIBLE);
		view.findViewById(R.id.link).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The fuel request gets the current time in whole seconds, e.g. 5,000 ms becomes
				// 5. The expense screen opens right after the request is started.
				new ConnectorLastFuel((int) (System.currentTimeMillis() / 1000)).start();
				new ScreenExpense(null).show();
			}
		});
	}
}
