/*
 * Wraps a scrolling layout and exposes its inner content container, or null until getView(parent)
 * has inflated the layout.
 */
package sk.zalmezo.framework.ui.components;

import android.widget.LinearLayout;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

public class Scroller extends Component
{
	public Scroller()
	{
		super(R.layout.component_scroller);
	}

	public LinearLayout getContentView()
	{
		if(view!=null)
		{
			return (LinearLayout) view.findViewById(R.id.scroller_content);
		}
		return null;
	}
}
