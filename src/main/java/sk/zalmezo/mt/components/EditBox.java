/*
 * Wraps the component_editbox layout so a screen can read an EditText's text, with an optional
 * hint and a tag set when the component is built.
 */
package sk.zalmezo.mt.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;

public class EditBox extends Component {
	public static final int LAYOUT_ID = R.layout.component_editbox;

	public void setHint(final String hint) {
		// Each accessor returns early or returns null while no view exists, which only happens
		// before generateView has run.
		if (getView() == null)
			return;
		if (hint != null)
			((EditText) getView().findViewById(R.id.item_edittext)).setHint(hint);
	}

	public void setTag(Object object) {
		if (getView() == null)
			return;
		if (object != null)
			((EditText) getView().findViewById(R.id.item_edittext)).setTag(object);
	}
	
	public String getText() {
		if (getView() == null)
			return null;
		
		return ((EditText) getView().findViewById(R.id.item_edittext)).getText().toString();
	}

	public EditBox(final String hint, Object object) {
		super(LAYOUT_ID);
		// The view is inflated before setHint and setTag, since both do nothing without a view.
		generateView(ActivityMD.getActivity());
		setHint(hint);
		setTag(object);
	}

	private void generateView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(LAYOUT_ID, null);
	}
}
