/*
 * Drives both apps through their message screens under Robolectric and checks the result against
 * the backend's JSON store. Each test signs in, taps and types through the AppTestBase helpers,
 * then reads either the store's "messages" array or the texts on screen. The push tests hand a
 * data map to MyFirebaseMessagingService and take the intent out of the notification it posts.
 * That intent goes either to the running activity through newIntent or to a freshly built
 * activity, so the same routing is checked warm and cold. resetMessages runs before every test
 * because Messages and the service keep static state that would otherwise carry from one test into
 * the next.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessages;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriversList;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesVehicle;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenRoute;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

/**
 * Messages in both apps: conversations, sending, read state, attachments and message pushes. The
 * screen is tall so that every row of a conversation is on it.
 */
@Config(qualifiers = "h2000dp")
public class MessagesTest extends AppTestBase
{
	/**
	 * Resets static state and the attachments folder so that each test starts with no conversation
	 * chosen, no pending attachment, no queued pushes and no downloaded files.
	 */
	@Before
	public void resetMessages()
	{
		// The current conversation partner is held statically; without this reset, a screen opened
		// in an earlier test would decide which conversation the next test sees.
		Messages.setCurrentEntity(null);
		Messages.setAttachmentName("");
		// The service collects received pushes in a static list, so pushes from earlier tests
		// would pile up here without this clear.
		MyFirebaseMessagingService.fcmMessages.clear();
		// On a device the downloads folder lies in external storage, where the FileProvider looks.
		ShadowEnvironment.setExternalStorageDirectory(ActivityMD.ATTACHMENTS.getParentFile().getParentFile().toPath());
		// listFiles returns null when the folder does not exist yet, which is why the loop is
		// guarded; old files are removed so downloads and photos are written anew.
		File[] old = ActivityMD.ATTACHMENTS.listFiles();
		if (old != null) for (File file : old) file.delete();
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherReadsAndSendsMessagesWithVehicle() throws Exception
	{
		signInDispatcher();
		// Matching with String::contains lets a row be found by part of its text, here the plate
		// inside a longer vehicle label.
		tap(root(), "BA-123AB", String::contains);
		bottomTab(1);
		assertEquals(ScreenVehicleMessages.class, screen().getClass());
		assertTrue(shows("Som na diaľnici, v Trnave budem o hodinu."));

		// Tapping a message copies it into the compose field; an empty text sends nothing.
		tap(root(), "Som na diaľnici", String::contains);
		assertEquals("Som na diaľnici, v Trnave budem o hodinu.", text(R.id.message));
		// A single space counts as an empty text: the store still holds its six starting messages,
		// so nothing was appended.
		type(R.id.message, " ");
		click(view(R.id.button_send));
		assertEquals(6, backend.store().getJSONArray("messages").length());

		type(R.id.message, "Zastav v Senci.");
		click(view(R.id.button_send));
		assertTrue(shows("Zastav v Senci."));
		assertTrue(shows("Som na diaľnici"));
		// After a successful send, the compose field is cleared.
		assertEquals("", text(R.id.message));
		JSONObject sent = lastMessage();
		// The three fields are joined into one string so that one assertion shows all of them on
		// failure; the vehicle conversation sends with toType 0 and toId 101.
		assertEquals("0 101 Zastav v Senci.", sent.getInt("toType") + " " + sent.getString("toId") + " " + sent.getString("content"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherMessageCentreSendsToChosenRecipientAndShowsConversations() throws Exception
	{
		signInDispatcher();
		click(((ScreenApplication) screen()).tabAllMessages.getView());
		assertEquals(ScreenAllMessages.class, screen().getClass());
		assertTrue(shows("Tankujem v Prešove") && shows("Ján, prosím skontroluj") && shows("Trasa na zajtra"));

		type(R.id.message, "Kde si?");
		click(view(R.id.button_send));
		// With no recipient chosen, the send is refused with a toast.
		assertEquals(activity.getString(R.string.choose_recipient), ShadowToast.getTextOfLatestToast());

		// The chooser filters its rows by the typed words, without accents or case.
		click((View) view(R.id.recipient).getParent());
		((EditText) ((ViewGroup) dialogView(R.id.choose_recipient)).getChildAt(0)).setText("marek kovac");
		// The filter "marek kovac" matches "Marek Kováč" despite the accents and capitals, and it
		// hides rows whose words do not match.
		assertNull(find(dialogRoot(), "Peter Horváth", String::contains));
		tap(dialogRoot(), "Marek Kováč", String::contains);
		assertEquals("Marek Kováč", text(R.id.recipient));
		click(view(R.id.button_send));
		// A driver chosen in the chooser is sent to with toType 1 and the driver's id, 12 here.
		assertEquals("1 12 Kde si?", lastMessage().getInt("toType") + " " + lastMessage().getString("toId") + " " + lastMessage().getString("content"));
		assertTrue(shows("Kde si?"));

		// The bottom tabs list vehicles, drivers and dispatchers; each opens its conversation.
		bottomTab(1);
		assertEquals(ScreenAllMessagesDriversList.class, screen().getClass());
		tap(root(), "Marek Kováč", String::contains);
		assertEquals(ScreenAllMessagesDriver.class, screen().getClass());
		// The driver's conversation holds only the messages to and from that driver, so the
		// vehicle's route message is absent.
		assertTrue(shows("Kde si?") && shows("Tankujem v Prešove") && !shows("Trasa na zajtra"));

		bottomTab(0);
		tap(root(), "KE-555EF", String::contains);
		assertEquals(ScreenAllMessagesVehicle.class, screen().getClass());
		assertTrue(shows("Trasa na zajtra") && !shows("Kde si?"));

		bottomTab(2);
		tap(root(), "Eva Malá", String::contains);
		assertEquals(ScreenAllMessagesDispatcher.class, screen().getClass());
		assertTrue(shows("Ján, prosím skontroluj") && !shows("Trasa na zajtra"));
		type(R.id.message, "Hotovo.");
		click(view(R.id.button_send));
		assertTrue(shows("Hotovo."));
		// A dispatcher recipient gets toType 2; this dispatcher's id is 2.
		assertEquals("2 2", lastMessage().getInt("toType") + " " + lastMessage().getString("toId"));
	}

	@Test
	public void driverMessagesWithDispatchingAndOtherDrivers() throws Exception
	{
		signInDriver();
		drawer(R.string.menu_messages);
		assertEquals(ScreenAllMessagesDriver.class, screen().getClass());
		// The driver's message screen shows only the driver's own conversation, without another
		// driver's messages.
		assertTrue(shows("Peter, zajtra nakládka") && shows("Posielam fotku") && !shows("Tankujem v Prešove"));

		click((View) view(R.id.recipient).getParent());
		// Even unfiltered, the driver's chooser has no row for Peter Horváth, while other drivers
		// such as Juraj Baláž are listed.
		assertNull(find(dialogRoot(), "Peter Horváth", String::contains));
		assertNotNull(find(dialogRoot(), "Juraj Baláž", String::contains));
		tap(dialogRoot(), "Dispečing", String::contains);
		type(R.id.message, "Som v Nitre.");
		click(view(R.id.button_send));
		assertTrue(shows("Som v Nitre."));
		JSONObject sent = lastMessage();
		// The driver sends with fromType 1 and id 11; the "Dispečing" entry is addressed as toType
		// 2 with id 0.
		assertEquals("1 11 2 0", sent.getInt("fromType") + " " + sent.getString("fromId") + " " + sent.getInt("toType") + " " + sent.getString("toId"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherMarksReceivedMessageReadAndUnread() throws Exception
	{
		signInDispatcher();
		click(((ScreenApplication) screen()).tabAllMessages.getView());
		TextView body = find(root(), "Ján, prosím skontroluj", String::contains);
		// Climbs three parents from the message text to the row that holds the read checkbox; this
		// depends on how deeply the row layout nests the text.
		CheckBox read = ((View) body.getParent().getParent().getParent()).findViewById(R.id.accepted);
		// An unread received message is shown in red with its checkbox clear.
		assertTrue(!read.isChecked() && body.getCurrentTextColor() == activity.getColor(R.color.red));

		click(read);
		// The message at index 5, the last of the six starting messages, gets a dateRead when the
		// box is ticked.
		assertFalse(backend.store().getJSONArray("messages").getJSONObject(5).isNull("dateRead"));
		// The view is looked up again because the list redraws its rows after the change.
		body = find(root(), "Ján, prosím skontroluj", String::contains);
		assertEquals(activity.getColor(R.color.black), body.getCurrentTextColor());

		click(read);
		// A second tap sets dateRead back to null and turns the text red again.
		assertTrue(backend.store().getJSONArray("messages").getJSONObject(5).isNull("dateRead"));
		assertEquals(activity.getColor(R.color.red), find(root(), "Ján, prosím skontroluj", String::contains).getCurrentTextColor());

		// A row the list reuses for another message, as it does while scrolling, changes no read state.
		View row = find(root(), "Ján, prosím skontroluj", String::contains);
		while (row.getParent() != list()) row = (View) row.getParent();
		// Passing that row as convertView binds it to another message, as a reused row would be;
		// binding must not fire the checkbox listener and write a read state.
		list().getAdapter().getView(list().getPositionForView(find(root(), "Tankujem v Prešove", String::contains)), row, list());
		settle();
		assertTrue(backend.store().getJSONArray("messages").getJSONObject(5).isNull("dateRead"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void fileAndPhotoAreUploadedWithMessage() throws Exception
	{
		// The files are placed in a Documents folder in external storage so that the app's file
		// browser can list them.
		File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
		folder.mkdirs();
		Files.write(new File(folder, "účtenka.txt").toPath(), "CMR 123".getBytes());
		// At 600 kB, this file is over the 512 kB limit (524,288 bytes).
		Files.write(new File(folder, "video.mp4").toPath(), new byte[600 * 1024]);
		signInDispatcher();
		click(((ScreenApplication) screen()).tabAllMessages.getView());
		click((View) view(R.id.recipient).getParent());
		tap(dialogRoot(), "Marek Kováč", String::contains);

		// The Files browser: a file over 512 kB is refused, a smaller one is attached.
		click(view(R.id.button_attach));
		tap(dialogRoot(), "Documents", String::contains);
		tap(dialogRoot(), "video.mp4", String::contains);
		assertEquals(activity.getString(R.string.attachment_too_big), ShadowToast.getTextOfLatestToast());
		// The attachment counter stays at 0 after a refused file.
		assertEquals("0", text(R.id.attachment));
		click(view(R.id.button_attach));
		tap(dialogRoot(), "Documents", String::contains);
		tap(dialogRoot(), "účtenka.txt", String::contains);
		assertEquals("1", text(R.id.attachment));
		type(R.id.message, "CMR v prílohe");
		click(view(R.id.button_send));
		// Sending clears the pending attachment, so the counter falls back to 0.
		assertEquals("0", text(R.id.attachment));
		assertTrue(shows("CMR v prílohe") && shows("účtenka.txt"));
		JSONObject attachment = lastMessage().getJSONObject("attachment");
		// The store keeps the file's name and its content as Base64; decoding gives back the
		// written text.
		assertEquals("účtenka.txt CMR 123", attachment.getString("name") + " " + new String(Base64.getDecoder().decode(attachment.getString("base64"))));

		// The camera writes a big photo where it was asked to; it is shrunk under the limit.
		click(view(R.id.button_photo));
		// The photo button starts the camera for a result; the shadow records that request in
		// place of a real camera.
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written under ATTACHMENTS with the name taken from the last segment of the
		// output URI the app passed to the camera.
		File photo = new File(ActivityMD.ATTACHMENTS, output.getLastPathSegment());
		// Random pixels do not compress well, so a 1600×1200 JPEG (1,920,000 pixels) at quality
		// 100 ends up well over 512 kB; seed 1 gives the same file on every run.
		int[] pixels = new int[1600 * 1200];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt();
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// This is a precondition: without an oversized photo, the shrinking would go untested.
		assertTrue(photo.length() > 512 * 1024);
		// Delivers RESULT_OK as the camera app would; the app then reads the file it asked the
		// camera to write.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals("1", text(R.id.attachment));
		click(view(R.id.button_send));
		attachment = lastMessage().getJSONObject("attachment");
		assertEquals(photo.getName(), attachment.getString("name"));
		// The uploaded photo keeps its file name but, once decoded, is at most 524,288 bytes.
		assertTrue(Base64.getDecoder().decode(attachment.getString("base64")).length <= 512 * 1024);
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void attachmentsAreDownloadedAndOpened() throws Exception
	{
		// Gives the message at index 2 an inline text attachment so that a file that is neither an
		// image nor a route can be opened.
		backend.store().getJSONArray("messages").getJSONObject(2).put("attachment",
				new JSONObject().put("name", "cmr.txt").put("base64", Base64.getEncoder().encodeToString("CMR".getBytes())));
		signInDispatcher();
		click(((ScreenApplication) screen()).tabAllMessages.getView());

		// An image is downloaded and shown in the message; tapping it opens a viewer.
		tap(root(), "dodaci_list.png", String::contains);
		ImageView image = ((View) find(root(), "Posielam fotku", String::contains).getParent()).findViewById(R.id.attachmentImage);
		assertTrue(image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
		click(image);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		// The viewer gets a FileProvider content URI; the saved file is named with a number prefix
		// and an underscore before the attachment name.
		assertEquals(Intent.ACTION_VIEW + " image/png content://sk.zalmezo.mddriver.fileprovider/md_attachments/5_dodaci_list.png",
				viewer.getAction() + " " + viewer.getType() + " " + viewer.getData());

		// Another file goes to a viewer once downloaded.
		tap(root(), "cmr.txt", String::contains);
		viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", viewer.getType());
		// The text attachment of the message at index 2 is saved as 3_cmr.txt and holds the
		// decoded content.
		assertEquals("CMR", new String(Files.readAllBytes(new File(ActivityMD.ATTACHMENTS, "3_cmr.txt").toPath())));

		// A route file is drawn on the route screen.
		tap(root(), "trasa.rfv", String::contains);
		assertEquals(ScreenRoute.class, screen().getClass());
		// The map component keeps its GoogleMap in a static field, which is how the test reaches
		// the drawn route.
		GoogleMap map = sk.zalmezo.framework.ui.components.Map.googleMap;
		assertEquals(1, map.getPolylines().size());
		// The route gives one polyline, and the titles of its first two markers are geo URIs with
		// their coordinates.
		assertEquals("geo:0,0?q=48.7164,21.2611 geo:0,0?q=48.9984,21.2339", map.getMarkers().get(0).getTitle() + " " + map.getMarkers().get(1).getTitle());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherPushOpensMatchingConversationInRunningApp()
	{
		signInDispatcher();
		// A push with a vehicle id and dispatcher id 0 opens that vehicle's messages.
		open(push("101", "0"));
		assertEquals(ScreenVehicleMessages.class, screen().getClass());
		assertTrue(shows("Som na diaľnici"));

		open(push("0", "2"));
		assertEquals(ScreenAllMessagesDispatcher.class, screen().getClass());
		// Counting matches checks that the dispatcher conversation is shown once and its messages
		// are not listed twice.
		assertEquals(1, count("Ján, prosím skontroluj"));

		// A push with both ids at 0 opens the general message centre.
		open(push("0", "0"));
		assertEquals(ScreenAllMessages.class, screen().getClass());

		// On a vehicle's conversation the push of another vehicle opens that one.
		bottomTab(0);
		tap(root(), "KE-555EF", String::contains);
		// While another vehicle's conversation is open, the push switches to the vehicle it names
		// but keeps the message-centre vehicle screen.
		open(push("101", "0"));
		assertEquals(ScreenAllMessagesVehicle.class, screen().getClass());
		assertTrue(shows("BA-123AB (Mercedes Actros)"));
		assertEquals(1, count("Som na diaľnici"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherPushOpensMessagesOnColdStart()
	{
		signInDispatcher();
		closeApp();
		// On a cold start, the push intent is the one that launches the activity, so routing has
		// to happen during start-up.
		start(Robolectric.buildActivity(ActivityMDDispatcher.class, push("0", "2")));
		assertEquals(ScreenAllMessagesDispatcher.class, screen().getClass());
		assertEquals(1, count("Ján, prosím skontroluj"));

		closeApp();
		start(Robolectric.buildActivity(ActivityMDDispatcher.class, push("101", "0")));
		// On a cold start, a vehicle push lands on the message centre, not on the vehicle screen
		// that the running app opens.
		assertEquals(ScreenAllMessages.class, screen().getClass());
		assertTrue(shows("Som na diaľnici"));
	}

	@Test
	public void driverPushOpensMessagesInRunningAppAndOnColdStart()
	{
		signInDriver();
		open(push("101", "0"));
		// For the driver, a push opens the driver's own conversation, the same way warm and cold.
		assertEquals(ScreenAllMessagesDriver.class, screen().getClass());
		assertTrue(shows("Peter, zajtra nakládka"));

		closeApp();
		start(Robolectric.buildActivity(ActivityMDDriver.class, push("101", "0")));
		assertEquals(ScreenAllMessagesDriver.class, screen().getClass());
		assertTrue(shows("Peter, zajtra nakládka"));
	}

	/**
	 * Hands a new-message push to the service the way the push channel does and returns the intent
	 * a tap on its notification sends.
	 */
	private Intent push(String autoId, String dispecerId)
	{
		// The same keys the push channel sends; the service reads the text, the plate and the ids
		// from them.
		Map<String, String> data = new HashMap<>();
		data.put("message_text", "Nová správa");
		data.put("message_id", "99");
		data.put("auto_id", autoId);
		data.put("auto_ecv", "BA-123AB");
		data.put("dispecer_id", dispecerId);
		data.put("auto_unread_count", "1");
		data.put("message_unread_count", "1");
		// Earlier notifications are cancelled so that get(0) below is the one this push posted.
		notificationManager().cancelAll();
		// Building the service through Robolectric runs onCreate before the message is delivered.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("md").setData(data).build());
		// Lets work posted to the main looper run so the notification exists before it is read.
		settle();
		Notification notification = notifications().get(0);
		assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith("Nová správa"));
		// The notification text joins the plate and the message text with " : ".
		assertEquals("BA-123AB : Nová správa", notification.extras.getString(Notification.EXTRA_TEXT));
		// Takes the intent wrapped in the notification's PendingIntent, which is what a tap would
		// send.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private void open(Intent intent)
	{
		// Delivers the intent to the already running activity, as a tap on the notification does
		// while the app is open.
		controller.newIntent(intent);
		settle();
	}

	private NotificationManager notificationManager()
	{
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> notifications()
	{
		return shadowOf(notificationManager()).getAllNotifications();
	}

	private JSONObject lastMessage() throws Exception
	{
		// Messages are appended to the end of the array, so the last entry is the newest; an empty
		// array makes getJSONObject throw.
		return backend.store().getJSONArray("messages").getJSONObject(backend.store().getJSONArray("messages").length() - 1);
	}

	private int count(String text)
	{
		int count = 0;
		// Counts every shown text that contains the given text, so a message drawn twice gives 2.
		for (String shown : texts()) if (shown.contains(text)) count++;
		return count;
	}

	private void bottomTab(int index)
	{
		// The index is the child's position in the bottom tab bar: 0 is the first tab.
		click(((ViewGroup) view(R.id.tabs_bottom)).getChildAt(index));
	}
}
