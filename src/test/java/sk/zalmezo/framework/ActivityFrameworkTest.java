/*
 * Each UI test builds RecordingActivity through start(), which registers StartScreen before
 * setup() runs. After every test, tearDown() takes any started controller through pause, stop and
 * destroy. RecordingActivity logs each handler message's ACTION value and the thread that handled
 * it, so a test can check both the delivery and the thread. The request and settings tests start
 * no activity and use the framework classes directly.
 */
package sk.zalmezo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Settings;
import sk.zalmezo.framework.requester.Request;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;

/**
 * The framework's rules that every screen rests on: the start screen is shown once the activity
 * starts, a shown screen becomes current and titles the action bar, and handler messages sent
 * from any thread reach the activity on the main thread; requests and settings keep their fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationFramework.class)
public class ActivityFrameworkTest
{
	/**
	 * Records after the framework's own handling, so the test sees what arrived without changing
	 * what the activity does with it.
	 */
	public static class RecordingActivity extends ActivityFramework
	{
		/**
		 * ACTION values in arrival order; the background-thread test expects exactly one entry,
		 * 42.
		 */
		final List<Integer> actions = new ArrayList<>();
		/**
		 * Thread of the most recent handled message, compared with the main looper's thread.
		 */
		Thread thread;

		@Override
		public void processHandlerMessage(HandlerMessage handlerMessage)
		{
			super.processHandlerMessage(handlerMessage);
			actions.add(((PropertyInt) handlerMessage.getProperty("ACTION")).getValue());
			thread = Thread.currentThread();
		}
	}

	public static class StartScreen extends Screen
	{
		@Override
		public void onShowing()
		{
			setTitle("Start");
			ActivityFramework.setContent(new Message("Hello"));
		}
	}

	private ActivityController<RecordingActivity> controller;

	@After
	public void tearDown()
	{
		// Null when a test never started an activity, as in the request and settings tests.
		if (controller != null) controller.pause().stop().destroy();
	}

	private RecordingActivity start()
	{
		// Must come before setup(), which creates and starts the activity and so shows the start
		// screen.
		ActivityFramework.setStartScreenClass(StartScreen.class);
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		return controller.get();
	}

	@Test
	public void startScreenIsShownAndTitlesTheActionBar()
	{
		RecordingActivity activity = start();

		assertSame(activity, ActivityFramework.getActivity());
		assertTrue(Screen.getCurrentScreen() instanceof StartScreen);
		assertEquals("Start", activity.getSupportActionBar().getTitle());
		// The Message component puts its text in a view carrying the framework library's message
		// id.
		TextView message = (TextView) ActivityFramework.getContentView().findViewById(sk.zalmezo.aldobecframework.R.id.message);
		assertEquals("Hello", message.getText().toString());
	}

	@Test
	public void handlerMessageFromBackgroundThreadReachesMainThread() throws Exception
	{
		RecordingActivity activity = start();

		// Sent from a fresh thread, so delivery must hop to the main thread to pass.
		Thread sender = new Thread(() -> ActivityFramework.sendHandlerMessage(new HandlerMessage(42)));
		sender.start();
		// join() makes sure the message is posted before idle() runs what is queued on the main
		// looper.
		sender.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(42), activity.actions);
		assertSame(Looper.getMainLooper().getThread(), activity.thread);
	}

	@Test
	public void requestEncodesItsFieldsInOrder()
	{
		// The test only encodes the request; nothing is sent to this address.
		Request request = new Request("http://127.0.0.1/");
		request.setActionName("a b");
		request.setProperty("data", "{\"x\":\"á&\"}");
		// The second setActionName replaces the first, so "a b" never appears in the text.
		request.setActionName("login");

		// actionName comes before data, and data is percent-encoded as UTF-8. Braces, quotes and
		// the colon become %7B, %22 and %3A, the accented letter becomes its two UTF-8 bytes, and
		// & becomes %26 so it cannot split the fields.
		assertEquals("actionName=login&data=%7B%22x%22%3A%22%C3%A1%26%22%7D", request.getAsText());
	}

	public static class TestSettings extends Settings
	{
		public PropertyText name = new PropertyText(this, "name", "");
		/**
		 * Defaults to true, so reading false after the reload shows that the saved value won over
		 * the default.
		 */
		public PropertyBoolean on = new PropertyBoolean(this, "on", true);

		public TestSettings()
		{
			// Loading in the constructor means a second instance reads what the first one saved.
			load();
		}
	}

	@Test
	public void settingsAreSavedAndLoaded()
	{
		TestSettings settings = new TestSettings();
		// A non-ASCII name checks that the stored text comes back unchanged.
		settings.name.setValue("Ján");
		settings.on.setValue(false);
		settings.save();

		// A new instance rather than the saved one, so both values must come from storage.
		TestSettings loaded = new TestSettings();
		assertEquals("Ján", loaded.name.getValue());
		assertEquals(false, loaded.on.getValue());
	}
}
