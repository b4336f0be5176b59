/*
 * Tracks the one active screen in a static field and mirrors each screen's title and description
 * into the activity's support action bar. Both show and draw make this screen current, which first
 * calls onExit on the previous screen. show then runs onShowing and writes the bar, while draw
 * runs only onDrawing. Subclasses override the empty hooks.
 */
package sk.zalmezo.framework.ui;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Logger;

public class Screen
{

	protected static Screen currentScreen;

	private String title = "";
	private String description = "";

	public void show()
	{
		Logger.log("Showing screen " + this.getClass().getSimpleName());
		Screen.setCurrentScreen(this);
		onShowing();
		
		// An empty string is sent to the bar as null, which clears its text instead of showing a
		// blank.
		if (!getTitle().equals("")) {
			ActivityFramework.getActivity().getSupportActionBar().setTitle(getTitle());
		} else {
			ActivityFramework.getActivity().getSupportActionBar().setTitle(null);
		}
		if (!getDescription().equals("")) {
			ActivityFramework.getActivity().getSupportActionBar().setSubtitle(getDescription());
		} else {
			ActivityFramework.getActivity().getSupportActionBar().setSubtitle(null);
		}

	}

	public void draw()
	{
		Logger.log("Drawing screen " + this.getClass().getSimpleName());
		Screen.setCurrentScreen(this);
		onDrawing();
	}

	public static Screen getCurrentScreen()
	{
		return currentScreen;
	}
	
	public static void setCurrentScreen(Screen screen)
	{
		// onExit also runs when the same screen is set again, and it then receives itself as the
		// next screen.
		if(currentScreen!=null)
		{
			currentScreen.onExit(screen);
		}
		currentScreen = screen;
	}

	public static boolean isCurrentScreen(Class<?> screen)
	{
		// Compares exact classes, so an instance of a subclass of the given class does not match.
		return currentScreen != null && currentScreen.getClass() == screen;
	}

	public static void showScreen(Class<?> screen)
	{
		try
		{
			((Screen)screen.newInstance()).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void hideTopTabs()
	{
		ActivityFramework.getActivity().getTabs().clearTopTabs();
	}
	public void hideBottomTabs()
	{
		ActivityFramework.getActivity().getTabs().clearBottomTabs();
	}

	public void onShowing()
	{
	}

	public void onDrawing()
	{

	}

	public void onBackPressed()
	{
	}

	public void onExit(Screen nextScreen)
	{

	}

	public void onRefresh()
	{
	}

	/**
	 * title must be non-null because equals is called on it. The bar is updated at once, not on
	 * the next show.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		if (!title.equals(""))
		{
			ActivityFramework.getActivity().getSupportActionBar().setTitle(title);
		}
		else
		{
			ActivityFramework.getActivity().getSupportActionBar().setTitle(null);
		}
	}
	public String getTitle()
	{
		return title;
	}
	public void setDescription(String description)
	{
		this.description = description;
		if (!getDescription().equals(""))
		{
			ActivityFramework.getActivity().getSupportActionBar().setSubtitle(getDescription());
		}
		else
		{
			ActivityFramework.getActivity().getSupportActionBar().setSubtitle(null);
		}
	}
	
	public String getDescription()
	{
		return description;
	}

	

}
