/*
 * Builds a list row from the component_item layout that shows an icon and a text and carries a tag
 * object on its root view. The constructor inflates the view first, because every setter returns
 * early while no view exists.
 */
package sk.zalmezo.mt.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;

public class ClickableItem extends Component {
	public static final int LAYOUT_ID = R.layout.component_item;
	private int imageId;
	private TextView textView;

	public void setImageId(final int imageId) {
		this.imageId = imageId;
		if (getView() == null)
			return;		
		
		// An id of 0 passes 0 to setBackgroundResource, which removes the background.
		if (imageId != 0)
			getView().findViewById(R.id.item_image).setBackgroundResource(imageId);
		else
			getView().findViewById(R.id.item_image).setBackgroundResource(0);
	}

	public int getImageId() {
		return imageId;
	}

	public void setText(final String text) {
		// A null text is ignored, keeping whatever the layout already shows.
		if (textView == null)
			return;
		if(text != null)
			textView.setText(text);
	}
	public String getText() {
		if (textView == null)
			return null;
		return textView.getText().toString();
	}
	
	public void setTextColor(final int color) {
		if (textView == null)
			return;
		// A color of 0 is ignored, so callers pass 0 to keep the layout's default text color.
		if(color != 0)
			textView.setTextColor(color);
	}

	public void setTag(Object tag) {
		if (getView() == null)
			return;
		if(tag != null)
			getView().setTag(tag);
	}	
	
	public ClickableItem(final int imageId, final String text, final Object tag, final int textColor) {
		super(LAYOUT_ID);
		generateView(ActivityMD.getActivity());
		// The text view is looked up once right after inflation; setText, getText and setTextColor
		// all use this cached reference.
		textView = (TextView) getView().findViewById(R.id.item_text);
		setImageId(imageId);
		setText(text);
		setTag(tag);
		setTextColor(textColor);
	}

	private void generateView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(LAYOUT_ID, null);
	}
}
