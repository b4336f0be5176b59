/*
 * Lays links out in a grid of LinkHolderRow rows, sized from the display width and a minimum link
 * width in dp.
 */
package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Component;

public class LinkHolder extends Component
{
	private int linksPerRow = 0;
	private int minWidth = 150; //dp
	
	public ArrayList<Link> links = new ArrayList<>();
	
	public LinkHolder()
	{
		super(R.layout.component_link_holder);
	}

	@Override
	public View getView(ViewGroup parent)
	{
		int width = ActivityFramework.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Example: on a 1080-pixel display where 150 dp is 450 pixels, two links fit per row, so
		// seven links give four rows.
		this.linksPerRow = width / (int) Helper.convertDpToPixel(minWidth);
		int tempLinkdWidth = links.isEmpty() ? 0 : width / links.size();
		// If spreading all links over one row gives each a width between minWidth and minWidth+20
		// dp, all of them are put in one row.
		if(tempLinkdWidth <= (int) Helper.convertDpToPixel(minWidth+20) && tempLinkdWidth >= (int) Helper.convertDpToPixel(minWidth))
		{
			this.linksPerRow = links.size();
		}
		if(linksPerRow>links.size())
		{
			linksPerRow = links.size();
		}
		super.getView(parent);
		((LinearLayout)view).removeAllViews();
		int i = 0;
		LinkHolderRow row = null;
		for (Link link : links)
		{
			// A new row is inflated into this holder each time the counter wraps to zero. If
			// linksPerRow is zero, each link gets its own row.
			if(i==0)
			{
				row = new LinkHolderRow();
				row.getView((LinearLayout)view);
			}
			link.getView((LinearLayout)row.getView());
			i++;
			if(i>=linksPerRow)
			{
				i = 0;
			}
		}
		// pad the last row with invisible links so it keeps the column widths
		if(i!=0)
		{
			for(int j = 0; j<linksPerRow-i; j++)
			{
				Link link = new Link();
				link.getView((LinearLayout) row.getView());
				link.getView().setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
	
	public int getMinWidth()
	{
		return minWidth;
	}
	
	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}
	
}
