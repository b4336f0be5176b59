package sk.zalmezo.mdshared;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

import backend.Backend;
import java.util.List;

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

	private ActivityMD start(ActivityController<? extends ActivityMD> activityController)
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
		type(R.id.pin, "4821");
		((EditText) dialogView(R.id.pin)).setText("1234");
		((EditText) dialogView(R.id.pinAgain)).setText("1234");
		click(dialogView(R.id.button_create));
		return activity;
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
				// A thread that ended just before the look above may have left work that ran in
				// this step and started another request.
				if (!appThreadRunning() && shadowOf(Looper.getMainLooper()).isIdle()) return;
			}
		}
	}

	private static boolean appThreadRunning()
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
		collect(activity.getWindow().getDecorView(), texts);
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
}
