/*
 * A plain component that inflates one row layout, which LinkHolder fills with links.
 */
package sk.zalmezo.framework.ui.components;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

public class LinkHolderRow extends Component
{
	public LinkHolderRow()
	{
		super(R.layout.component_link_holder_row);
	}
}
