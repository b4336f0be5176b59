/*
 * Wraps a list layout and exposes its ListView, or null before getView(parent) has inflated it.
 */
package sk.zalmezo.framework.ui.components;

import android.widget.ListView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

public class List extends Component
{
	public List()
	{
		super(R.layout.component_list);
	}

	public ListView getListView()
	{
		if(view!=null)
		{
			return (ListView) view.findViewById(R.id.listview);
		}
		return null;
	}
}
