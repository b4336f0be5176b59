/*
 * Inflates its layout through Component; map code fills the container returned by getContentView,
 * and setVehicle swaps what the detail panel holds. Both need getView to have run first, since
 * view stays null until then.
 */
package sk.zalmezo.mdshared.ui.components;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Vehicle;

/**
 * Map screen layout: the map container and, below it, a panel with the zoomed vehicle's row.
 */
public class VehicleMap extends Component
{
	public VehicleMap()
	{
		super(R.layout.component_vehicle_map);
	}

	/**
	 * Container for the map; null until getView has created the view.
	 */
	public LinearLayout getContentView()
	{
		// The cast expects R.id.map_content to be a LinearLayout in the layout.
		if (view != null) return (LinearLayout) view.findViewById(R.id.map_content);
		else return null;
	}

	/**
	 * Shows the vehicle in the detail panel, or hides the panel for null.
	 */
	public void setVehicle(Vehicle vehicle)
	{
		// Before getView there is no panel, so the call is ignored.
		if (view == null) return;
		LinearLayout detail = (LinearLayout) view.findViewById(R.id.vehicle_detail);
		// A panic row keeps its flashing animator in the tag; it is stopped before the row goes.
		for (int i = 0; i < detail.getChildCount(); i++)
		{
			Object tag = detail.getChildAt(i).getTag();
			// Cancelled before removal so no animator keeps running on a detached row.
			if (tag instanceof ValueAnimator) ((ValueAnimator) tag).cancel();
		}
		detail.removeAllViews();
		if (vehicle == null)
		{
			detail.setVisibility(View.GONE);
			return;
		}
		// The vehicle row expects list layout params, so it is inflated against a list view and
		// then moved into the panel.
		View row = vehicle.getView(ActivityMD.getActivity(), null, new ListView(ActivityMD.getActivity()));
		// These params replace the list's, so the row fills the panel's width and wraps its
		// height.
		detail.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		detail.setVisibility(View.VISIBLE);
	}
}
