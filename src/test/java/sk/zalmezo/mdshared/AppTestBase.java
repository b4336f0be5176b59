package sk.zalmezo.mdshared;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import backend.Backend;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.requester.RequesterMD;

/**
 * Starts an app the way the host does (its activity under Robolectric) and drives it the way a user
 * would. Requests run on connector threads whose results come back through the main looper:
 * settle() waits for both.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * The stand-in backend; the app is pointed at it before its request classes load.
	 */
	protected static final Backend backend = Backend.start();

	static
	{
		System.setProperty("md.server", backend.url());
	}

	protected ActivityController<? extends ActivityMD> controller;
	protected ActivityMD activity;

	@Before
	public void resetState()
	{
		ApplicationMD.settingsApplication = null;
		ApplicationMD.settingsLoginDriver = null;
		ApplicationMD.settingsLoginDispatcher = null;
		RequesterMD.clearPhpSession();
		backend.reset();
		// A device has an id of its own; the emulated one has none until it is given one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
		if (System.getenv("MD_LOG") != null) ShadowLog.stream = System.out;
	}

	@After
	public void closeApp()
	{
		Dialog.hide();
		if (controller != null) controller.pause().stop().destroy();
		settle();
	}

	protected ActivityMD startDriver()
	{
		return start(Robolectric.buildActivity(ActivityMDDriver.class));
	}

	protected ActivityMD startDispatcher()
	{
		return start(Robolectric.buildActivity(ActivityMDDispatcher.class));
	}

	/**
	 * Starts the activity the controller builds, e.g. with the intent a notification sends.
	 */
	protected ActivityMD start(ActivityController<? extends ActivityMD> activityController)
	{
		controller = activityController.setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/**
	 * Starts the dispatcher app and signs in with the seeded dispatcher; it lands on the vehicles.
	 */
	protected ActivityMD signInDispatcher()
	{
		startDispatcher();
		type(R.id.login, "dispecer");
		type(R.id.password, "heslo123");
		click(view(R.id.button_login));
		Dialog.hide();
		settle();
		return activity;
	}

	/**
	 * Starts the driver app on a new device, pairs it with the dispatcher's PIN and creates the
	 * personal PIN 1234; it lands on the vehicles.
	 */
	protected ActivityMD signInDriver()
	{
		startDriver();
		pairDriver();
		return activity;
	}

	/**
	 * Pairs the driver app on its login screen with the dispatcher's PIN and creates the personal
	 * PIN 1234; it lands on the vehicles.
	 */
	protected void pairDriver()
	{
		type(R.id.pin, "4821");
		((EditText) dialogView(R.id.pin)).setText("1234");
		((EditText) dialogView(R.id.pinAgain)).setText("1234");
		click(dialogView(R.id.button_create));
	}

	/**
	 * Waits until no request thread of the app runs and the main looper has nothing left to do.
	 */
	protected void settle()
	{
		for (int round = 0; round < 50; round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			boolean joined = false;
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				if (thread.getClass().getName().startsWith("sk.zalmezo") && thread.isAlive())
				{
					try
					{
						thread.join(20000);
					}
					catch (InterruptedException e)
					{
						throw new RuntimeException(e);
					}
					joined = true;
				}
			}
			if (!joined)
			{
				// A short step of the clock lets the views lay out, as a frame would.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// A thread may have ended between the idle and the check, leaving a message that
				// the step above ran (and that may have started another thread).
				if (!requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()) return;
			}
		}
	}

	private static boolean requestRunning()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getClass().getName().startsWith("sk.zalmezo") && thread.isAlive()) return true;
		}
		return false;
	}

	protected Screen screen()
	{
		return Screen.getCurrentScreen();
	}

	/**
	 * Whether some text on screen holds the given text.
	 */
	protected boolean shows(String text)
	{
		for (String shown : texts()) if (shown.contains(text)) return true;
		return false;
	}

	protected <T extends View> T view(int id)
	{
		return activity.findViewById(id);
	}

	protected <T extends View> T dialogView(int id)
	{
		return Dialog.dialog.findViewById(id);
	}

	protected void click(View view)
	{
		view.performClick();
		settle();
	}

	protected void type(int id, String text)
	{
		((EditText) view(id)).setText(text);
		settle();
	}

	/**
	 * Every text a user sees in the activity's window: texts of visible views, or hints of empty fields.
	 */
	protected List<String> texts()
	{
		List<String> texts = new ArrayList<>();
		collect(root(), texts);
		return texts;
	}

	/**
	 * Every text a user sees in the open dialog.
	 */
	protected List<String> dialogTexts()
	{
		List<String> texts = new ArrayList<>();
		collect(dialogRoot(), texts);
		return texts;
	}

	protected static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) texts.add(text.toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	protected View root()
	{
		return activity.getWindow().getDecorView();
	}

	protected View dialogRoot()
	{
		return Dialog.dialog.getWindow().getDecorView();
	}

	protected String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The first visible text view under root whose text matches, e.g. find(root(), "BA-1", String::startsWith);
	 * null when none does.
	 */
	protected static TextView find(View root, String text, BiPredicate<String, String> match)
	{
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && match.test(((TextView) root).getText().toString(), text)) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				TextView found = find(((ViewGroup) root).getChildAt(i), text, match);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * The first visible text view under root that shows exactly the text, or null.
	 */
	protected static TextView find(View root, String text)
	{
		return find(root, text, String::equals);
	}

	/**
	 * Every view of the type under root, visible or not.
	 */
	protected static <T extends View> List<T> all(View root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/**
	 * The first list on the screen.
	 */
	protected ListView list()
	{
		List<ListView> lists = all(activity.getContentView(), ListView.class);
		assertFalse("no list on screen", lists.isEmpty());
		return lists.get(0);
	}

	/**
	 * Taps the view the way a finger does: the nearest view around it that takes clicks, or its list row.
	 */
	protected void tap(View view)
	{
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
		if (view.hasOnClickListeners())
		{
			click(view);
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		settle();
	}

	/**
	 * Taps the first visible text under root that matches (see find).
	 */
	protected void tap(View root, String text, BiPredicate<String, String> match)
	{
		View view = find(root, text, match);
		assertNotNull("Not shown: " + text, view);
		tap(view);
	}

	/**
	 * Taps the first visible text under root that is exactly the text.
	 */
	protected void tap(View root, String text)
	{
		tap(root, text, String::equals);
	}

	/**
	 * Taps the drawer item with the given label.
	 */
	protected void drawer(int label)
	{
		ListView list = activity.getDrawerList();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View item = list.getAdapter().getView(i, null, list);
			if (((TextView) item.findViewById(R.id.textName)).getText().toString().equals(activity.getString(label)))
			{
				list.performItemClick(item, i, list.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + activity.getString(label));
	}

	/**
	 * Taps a time field and sets the time in the picker that opens.
	 */
	protected void pickTime(int field, int hour, int minute)
	{
		click(view(field));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * The vehicle as the backend keeps it.
	 */
	protected static JSONObject vehicle(String id)
	{
		try
		{
			JSONArray vehicles = backend.store().getJSONArray("vehicles");
			for (int i = 0; i < vehicles.length(); i++) if (vehicles.getJSONObject(i).getString("id").equals(id)) return vehicles.getJSONObject(i);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		throw new AssertionError("no vehicle " + id);
	}
}
