/*
 * Drives the dispatcher app under Robolectric through its event screens and checks both what the
 * screens show and what the backend's event store ends up holding. Each test signs in, moves
 * through the drawer, list rows and dialogs, then reads the store through event() to confirm a
 * resolved flag, resolution id or note. Pushes are simulated by building the messaging service and
 * handing it a RemoteMessage data map. The tests then inspect the single posted notification or
 * the next started ActivityFcm. Timed behaviour is reached by advancing the main looper with
 * idle().
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.ui.screens.ScreenAllEvents;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenEvent;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleEvents;

/**
 * Alarm and notification events in the dispatcher app: the lists and their filter, resolving one
 * event, by swiping or all at once, and the events that arrive by push.
 */
@Config(application = ApplicationMD.class)
public class EventsTest extends AppTestBase
{
	/**
	 * Runs before every test: these collections and the activity reference are static and so
	 * outlive a single test, and clearing them keeps one test's pushes out of the next test's
	 * counts and alarm screens.
	 */
	@Before
	public void clearPushes()
	{
		MyFirebaseMessagingService.fcmEvents.clear();
		MyFirebaseMessagingService.fcmAutoAlarms.clear();
		ActivityFcm.activity = null;
	}

	@Test
	public void dispatcherBrowsesEventsAndFiltersThem()
	{
		signInDispatcher();
		drawer(R.string.menu_events);
		assertEquals(ScreenAllEvents.class, screen().getClass());
		// rows() builds every adapter row, not only those laid out on screen, so this is the full
		// count of open events.
		assertEquals(4, rows().size());
		assertTrue(rows().get(2).contains("Prekročenie rýchlosti ( 124 km/h )") && rows().get(2).contains("KE-555EF"));

		// A type taken in the filter applies at once.
		click(view(R.id.filterButton));
		// Picking a type applies with no OK press, unlike the resolved-events checkbox below,
		// which only takes effect through button_ok.
		click(dialogRow("Autoalarm"));
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).contains("Pohyb vozidla pri zapnutom autoalarme"));

		// All types again, and the resolved ones too.
		click(view(R.id.filterButton));
		click(dialogRow(activity.getString(R.string.events_all_event_types)));
		click(view(R.id.filterButton));
		((CheckBox) dialogView(R.id.resolved_events)).setChecked(true);
		click(dialogView(R.id.button_ok));
		// Four rows become five once resolved events are included, so the added row is a resolved
		// one.
		assertEquals(5, rows().size());
		assertTrue(rows().get(3).contains("Zadné dvere") && rows().get(3).contains("Ján Novák"));

		// The events of one vehicle: its row, then its bottom tab.
		openVehicleEvents();
		assertEquals(ScreenVehicleEvents.class, screen().getClass());
		assertEquals(2, rows().size());
		for (String row : rows()) assertTrue(row.contains("BA-123AB"));
	}

	@Test
	public void dispatcherOpensEventAndResolvesItWithNote() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_events);
		// row() searches only laid-out children, so the event must be visible on the first screen
		// of the list.
		click(row("KE-555EF"));
		assertEquals(ScreenEvent.class, screen().getClass());
		assertTrue(shows("Prekročenie rýchlosti ( 124 km/h )"));
		Marker marker = Map.googleMap.getMarkers().get(0);
		assertEquals(48.702, marker.getPosition().latitude, 1e-6);
		assertEquals(21.19, marker.getPosition().longitude, 1e-6);
		// Advances 300 ms of main-looper time before the zoom is read, so delayed work on the main
		// thread has run.
		idle(Duration.ofMillis(300));
		assertEquals(11f, Map.googleMap.getCameraPosition().zoom, 0);

		click(view(R.id.resolve));
		Spinner options = dialogView(R.id.resolve_options);
		// The option is found by its name rather than by position, so the test does not depend on
		// the picker's order; that item's id, 21, is what the store must record.
		for (int i = 0; i < options.getCount(); i++)
			if (((ScreenApplication.PickerItem) options.getItemAtPosition(i)).getName().equals("Falošný poplach")) options.setSelection(i);
		((EditText) dialogView(R.id.resolve_note)).setText("Meranie radaru");
		click(dialogView(R.id.button_ok));

		// event() reads the backend store, so these checks show that the resolution reached the
		// data and not just the screen.
		JSONObject event = event("1001");
		assertTrue(event.getBoolean("isResolved"));
		assertEquals("21", event.getString("resolutionId"));
		assertEquals("Meranie radaru", event.getString("note"));
		assertTrue(shows("Ján Novák") && shows("Falošný poplach") && shows("Meranie radaru"));
		assertFalse(view(R.id.resolve).isShown());
	}

	@Test
	public void dispatcherResolvesEventBySwipingItsRow() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_events);
		View row = row("KE-555EF");
		long t = SystemClock.uptimeMillis();
		// A synthetic horizontal swipe at y=10: down at x=0, move to x=200 after 50 ms, up there
		// after 100 ms, all sharing down time t so they form one gesture.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 10, 0));
		idle(Duration.ofMillis(300));
		settle();

		assertEquals(activity.getString(R.string.event_resolved), ShadowToast.getTextOfLatestToast());
		// A swipe offers no choice of option, and the store records resolution id 20.
		assertEquals("20", event("1001").getString("resolutionId"));
		// The resolved row leaves the list, so four rows become three.
		assertEquals(3, rows().size());
		assertFalse(shows("KE-555EF"));
	}

	@Test
	public void dispatcherResolvesAllEventsOfVehicleOrOfAll() throws Exception
	{
		signInDispatcher();
		openVehicleEvents();
		click(view(R.id.resolveButton));
		assertEquals(activity.getString(R.string.resolve_all_events_question), ((TextView) dialogView(R.id.message)).getText().toString());
		click(dialogView(R.id.button_ok));
		// Resolving from the vehicle screen touches only that vehicle's events: 1002 and 1003
		// become resolved, while 1001 on KE-555EF stays open.
		assertTrue(event("1002").getBoolean("isResolved") && event("1003").getBoolean("isResolved"));
		assertFalse(event("1001").getBoolean("isResolved"));
		assertTrue(shows(activity.getString(R.string.no_events)));

		drawer(R.string.menu_events);
		click(view(R.id.resolveButton));
		click(dialogView(R.id.button_ok));
		// The all-events button resolves what is left, and each event gets id 20, the same id a
		// swipe records.
		for (String id : new String[]{"1001", "1005"}) assertEquals("20", event(id).getString("resolutionId"));
		assertTrue(shows(activity.getString(R.string.no_events)));
	}

	@Test
	public void pushedEventNotifiesAndOpensTheEventOrTheList() throws Exception
	{
		signInDispatcher();
		// A type "0" push posts one notification on the package's ".notification" channel, with
		// the text "plate : event text".
		push("1002", "0", "BA-123AB", "101", "Príjazd do cieľa");
		Notification notification = notification();
		assertEquals("MD Nová udalosť", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("BA-123AB : Príjazd do cieľa", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getPackageName() + ".notification", notification.getChannelId());

		// One event opens it; a notification is resolved by being seen.
		tap(notification);
		assertEquals(ScreenEvent.class, screen().getClass());
		assertTrue(shows("Trnava, Priemyselná 3") && shows("Ján Novák"));
		assertTrue(event("1002").getBoolean("isResolved"));

		push("1001", "1", "KE-555EF", "103", "124 km/h");
		push("1005", "1", "BB-321GH", "104", "Tiesňové tlačidlo");
		// Two type "1" pushes share one notification whose title counts them and which uses the
		// ".alarm" channel; notification() itself fails if more than one is posted.
		assertEquals("MD  Nové udalosti : 2", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(activity.getPackageName() + ".alarm", notification().getChannelId());
		tap(notification());
		assertEquals(ScreenAllEvents.class, screen().getClass());
		assertTrue(shows("KE-555EF") && shows("BB-321GH"));

		// When one of two is resolved, the other is shown again on its own channel.
		push("1001", "1", "KE-555EF", "103", "124 km/h");
		push("1005", "1", "BB-321GH", "104", "Tiesňové tlačidlo");
		// The resolution push names event 1005 and its vehicle id, and the notification then
		// carries only the remaining event's text.
		pushResolved("1005", "104");
		assertEquals("KE-555EF : 124 km/h", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getPackageName() + ".alarm", notification().getChannelId());
	}

	@Test
	public void pushedAutoAlarmSoundsFullScreenUntilResolvedOrTimedOut() throws Exception
	{
		// The device plays the bundled siren; the emulated player needs to be told it exists (as a
		// long sound, so that its looping does not spin through the two idle minutes below).
		List<MediaPlayer> players = new ArrayList<>();
		// Records each player the app creates, in order, so players.get(0) belongs to the first
		// alarm and players.get(1) to the second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Uri siren = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.alarm1);
		// MediaInfo(600000, 0) is a 600 000 ms sound with no preparation delay, longer than any
		// idle period below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), siren), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowAlarmManager.setAutoSchedule(true);
		signInDispatcher();

		push("1003", "2", "BA-123AB", "101", "Pohyb vozidla");
		// A type "2" push starts ActivityFcm; startedAlarm() takes that start intent and runs the
		// activity.
		ActivityFcm alarm = startedAlarm();
		List<String> shown = new ArrayList<>();
		collect(alarm.getWindow().getDecorView(), shown);
		assertTrue(shown.contains("BA-123AB") && shown.contains("Pohyb vozidla"));
		assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());

		alarm.findViewById(R.id.button_cancel).performClick();
		settle();
		assertTrue(alarm.isFinishing());
		assertFalse(players.get(0).isPlaying());
		// Cancel resolves the event with id 20, stops the siren and finishes the screen.
		assertEquals("20", event("1003").getString("resolutionId"));
		assertTrue(keyguardEnabled());

		// Left alone, the next one closes itself after two minutes, unresolved.
		push("1005", "2", "BB-321GH", "104", "Tiesňové tlačidlo");
		alarm = startedAlarm();
		idle(Duration.ofSeconds(119));
		assertFalse(alarm.isFinishing());
		// 119 s leaves the screen open and 2 s more closes it, so the timeout falls between 119
		// and 121 seconds.
		idle(Duration.ofSeconds(2));
		assertTrue(alarm.isFinishing());
		assertFalse(players.get(1).isPlaying());
		assertFalse(event("1005").getBoolean("isResolved"));

		// Two at once: the second's screen closes at once and the second waits its turn, until
		// the server resolves it while the first is still shown.
		push("1001", "2", "KE-555EF", "103", "Pohyb vozidla");
		push("1006", "2", "BA-123AB", "101", "Tiesňové tlačidlo");
		// Two start intents are queued; this one is held as the second alarm, and startedAlarm()
		// builds the other as the screen being shown.
		Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		alarm = startedAlarm();
		assertTrue(Robolectric.buildActivity(ActivityFcm.class, second).setup().get().isFinishing());
		// With the queue emptied, any alarm screen started after the first one closes would appear
		// at the null check below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		pushResolved("1006", "101");
		alarm.findViewById(R.id.button_cancel).performClick();
		settle();
		// No screen starts for 1006 once the first alarm closes, because the server resolved it
		// while the first was shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(keyguardEnabled());
	}

	/**
	 * Reads through Robolectric's shadow whether a keyguard lock reports enabled; the alarm test
	 * checks it after an alarm screen closes.
	 */
	private static boolean keyguardEnabled()
	{
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
	}

	/**
	 * Opens BA-123AB from the vehicle list and taps the last bottom tab, which the tests expect to
	 * be that vehicle's events screen.
	 */
	private void openVehicleEvents()
	{
		drawer(R.string.menu_vehicles);
		click(row("BA-123AB"));
		ViewGroup tabs = activity.findViewById(sk.zalmezo.aldobecframework.R.id.tabs_bottom);
		click(tabs.getChildAt(tabs.getChildCount() - 1));
	}

	/**
	 * The texts of every row of the list, as a user scrolling through it reads them.
	 */
	private List<String> rows()
	{
		ListView list = list();
		List<String> rows = new ArrayList<>();
		// Each row is built from the adapter with no view to reuse, and its texts are joined with
		// " | ".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			List<String> texts = new ArrayList<>();
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/**
	 * Unlike rows(), returns an attached child view so that it can be clicked or swiped; it
	 * matches a substring of the joined texts, and the first match wins.
	 */
	private View row(String text)
	{
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			List<String> texts = new ArrayList<>();
			collect(list.getChildAt(i), texts);
			if (String.join(" | ", texts).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row with " + text);
	}

	/**
	 * Matches the type label exactly and returns the whole dialog row, so that clicking it picks
	 * that type.
	 */
	private View dialogRow(String text)
	{
		ViewGroup types = dialogView(R.id.events_content);
		for (int i = 0; i < types.getChildCount(); i++)
			if (((TextView) types.getChildAt(i).findViewById(R.id.type)).getText().toString().equals(text)) return types.getChildAt(i);
		throw new AssertionError("no type " + text);
	}

	/**
	 * Hands an event to the app the way the push channel does.
	 */
	private void push(String id, String type, String plate, String vehicleId, String text)
	{
		java.util.Map<String, String> data = new HashMap<>();
		data.put("event_text", text);
		data.put("event_id", id);
		data.put("type", type);
		data.put("event_ecv", plate);
		data.put("event_auto_id", vehicleId);
		// The four count fields carry the same fixed values in every push, whatever the event.
		data.put("vehicle_alarm_cnt", "1");
		data.put("vehicle_notif_cnt", "0");
		data.put("event_alarm_cnt", "3");
		data.put("event_notif_cnt", "1");
		// A new service instance handles each push, and settle() then lets the work it posts
		// finish before the caller checks anything.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("fcm").setData(data).build());
		settle();
	}

	/**
	 * Hands the server's resolution of an event to the app the way the push channel does.
	 */
	private void pushResolved(String id, String vehicleId)
	{
		java.util.Map<String, String> data = new HashMap<>();
		// All four counts are zero, and instead of event_id, type or text the map names the
		// resolved event in event_resolved.
		for (String key : new String[]{"event_alarm_cnt", "event_notif_cnt", "vehicle_alarm_cnt", "vehicle_notif_cnt"}) data.put(key, "0");
		data.put("event_resolved", id);
		data.put("event_auto_id", vehicleId);
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("fcm").setData(data).build());
		settle();
	}

	private Notification notification()
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Fails unless exactly one notification is posted, which is how the tests see several
		// pushes merged into one.
		assertEquals(1, all.size());
		return all.get(0);
	}

	/**
	 * The notification's intent reaches the running activity (singleTop) as a new intent.
	 */
	private void tap(Notification notification)
	{
		// Replays the intent saved in the notification's PendingIntent through the activity
		// controller instead of sending the PendingIntent.
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		settle();
	}

	private ActivityFcm startedAlarm()
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the next started activity is ActivityFcm; setup() then creates, starts and
		// resumes it.
		assertEquals(ActivityFcm.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityFcm.class, intent).setup().get();
	}

	private JSONObject event(String id) throws Exception
	{
		// Searches the store's events array by string id on every call, so the result reflects the
		// store's current state; an unknown id fails the test.
		for (int i = 0; i < backend.store().getJSONArray("events").length(); i++)
			if (backend.store().getJSONArray("events").getJSONObject(i).getString("id").equals(id))
				return backend.store().getJSONArray("events").getJSONObject(i);
		throw new AssertionError("no event " + id);
	}

	private static void idle(Duration duration)
	{
		// Moves the main looper's clock forward by the duration and runs every task that falls due
		// by then.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
