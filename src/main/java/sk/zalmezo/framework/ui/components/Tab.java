/*
 * A clickable tab with an optional icon and a counter badge, whose clicks go to the overridable
 * onClick. The layout is chosen by screen orientation when the tab is constructed, so a tab built
 * in portrait keeps the portrait layout even if it is inflated later in landscape.
 */
package sk.zalmezo.framework.ui.components;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Component;

public class Tab extends Component
{
	private int imageId = 0;

	public Tab()
	{
		super(ActivityFramework.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.component_tab_landscape : R.layout.component_tab);
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);
		if (getView() != null)
		{
			// Zero means no icon, which leaves the image view unchanged.
			if(imageId != 0) {
				((ImageView) getView().findViewById(R.id.image)).setImageResource(imageId);
			}
			getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tab.this.onClick();
				}
			});
		}
		return view;
	}
	
	public void onClick()
	{
		
	}
	
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
		if(imageId != 0 && getView()!=null)
		{
			((ImageView) getView().findViewById(R.id.image)).setImageResource(imageId);
		}
	}
	
	/**
	 * For example, count 5 shows "5", while zero or a negative count hides the badge. The value is
	 * not kept, so it must be set again after each inflation.
	 */
	public void setCounter(int count)
	{
		if (getView() != null)
		{
			if (count > 0)
			{
				((TextView) getView().findViewById(R.id.counter)).setVisibility(View.VISIBLE);
				((TextView) getView().findViewById(R.id.counter)).setText(count + "");
			}
			else
			{
				((TextView) getView().findViewById(R.id.counter)).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only affects an inflated view, and nothing in this class tracks which tab is active.
	 */
	public void activate()
	{
		if(view != null)
		{
			Logger.log("Activating tab");
			view.setBackgroundDrawable(ActivityFramework.getActivity().getResources()
					.getDrawable(R.drawable.menu_active));
		}
	}
	public void deactivate()
	{
		if(view != null)
		{
			Logger.log("Deactivating tab");
			view.setBackgroundDrawable(ActivityFramework.getActivity().getResources()
					.getDrawable(R.drawable.menu_inactive));
		}
	}
}
