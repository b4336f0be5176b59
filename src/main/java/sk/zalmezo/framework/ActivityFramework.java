/*
 * Hosts the whole UI in one activity and exposes it through static methods, so screens, components
 * and background code can reach it without holding a reference. onCreate wires the drawer and its
 * toggle, and onPostCreate syncs the toggle icon. The first onStart builds the tabs and shows the
 * start screen, so setStartScreenClass must run before that first start. The static content
 * setters replace what the tabs' content view holds, and together with getView they dereference
 * currentActivity, so they need a live, started activity. Messages sent from any thread reach
 * processHandlerMessage through the main looper.
 */
package sk.zalmezo.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.Locale;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.framework.ui.components.Tabs;

/**
 * The one activity of the application: a drawer, the tabs around the screen content, a bottom bar
 * and a refresh indicator. Screens draw into it through the static methods. The current activity
 * is published once its UI starts, then the start screen is shown.
 */
public class ActivityFramework extends AppCompatActivity implements OnMapReadyCallback
{
	/**
	 * Null before the first onStart and after this instance's onDestroy; every static accessor
	 * reads it.
	 */
	protected static ActivityFramework currentActivity;
	/**
	 * Read only in the first onStart of an activity; a class set later is not shown until a new
	 * activity starts.
	 */
	private static Class<?> startScreenClass;
	/**
	 * Kept apart from any activity instance, so it stays set even when no activity exists to show
	 * the progress view.
	 */
	private static boolean refreshing = false;

	private Tabs tabs;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Per instance, so a recreated activity builds its tabs and start screen again, while later
	 * restarts of the same instance do not.
	 */
	private boolean started = false;

	public static ActivityFramework getActivity()
	{
		return currentActivity;
	}

	/**
	 * Callable from any thread: the message is handled by the current activity on the main thread.
	 */
	public static void sendHandlerMessage(final HandlerMessage handlerMessage)
	{
		// The activity is looked up when the runnable runs, not when it is posted, so a message
		// sent during recreation goes to whichever instance is current then, or is only logged.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				ActivityFramework activity = currentActivity;
				if (activity != null)
				{
					activity.processHandlerMessage(handlerMessage);
				}
				else
				{
					Logger.log("No activity for handler message " + handlerMessage.getProperty("ACTION").getValueAsText());
				}
			}
		});
	}

	/**
	 * Here a message is only logged; a subclass that overrides this does the real handling, on the
	 * main thread when reached through sendHandlerMessage.
	 */
	public void processHandlerMessage(HandlerMessage handlerMessage)
	{
		Logger.log("Handler message " + handlerMessage.getProperty("ACTION").getValueAsText());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framework);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		// Registering the toggle as drawer listener lets its icon follow the drawer as it slides.
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Synced after restore so the icon matches a drawer state brought back from
		// savedInstanceState.
		drawerToggle.syncState();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The UI starts once per activity: later starts return to whatever was shown.
		if (!started)
		{
			started = true;
			// Published before the tabs and start screen are built, so static accessors used
			// during that work already return this instance.
			currentActivity = this;
			initialiseTabs();
			if (startScreenClass != null)
			{
				Screen.showScreen(startScreenClass);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A newer instance may have started before this one is destroyed; clearing only its own
		// reference keeps the newer one published.
		if (currentActivity == this)
		{
			currentActivity = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, R.string.refresh)
			.setIcon(R.drawable.ic_refresh)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle sees the item first, so the home button opens or closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		if (item.getItemId() == R.id.menu_refresh)
		{
			// With no current screen the refresh tap is still consumed, just with no effect.
			if (Screen.getCurrentScreen() != null)
			{
				Screen.getCurrentScreen().onRefresh();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back never reaches super here, so leaving the activity is up to the current screen.
		if (drawerLayout.isDrawerOpen(drawerList))
		{
			drawerLayout.closeDrawer(drawerList);
		}
		else if (Screen.getCurrentScreen() != null)
		{
			Screen.getCurrentScreen().onBackPressed();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		Map.googleMap = googleMap;
	}

	public Tabs getTabs()
	{
		return tabs;
	}

	/**
	 * Builds the tabs anew, e.g. after a rotation, since Tabs pick their layout when created.
	 */
	public void initialiseTabs()
	{
		// The container is emptied before the new tabs build into it, so repeated calls replace
		// the tabs rather than stacking them.
		LinearLayout container = (LinearLayout) findViewById(R.id.application_content);
		tabs = new Tabs();
		container.removeAllViews();
		tabs.getView(container);
	}

	public DrawerLayout getDrawerLayout()
	{
		return drawerLayout;
	}

	public ListView getDrawerList()
	{
		return drawerList;
	}

	public void setLanguage(String language)
	{
		Resources resources = getResources();
		// Only resources read after this call use the new locale; views already inflated keep
		// their text until rebuilt.
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = new Locale(language);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public void hideKeyboard()
	{
		// Hiding needs the window token of the focused view, so with no focus nothing happens.
		View focus = getCurrentFocus();
		if (focus != null)
		{
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * toggleSoftInput switches the keyboard's state, so calling this while the keyboard is shown
	 * hides it.
	 */
	public void showKeyboard()
	{
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void setStartScreenClass(Class<?> screenClass)
	{
		startScreenClass = screenClass;
	}

	public static Class<?> getStartScreenClass()
	{
		return startScreenClass;
	}

	public static LinearLayout getContentView()
	{
		// Throws NullPointerException when no activity is current or its tabs are not built yet;
		// the same holds for every static content method below.
		return getActivity().getTabs().getContentView();
	}

	public static View getView(int id)
	{
		return getActivity().findViewById(id);
	}

	public static void setContent(int layoutId)
	{
		LinearLayout contentView = getContentView();
		contentView.removeAllViews();
		// Inflated with attach true, so the layout's root gets its params from the content view.
		getActivity().getLayoutInflater().inflate(layoutId, contentView, true);
	}

	public static void setContent(Component component)
	{
		getContentView().removeAllViews();
		component.getView(getContentView());
	}

	public static void setContent(View view)
	{
		getContentView().removeAllViews();
		// A view that still has a parent cannot be added elsewhere (addView throws
		// IllegalStateException), so it is detached first; this lets a screen show a view it built
		// earlier again.
		if (view.getParent() != null)
		{
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
		getContentView().addView(view);
	}

	public static void startRefreshing()
	{
		refreshing = true;
		showProgress(View.VISIBLE);
	}

	public static void stopRefreshing()
	{
		refreshing = false;
		showProgress(View.GONE);
	}

	public static boolean isRefreshing()
	{
		return refreshing;
	}

	private static void showProgress(int visibility)
	{
		// Without a current activity only the flag changes.
		if (currentActivity != null)
		{
			currentActivity.findViewById(R.id.progress).setVisibility(visibility);
		}
	}
}
