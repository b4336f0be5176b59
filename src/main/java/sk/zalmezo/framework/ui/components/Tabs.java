/*
 * A container with a top and a bottom tab strip around a content area, in a landscape or portrait
 * form chosen at construction. Tabs are kept in two lists. getView(parent) inflates each listed
 * tab into its strip and hides empty strips, while the add methods also inflate a tab at once when
 * the container is already shown.
 */
package sk.zalmezo.framework.ui.components;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ui.Component;

public class Tabs extends Component
{
	private ArrayList<Tab> tabsTop = new ArrayList<>();
	private ArrayList<Tab> tabsBottom = new ArrayList<>();

	public Tabs()
	{
		super(ActivityFramework.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.component_tabs_landscape : R.layout.component_tabs);
	}

	@Override
	public View getView(ViewGroup parent) {
		super.getView(parent);

		if(tabsTop.size()>0)
		{
			LinearLayout layout_tabs_top = ((LinearLayout) view.findViewById(R.id.tabs_top));
			layout_tabs_top.setVisibility(View.VISIBLE);
			// Each tab's view field now points at its view in this strip, replacing any view from
			// an earlier inflation.
			for (Tab tab : tabsTop)
			{
				tab.getView(layout_tabs_top);
			}
		} else {
			view.findViewById(R.id.tabs_top).setVisibility(View.GONE);
		}

		if(tabsBottom.size()>0)
		{
			LinearLayout layout_tabs_bottom = ((LinearLayout) view.findViewById(R.id.tabs_bottom));
			layout_tabs_bottom.setVisibility(View.VISIBLE);
			for (Tab tab : tabsBottom)
			{
				tab.getView(layout_tabs_bottom);
			}
		} else {
			view.findViewById(R.id.tabs_bottom).setVisibility(View.GONE);
		}

		return view;
	}

	public LinearLayout getContentView()
	{
		if(view!=null)
		{
			return (LinearLayout) view.findViewById(R.id.tabs_content);
		}
		return null;
	}

	public void addTopTab(Tab tab)
	{
		// The tab is kept even before inflation, so getView(parent) adds it later. Adding the same
		// tab twice shows it twice.
		tabsTop.add(tab);
		if(view!=null)
		{
			LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabs_top);
			tab.getView(tabs);
			tabs.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Before inflation this does nothing, so tabs added earlier stay in the list and still appear
	 * on the next getView(parent).
	 */
	public void clearTopTabs()
	{
		if (view != null)
		{
			tabsTop.clear();
			LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabs_top);
			tabs.removeAllViews();
			tabs.setVisibility(View.GONE);
		}
	}

	public void addBottomTab(Tab tab)
	{
		tabsBottom.add(tab);
		if(view!=null)
		{
			LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabs_bottom);
			tab.getView(tabs);
			tabs.setVisibility(View.VISIBLE);
		}
	}
	public void clearBottomTabs()
	{
		if (view != null)
		{
			tabsBottom.clear();
			LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabs_bottom);
			tabs.removeAllViews();
			tabs.setVisibility(View.GONE);
		}
	}
}
