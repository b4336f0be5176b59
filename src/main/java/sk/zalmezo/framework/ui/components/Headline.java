/*
 * A header bar component with an optional image, an image click listener, a background colour and
 * two content containers. Each setter stores its value and also applies it when a view exists, so
 * settings made before inflation are replayed in getView(parent). Zero means unset for both the
 * image id and the colour.
 */
package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

public class Headline extends Component
{
	private View.OnClickListener onClickListener;
	private int imageId = 0;
	private int backgroundColor = 0;
	
	public Headline()
	{
		super(R.layout.component_headline);
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);
		if (getView() != null)
		{
			// The listener is attached only to the image, so a listener set without a nonzero
			// imageId has no effect.
			if(imageId != 0) {
				((ImageView) getView().findViewById(R.id.image)).setImageResource(imageId);
				if (onClickListener != null) {
					getView().findViewById(R.id.image).setOnClickListener(onClickListener);
				}
			}
			if(backgroundColor!=0)
			{
				getView().setBackgroundColor(backgroundColor);
			}
		}
		return view;
	}
	
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
		if(imageId != 0 && getView()!=null)
		{
			((ImageView) getView().findViewById(R.id.image)).setImageResource(imageId);
			if (onClickListener != null) {
				getView().findViewById(R.id.image).setOnClickListener(onClickListener);
			}
		}
	}

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		if(imageId != 0 && getView()!=null && onClickListener != null)
		{
			getView().findViewById(R.id.image).setOnClickListener(onClickListener);
		}
	}
	
	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
		// A colour of zero is stored but never applied, which leaves the previous background in
		// place.
		if(backgroundColor != 0 && getView()!=null)
		{
			getView().setBackgroundColor(backgroundColor);
		}
	}

	public LinearLayout getContentLeft()
	{
		// Returns null until getView(parent) has inflated the layout.
		if(getView()!=null)
		{
			return (LinearLayout) getView().findViewById(R.id.leftContent);
		}
		return null;
	}
	
	public LinearLayout getContentRight()
	{
		if(getView()!=null)
		{
			return (LinearLayout) getView().findViewById(R.id.rightContent);
		}
		return null;
	}
}
