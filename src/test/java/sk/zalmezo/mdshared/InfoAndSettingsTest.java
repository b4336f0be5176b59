/*
 * Robolectric tests of the side screens and background work: news, feedback, the portal link and
 * about dialog, the guide PDF, language, notification channels and settings, quiet hours, the push
 * token, unread counters, auto refresh, map display settings and visited transports. Pushes are
 * fed straight into a freshly built messaging service. Results are read from shadows: the next
 * started activity or service, posted notifications, scheduled alarms and the markers on the map
 * component. One test lowers SDK_INT and restores it in a finally block, so later tests see the
 * real level. Another points external storage at the attachments folder's grandparent.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.services.CheckZalmezoSounds;
import sk.zalmezo.mdshared.ui.dialogs.DialogAbout;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicles;

/**
 * News, feedback, guide, portal, about, settings and what runs in the background.
 */
public class InfoAndSettingsTest extends AppTestBase
{
	/**
	 * Each call takes the next queued started-activity intent, so intents from several clicks are
	 * read one by one in the order they were started.
	 */
	private Intent started()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Vehicle markers carry the vehicle id as their title, such as 101 used below. Markers with a
	 * null title are skipped.
	 */
	private int vehicleMarkers()
	{
		int count = 0;
		for (Marker marker : Map.googleMap.getMarkers()) if (marker.getTitle() != null && marker.getTitle().startsWith("10")) count++;
		return count;
	}

