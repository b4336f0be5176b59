/*
 * Base for UI pieces that inflate one layout resource into a parent and keep the result in view.
 * Subclasses call getView(parent) first and then fill the view, and the visible flag is applied
 * both at inflation and on each later setVisible call.
 */
package sk.zalmezo.framework.ui;

import android.view.View;
import android.view.ViewGroup;

import sk.zalmezo.framework.ActivityFramework;

public abstract class Component
{
	private int layoutId;
	protected View view;
	private boolean visible;

	public Component(int layoutId)
	{
		super();
		this.visible = true;
		this.layoutId = layoutId;
	}

	public void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	public View getView(ViewGroup parent)
	{
		view = ActivityFramework.getActivity().getLayoutInflater().inflate(layoutId, parent, false); 
		parent.addView(view);
		if(!isVisible())
		{
			view.setVisibility(View.GONE);
		}
		return view;
	}
	
	public View getView()
	{
		return view;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Before inflation only the flag is stored; getView(parent) applies it when it inflates.
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
		View view = getView();
		if(view!=null)
		{
			if(visible)
			{
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
	}
	
	
}
