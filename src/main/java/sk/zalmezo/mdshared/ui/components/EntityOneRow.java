/*
 * A list row that shows an entity's name and icon, reusing the vehicle row layout and blanking its
 * description. getContentView exposes the row's content container once the view exists.
 * showNewFuel reveals a link that opens the expense screen.
 */
package sk.zalmezo.mdshared.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.ui.screens.ScreenExpense;

/**
 * Row showing a single entity
 */
public class EntityOneRow extends Component
{
	private Entity entity = null;

	public EntityOneRow(Entity entity)
	{
		// Reuses the vehicle row layout, so the same view ids serve here.
		super(R.layout.item_vehicle_one_row_portrait);
		this.entity = entity;
	}

	public View getView(ViewGroup parent)
	{
		// Builds the view that the lines below read through the view field.
		super.getView(parent);

		((TextView) view.findViewById(R.id.ecv)).setText(entity.name.getValue());
		((TextView) view.findViewById(R.id.description)).setText("");
		((ImageView) view.findViewById(R.id.ecv_image)).setImageResource(entity.getDrawableResource());

		return view;
	}

	public LinearLayout getContentView()
	{
		LinearLayout li = null;
		// Null until getView has run.
		if (view != null)
			li = (LinearLayout) view.findViewById(R.id.vehicle_content);

		return li;
	}

	/**
	 * Uses view directly, so getView must have run first. Each call sets a fresh click listener,
	 * replacing the previous one.
	 */
	public void showNewFuel()
	{
		view.findViewById(R.id.link).setVisibility(View.VISIBLE);
		view.findViewById(R.id.link).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Screen.showScreen(ScreenExpense.class);
			}
		});
	}
}