	/**
	 * Arguments come as key, value pairs. A new service is built for every push and
	 * onMessageReceived is called directly. settle() then lets the screens react.
	 */
	private void push(String... keyValues)
	{
		java.util.Map<String, String> data = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("md").setData(data).build());
		settle();
	}

	/**
	 * A text message for vehicle 101 with the given message id and total unread count.
	 */
	private void pushMessage(String id, String unread)
	{
		push("message_text", "Som v Trnave", "message_id", id, "auto_ecv", "BA-123AB", "auto_id", "101", "auto_unread_count", "1", "message_unread_count", unread);
	}

	/**
	 * Every text message is posted under the same notification id, so this reads the channel of
	 * the most recent one.
	 */
	private String channelOfLastMessage()
	{
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		return shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID_TEXT).getChannelId();
	}

	/**
	 * Reads the badge on the messages tab or the events tab. A hidden badge returns an empty
	 * string.
	 */
	private String counter(boolean messages)
	{
		ScreenApplication screen = (ScreenApplication) screen();
		TextView counter = (messages ? screen.tabAllMessages : screen.tabAllEvents).getView().findViewById(R.id.counter);
		return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void newsAreListedAndAnItemOpensItsAddress() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_news);

		assertTrue(shows("Nová verzia aplikácie"));
		assertTrue(shows("12.05.2025"));
		ListView list = view(R.id.listview);
		// Child 1 is the second news item; tapping it starts an activity with the item's address
		// as its data.
		list.getChildAt(1).performClick();
		assertEquals("https://fleet.example/sk/novinky/myto-2025", started().getDataString());
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception
	{
		signInDriver();
		drawer(R.string.menu_feedback);
		type(R.id.feedback, "Mapa & správy fungujú");
		click(view(R.id.button_send));

		assertTrue(shows(activity.getString(R.string.feedback_sent)));
		assertEquals("Mapa & správy fungujú", backend.store().getJSONArray("feedback").getJSONObject(0).getString("content"));
		// The sent message stays for a short time; after 3 s the app has gone back to the vehicle
		// list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ScreenVehicles.class, screen().getClass());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherOpensPortalAndAbout() throws Exception
	{
		startDispatcher();
		// Before sign-in, the logo on the start screen already opens the portal. The dispatcher
		// and driver builds use different addresses.
		click(view(R.id.logo));
		assertEquals("http://www.fleetportal.example", started().getDataString());

		signInDispatcher();
		drawer(R.string.menu_dispecer);
		// The drawer entry opens the same address as the logo.
		assertEquals("http://www.fleetportal.example", started().getDataString());
		drawer(R.string.menu_about);
		assertTrue(Dialog.getCurrentDialog() instanceof DialogAbout);
		assertEquals(activity.getString(R.string.layout_about_text), ((TextView) dialogView(R.id.text)).getText().toString());
	}

	@Test
	public void driverOpensPortalAndAbout() throws Exception
	{
		startDriver();
		click(view(R.id.logo));
		assertEquals("http://www.fleet-portal.example", started().getDataString());

		signInDriver();
		drawer(R.string.menu_about);
		assertEquals(activity.getString(R.string.about_text_driver), ((TextView) dialogView(R.id.text)).getText().toString());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void guideIsDownloadedAtStartAndOpenedFromTheDrawer() throws Exception
	{
		// With storage and phone-state permissions granted, the guide is downloaded during
		// sign-in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		signInDispatcher();

		File guide = new File(ActivityMD.ATTACHMENTS, "guide.sk.3.2.pdf");
		// The file name holds the language and a version. The content starts with the PDF header
		// "%PDF".
		assertTrue(new String(Files.readAllBytes(guide.toPath())).startsWith("%PDF"));
		// On a device the downloads folder lies in external storage, where the FileProvider looks.
		ShadowEnvironment.setExternalStorageDirectory(ActivityMD.ATTACHMENTS.getParentFile().getParentFile().toPath());
		drawer(R.string.menu_guide);
		Intent intent = started();
		// The FileProvider maps the attachments folder to the md_attachments path. The read-grant
		// flag lets the viewer open the content URI.
		assertEquals("content://sk.zalmezo.mddriver.fileprovider/md_attachments/guide.sk.3.2.pdf", intent.getDataString());
		assertEquals("application/pdf", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void languageSwitchChangesTheTexts() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		signInDispatcher();
		drawer(R.string.menu_news);
		assertTrue(shows("Nová verzia aplikácie"));
		drawer(R.string.menu_settings);
		assertTrue(shows("Nastavenia"));

		// Switching language reloads the visible texts at once and downloads the guide in the new
		// language as well.
		click(view(R.id.language_en));
		assertTrue(shows("Settings"));
		assertTrue(shows("Notify about messages"));
		assertFalse(shows("Nastavenia"));
		assertTrue(new File(ActivityMD.ATTACHMENTS, "guide.en.3.2.pdf").exists());
		drawer(R.string.menu_news);
		assertEquals("News", activity.getSupportActionBar().getTitle().toString());
		assertTrue(shows("New app version"));

		drawer(R.string.menu_settings);
		click(view(R.id.language_sk));
		assertTrue(shows("Upozorňovať na správy"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void notificationRowsOpenTheirChannelsAndInstallTheSounds() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		signInDispatcher();
		drawer(R.string.menu_settings);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		int[] rows = {R.id.notify_messages, R.id.notify_alarms, R.id.notify_auto_alarms, R.id.notify_notifications};
		String[] channels = {"message", "alarm", "autoalarm", "notification"};
		// Each settings row must open the system settings of its own channel, whose id is the
		// package name plus a suffix. Each of these channels exists with high importance.
		for (int i = 0; i < rows.length; i++)
		{
			click(view(rows[i]));
			Intent intent = started();
			assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
			String channel = app.getPackageName() + "." + channels[i];
			assertEquals(channel, intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
			assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(channel).getImportance());
		}

		// The started service copies the app's sounds where the system's sound picker finds them.
		Intent service = shadowOf(app).getNextStartedService();
		// startCommand only hands the work to a looper whose thread name contains TAG. Idling that
		// looper below is what finishes the copy.
		Robolectric.buildService(CheckZalmezoSounds.class, service).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper.getThread().getName().contains(CheckZalmezoSounds.TAG)) shadowOf(looper).idle();
		File sounds = new File(Environment.getExternalStorageDirectory(), "Notifications/nortavo");
		// Nine sound files are copied, and each one is registered with its own content-resolver
		// insert.
		assertEquals(9, sounds.list().length);
		assertTrue(new File(sounds, "Nortavo alarm 1.mp3").length() > 0);
		assertEquals(9, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void quietHoursSilenceThePushesWithinThem() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_settings);
		// Quiet hours are switched on first; the window is then set by the two time pickers.
		click(view(R.id.disabled_notifications));
		pickTime(R.id.disable_notifications_from, 0, 1);
		pickTime(R.id.disable_notifications_to, 23, 59);
		assertTrue(shows("00:01"));
		assertTrue(shows("23:59"));

		pushMessage("70", "4");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// A message that arrives inside the window goes to the dnd channel instead of the message
		// channel.
		assertEquals(pkg + ".dnd", channelOfLastMessage());

		// A window over midnight, from 23:59 to 23:58 the next day, covers every minute and
		// silences them too.
		pickTime(R.id.disable_notifications_from, 23, 59);
		pickTime(R.id.disable_notifications_to, 23, 58);
		pushMessage("72", "5");
		assertEquals(pkg + ".dnd", channelOfLastMessage());

		// With quiet hours off, the message goes to the normal message channel again.
		click(view(R.id.enabled_notifications));
		pushMessage("71", "5");
		assertEquals(pkg + ".message", channelOfLastMessage());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void pushTokenIsStoredAndSentAtLogin() throws Exception
	{
		// A token received before sign-in is kept and sent with the login; the server stores it as
		// the account's regid.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
		signInDispatcher();
		assertEquals("fcm-token-1", backend.store().getJSONArray("accounts").getJSONObject(0).getString("regid"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void unreadCountersFollowPushesAndReloadOnReturn() throws Exception
	{
		signInDispatcher();
		// The starting counts come from the seeded server: 3 unread messages and 4 events.
		assertEquals("3", counter(true));
		assertEquals("4", counter(false));

		pushMessage("70", "9");
		assertEquals("9", counter(true));
		// A read receipt sets the counter to message_unread_count; it is not decremented locally.
		push("message_read", "70", "message_unread_count", "8", "auto_id", "101", "auto_unread_count", "0");
		assertEquals("8", counter(true));
		push("event_text", "Otvorené dvere", "event_id", "90", "type", "1", "event_ecv", "ZA-789CD", "event_auto_id", "102",
			"vehicle_alarm_cnt", "1", "vehicle_notif_cnt", "0", "event_alarm_cnt", "5", "event_notif_cnt", "1");
		// The events counter is the sum of event_alarm_cnt and event_notif_cnt: 5 + 1 = 6.
		assertEquals("6", counter(false));

		// Back in the app after a while, it reloads what the server has now.
		controller.pause().stop();
		backend.store().getJSONArray("vehicles").getJSONObject(0).put("rn", "BA-777XY");
		controller.restart().resume();
		settle();
		assertTrue(shows("BA-777XY"));
		assertEquals("3", counter(true));
		assertEquals("4", counter(false));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void autoRefreshReloadsTheVehiclesWhileOn() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_settings);
		click(view(R.id.auto_refresh));
		drawer(R.string.menu_vehicles);
		JSONObject vehicle = backend.store().getJSONArray("vehicles").getJSONObject(0);
		vehicle.put("rn", "BA-777XY");
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		// Turning auto refresh on schedules an alarm. Its PendingIntent is sent by hand to stand
		// in for a tick.
		PendingIntent tick = shadowOf(alarms).getNextScheduledAlarm().operation;
		tick.send();
		settle();
		assertTrue(shows("BA-777XY"));

		drawer(R.string.menu_settings);
		click(view(R.id.no_auto_refresh));
		drawer(R.string.menu_vehicles);
		vehicle.put("rn", "BA-888XY");
		// The same tick arrives after auto refresh was turned off, and the list must not reload.
		tick.send();
		settle();
		assertFalse(shows("BA-888XY"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void beforeAndroidOTheAppsOwnScreensSetTheNotifications() throws Exception
	{
		signInDispatcher();
		JSONObject account = backend.store().getJSONArray("accounts").getJSONObject(0);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		int sdk = Build.VERSION.SDK_INT;
		// The in-app screens serve the devices without notification channels.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
		try
		{
			drawer(R.string.menu_settings);
			click(view(R.id.notify_messages));
			assertEquals(activity.getString(R.string.title_settings_messages), activity.getSupportActionBar().getTitle().toString());
			click(view(R.id.no_notify));
			// The choice is saved on the server in the account's notify flag.
			assertEquals(0, account.getInt("notify"));
			pushMessage("70", "4");
			// With message notifications off, the push posts nothing.
			assertNull(shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID_TEXT));

			click(view(R.id.notify));
			assertEquals(1, account.getInt("notify"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			((Spinner) view(R.id.notify_sound)).setSelection(4);
			settle();
			File sound = new File(Environment.getExternalStorageDirectory(), "moj_zvuk.mp3");
			Files.write(sound.toPath(), new byte[]{1});
			// The shadow MediaPlayer can only prepare sources it has media info for, here a length
			// of 1000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
			click(view(R.id.select_sound));
			tap(dialogRoot(), "moj_zvuk.mp3", String::contains);
			click(view(R.id.vibrate));
			pushMessage("71", "5");
			Notification notification = shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID_TEXT);
			assertEquals(Uri.fromFile(sound), notification.sound);
			// Vibration alternates 500 ms pulses and 500 ms pauses.
			assertArrayEquals(new long[]{500, 500, 500, 500}, notification.vibrate);

			// Alarms and notifications tell the server too; auto-alarms stay in the app.
			int[] rows = {R.id.notify_alarms, R.id.notify_notifications, R.id.notify_auto_alarms};
			for (int row : rows)
			{
				drawer(R.string.menu_settings);
				click(view(row));
				click(view(R.id.no_notify));
			}
			assertEquals(0, account.getInt("notifyAlarms"));
			assertEquals(0, account.getInt("notifyNotifications"));
			push("event_text", "Otvorené dvere", "event_id", "90", "type", "1", "event_ecv", "ZA-789CD", "event_auto_id", "102",
				"vehicle_alarm_cnt", "1", "vehicle_notif_cnt", "0", "event_alarm_cnt", "5", "event_notif_cnt", "1");
			// With alarms, notifications and auto-alarms all off, an event push posts nothing.
			assertNull(shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID_EVENT));
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherMapFollowsTheDisplaySettings() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_map);
		// Ungrouped and shown in the bubble, the map has four vehicle markers.
		assertEquals(4, vehicleMarkers());

		drawer(R.string.menu_settings);
		click(view(R.id.vehicles_grouped));
		click(view(R.id.vehicle_not_in_bubble));
		drawer(R.string.menu_map);
		// Grouping merges vehicles into fewer markers.
		assertTrue(vehicleMarkers() < 4);
		// Without the bubble, a tapped vehicle shows in the panel below the map.
		for (Marker marker : Map.googleMap.getMarkers()) if ("101".equals(marker.getTitle())) Map.googleMap.clickMarker(marker);
		settle();
		// The tapped vehicle's details panel becomes visible with its registration.
		assertEquals(View.VISIBLE, view(R.id.vehicle_detail).getVisibility());
		assertTrue(shows("BA-123AB"));
	}

	@Test
	public void driverSeesVisitedTransportsWhenChosen() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_transports), String::contains);
		assertTrue(shows("ZAK-2025-0142"));
		// Transports already visited are hidden by default.
		assertFalse(shows("ZAK-2025-0138"));

		drawer(R.string.menu_settings);
		// The driver's settings include the transports panel.
		assertEquals(View.VISIBLE, view(R.id.panel_transports).getVisibility());
		click(view(R.id.show_visited_transports));
		drawer(R.string.menu_vehicle);
		tap(root(), activity.getString(R.string.menu_transports), String::contains);
		assertTrue(shows("ZAK-2025-0138"));
	}
}
