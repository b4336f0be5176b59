/*
 * Shows a fixed text in a message layout. The text is set once at construction and written after
 * inflation, and a null text leaves the layout's own text.
 */
package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

public class Message extends Component {
	
	private String message;
	
	public Message(String message)
	{
		super(R.layout.component_message);
		this.message = message;
	}

	@Override
	public View getView(ViewGroup parent)
	{
		super.getView(parent);
		if (this.view != null && message != null)
		{
			((TextView) this.view.findViewById(R.id.message)).setText(message);
		}
		return this.view;
	}
}
