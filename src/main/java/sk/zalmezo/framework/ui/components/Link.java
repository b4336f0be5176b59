/*
 * A clickable, button-like component with optional text, an icon, a counter badge, selected
 * styling and a red variant. Values set before inflation are stored and applied in
 * getView(parent), and the setters also update a live view. A click anywhere on the view calls the
 * overridable onClick, which does nothing by default. activate and deactivate swap between two
 * menu backgrounds for tab-style use.
 */
package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Component;

public class Link extends Component
{
	private int imageId = 0;
	private String text;
	private boolean selected = false;
	private int backgroundColor = 0;

	public Link()
	{
		super(R.layout.component_link);
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);
		if (getView() != null)
		{
			// A null text or a zero image hides that child entirely. A later setText or setImageId
			// sets the content but does not make the child visible again.
			if(text!=null)
			{
				((TextView) getView().findViewById(R.id.text)).setText(text);
			}
			else
			{
				((TextView) getView().findViewById(R.id.text)).setVisibility(View.GONE);
			}
			if(imageId!=0)
			{
				((ImageView) getView().findViewById(R.id.image)).setImageResource(imageId);
			}
			else
			{
				((ImageView) getView().findViewById(R.id.image)).setVisibility(View.GONE);
			}
			if(selected)
			{
				getView().setBackgroundResource(R.drawable.shape_button_padding);
				((TextView) getView().findViewById(R.id.text)).setTextColor(ContextCompat.getColor(ApplicationFramework.getApplication(), R.color.shapegreen));
			}
			else
			{
				getView().setBackgroundResource(R.drawable.shape_button);
				((TextView) getView().findViewById(R.id.text)).setTextColor(ContextCompat.getColor(ApplicationFramework.getApplication(), R.color.white));
			}
			// Runs after the selected styling, so a nonzero backgroundColor replaces the selected
			// background drawable while the selected text colour stays.
			if(backgroundColor!=0)
			{
				setBackgroundColor(backgroundColor);
			}
			getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Link.this.onClick();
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
	 * Only the value R.color.red selects the red shape. Any other nonzero value selects the plain
	 * button shape, and zero changes nothing.
	 */
	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
		if(backgroundColor != 0 && getView()!=null)
		{
			if(this.backgroundColor == R.color.red)
			{
				getView().setBackgroundResource(R.drawable.shape_button_red);
			} else
			{
				getView().setBackgroundResource(R.drawable.shape_button);
			}
		}
	}

	public void setText(String text)
	{
		this.text = text;
		if(text!=null && getView()!=null)
		{
			((TextView) getView().findViewById(R.id.text)).setText(text);
		}
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		// Changes only the background and the text colour, so a red background set earlier is
		// replaced by the plain or padded shape.
		if(getView()!=null)
		{
			if(selected)
			{
				getView().setBackgroundResource(R.drawable.shape_button_padding);
				((TextView) getView().findViewById(R.id.text)).setTextColor(ContextCompat.getColor(ApplicationFramework.getApplication(), R.color.shapegreen));
			}
			else
			{
				getView().setBackgroundResource(R.drawable.shape_button);
				((TextView) getView().findViewById(R.id.text)).setTextColor(ContextCompat.getColor(ApplicationFramework.getApplication(), R.color.white));
			}
		}
	}

	public void setCounter(int count)
	{
		if (getView() != null)
		{
			// For example, count 3 shows "3", while zero or a negative count hides the badge.
			// Before inflation nothing happens, and the count is not stored.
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

	public void activate()
	{
		if(view != null)
		{
			Logger.log("Aktivujem tab...");
			// Acts on the field directly, so it does nothing before getView(parent).
			view.setBackgroundDrawable(ActivityFramework.getActivity().getResources()
					.getDrawable(R.drawable.menu_active));
		}
	}

	public void deactivate()
	{
		if(view != null)
		{
			Logger.log("Deaktivujem tab...");
			view.setBackgroundDrawable(ActivityFramework.getActivity().getResources()
					.getDrawable(R.drawable.menu_inactive));
		}
	}
	
}
