/*
 * Robolectric tests that drive the app through a signed-in dispatcher or driver and check what the
 * transport screens show and what lands in the backend store. Taps and clicks go through the base
 * class helpers, and settle() is called after each action that starts a request. The private
 * helpers below read results back: row() finds a destination's row on screen, destination() and
 * byId() find the matching object in the store, and tap(View, float, float) sends a raw down/up
 * pair at a point. The push test edits the store first and then feeds a data message to the
 * messaging service, so only a reload can bring the change to the screen.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.items.Transport;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogRequestError;
import sk.zalmezo.mdshared.ui.dialogs.DialogTransport;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportMV;
import sk.zalmezo.mdshared.ui.screens.ScreenTransports;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportsMV;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyLoad;
import sk.zalmezo.mt.screens.surveys.ScreenSurveys;

/**
 * The dispatcher's transport board; the driver's transports (detail, work at a destination, pushes)
 * and quick reports.
 */
public class TransportsTest extends AppTestBase
{
	/**
	 * The dispatcher's board, run with ApplicationMD as the application; the driver tests below
	 * have no such override.
	 */
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherOpensTransportFromBoard()
	{
		signInDispatcher();
		// The cast holds only while the screen after dispatcher sign-in is a ScreenApplication.
		click(((ScreenApplication) screen()).tabTransports.getView());
		assertEquals(ScreenTransports.class, screen().getClass());
		assertTrue(shows("BA-123AB"));
		assertTrue(shows("ZA-789CD"));
		assertFalse(shows("KE-555EF")); // no access to transports
		// The board's date caption must equal Helper's shortest text for the current time, so the
		// board has to open on today.
		assertTrue(shows(Helper.getDateAsShortestText(System.currentTimeMillis())));

		// A frame draws the grid, which places the bars; a tap on the running transport opens it.
		HorizontalScrollView grid = all(activity.getContentView(), HorizontalScrollView.class).get(1);
		// The bars are the only child of the second horizontal scroll view in the content, so the
		// index depends on the board keeping its layout order.
		View bars = grid.getChildAt(0);
		// The bitmap only gives the canvas a target; its size comes from the laid-out view, and
		// Bitmap.createBitmap throws on a zero width or height.
		bars.draw(new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888)));
		// Transport 301 of vehicle 101 is the running one; its rect was filled by the draw above
		// and is in the bars view's own coordinates.
		Transport running = Vehicle.getVehicles().get("101").transports.getTransportsList().get("301");
		// The rect is in the scrolled child's coordinates, so the scroll offset is taken off x to
		// hit the same spot inside the scroll view; y needs no shift because the view only scrolls
		// sideways.
		tap(grid, running.rect.centerX() - grid.getScrollX(), running.rect.centerY());

		// The tap has to open a DialogTransport specifically, not just any dialog.
		assertTrue(Dialog.getCurrentDialog() instanceof DialogTransport);
		List<String> dialogTexts = dialogTexts();
		assertTrue(dialogTexts.contains("ZAK-2025-0142"));
		assertTrue(dialogTexts.contains("Nitra, Štúrova"));
		assertTrue(dialogTexts.contains("Bratislava, Mlynské nivy"));
		// The distance left is the label joined without a space to the number with one decimal and
		// " km".
		assertTrue(dialogTexts.contains(activity.getString(R.string.left) + "18.2 km"));
		// The dispatcher line puts a space on both sides of the colon, unlike the distance label.
		assertTrue(dialogTexts.contains(activity.getString(R.string.dispatcher) + " : Ján Novák"));
	}

	/**
	 * The driver's list holds only his vehicle's transports that are not yet visited, and a tap on
	 * a transport number opens its detail.
	 */
	@Test
	public void driverSeesTransportsAndOpensOne()
	{
		openDriverTransports();
		assertTrue(shows("ZAK-2025-0142"));
		assertTrue(shows("(SK) Bratislava, Mlynské nivy"));
		// The running transport ends three hours from now: today, or tomorrow late in the evening.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR_OF_DAY, 3);
		// Both calendars are compared by day of year; for example, at 22:30 the end falls at
		// 01:30, so the list must say tomorrow.
		boolean endsToday = end.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		assertTrue(shows(activity.getString(endsToday ? R.string.today : R.string.tomorrow)));
		assertFalse(shows("ZAK-2025-0138")); // visited, hidden
		assertFalse(shows("ZAK-2025-0150")); // the other vehicle's

		// The tap on the number opens ScreenTransportMV, and the checks below read that screen.
		tap(root(), "ZAK-2025-0142");
		assertEquals(ScreenTransportMV.class, screen().getClass());
		// The label and the number are joined by a single space.
		assertTrue(shows(activity.getString(R.string.transport_number) + " ZAK-2025-0142"));
		assertTrue(shows("Nitrianske mlyny a.s."));
		assertTrue(shows("Volať 30 minút pred príjazdom."));
		assertTrue(shows("Nitra, Štúrova"));
		// The loading stop at Nitra is already accepted, so its accept button is gone, while
		// Bratislava still offers it; the next test shows that accepting hides the button.
		assertEquals(View.GONE, row("Nitra, Štúrova").findViewById(R.id.buttonAccept).getVisibility());
		assertEquals(View.VISIBLE, row("Bratislava, Mlynské nivy").findViewById(R.id.buttonAccept).getVisibility());
	}

	/**
	 * Works the Bratislava stop (destination 3012 in the store) through navigation, CMR, unloading
	 * and acceptance, checking each step both on screen and in the store.
	 */
	@Test
	public void driverWorksDestination() throws Exception
	{
		openDriverTransports();
		tap(root(), "ZAK-2025-0142");

		// Navigation goes to a maps app.
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Maps");
		// Robolectric's package manager starts with no such activity, so a maps activity with a
		// VIEW filter on the geo scheme is registered; this lets the navigate intent resolve.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addDataScheme("geo");
		// Implicit intents passed to startActivity get CATEGORY_DEFAULT added, so only a filter
		// that declares it matches.
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, geo);
		click(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonNavigate));
		// The query carries the stop's position in degrees with three decimals after a 0,0 anchor;
		// getNextStartedActivity removes the intent it returns.
		assertEquals("geo:0,0?q=48.146,17.129", shadowOf(activity).getNextStartedActivity().getDataString());

		click(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonCmr));
		((EditText) dialogView(R.id.cmr)).setText("CMR-60001");
		click(dialogView(R.id.button_save));
		// The saved CMR number is found on destination 3012 in the store, which shows it went
		// through the backend and not only into the view.
		assertEquals("CMR-60001", destination("3012").getString("cmr"));
		// getCreatedFromResId tells which drawable the button's background was built from; the
		// green border marks a step that has data saved.
		assertEquals(R.drawable.shape_border_selected_green, shadowOf(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonCmr).getBackground()).getCreatedFromResId());

		click(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonUnload));
		// The unloading dialog opens with 0.0 while nothing has been unloaded yet.
		assertEquals("0.0", ((EditText) dialogView(R.id.amount)).getText().toString());
		((EditText) dialogView(R.id.amount)).setText("12.3");
		((EditText) dialogView(R.id.note)).setText("Bez škôd & v poriadku");
		click(dialogView(R.id.button_save));
		// The quantity is read back as a double, and the 0.001 delta covers the float formatting.
		assertEquals(12.3, destination("3012").getDouble("realUnloadingQuantity"), 0.001);
		// The ampersand in the note comes back unchanged after the round trip.
		assertEquals("Bez škôd & v poriadku", destination("3012").getString("unloadingNote"));
		assertEquals(R.drawable.shape_border_selected_green, shadowOf(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonUnload).getBackground()).getCreatedFromResId());

		// A comma is no decimal point: nothing is sent, and the stored quantity stays.
		click(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonUnload));
		((EditText) dialogView(R.id.amount)).setText("12,5");
		click(dialogView(R.id.button_save));
		// The failed save shows DialogRequestError, and it has to be hidden before anything else
		// is tapped.
		assertTrue(Dialog.getCurrentDialog() instanceof DialogRequestError);
		Dialog.hide();
		assertEquals(12.3, destination("3012").getDouble("realUnloadingQuantity"), 0.001);

		// Accepting marks the destination checked in the store and hides its accept button.
		click(row("Bratislava, Mlynské nivy").findViewById(R.id.buttonAccept));
		assertTrue(destination("3012").getBoolean("checked"));
		assertEquals(View.GONE, row("Bratislava, Mlynské nivy").findViewById(R.id.buttonAccept).getVisibility());
	}

	/**
	 * A transport push makes the driver's open list reload in place from the backend.
	 */
	@Test
	public void pushAboutTransportRefreshesList() throws Exception
	{
		openDriverTransports();
		// The customer name of transport 301 is changed straight in the store, so the screen can
		// show it only after a reload.
		byId(backend.store().getJSONArray("transports"), "301").put("customerName", "Mlyn Nitra");

		Map<String, String> data = new HashMap<>();
		// The data payload names the notification type and the backend method to call again.
		data.put("notificationType", "transport_updated");
		data.put("methodName", "getVehiclesTransports");
		// buildService().create() runs the service's onCreate before the message is handed to it;
		// "driver" is only the builder's target, while the data map carries the content.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("driver").setData(data).build());
		// settle() lets the reload started by the push finish before the screen is checked.
		settle();

		// The screen stays the transport list, so the push refreshes it rather than opening
		// something else.
		assertEquals(ScreenTransportsMV.class, screen().getClass());
		assertTrue(shows("Mlyn Nitra"));
	}

	/**
	 * Sends a loading report and then a fuel report from the quick messages; each finished report
	 * is read as the last entry of the store's messages.
	 */
	@Test
	public void driverSendsQuickReport() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_fast_messages));
		assertEquals(ScreenSurveys.class, screen().getClass());
		tap(root(), activity.getString(R.string.title_drive_evidence_loading));
		assertEquals(ScreenSurveyLoad.class, screen().getClass());

		tap(root(), "ZPV1");
		// This yes answers the problems question, and previous goes back to it; the answer given
		// again at 181 is the only one that ends up in the report.
		tap(root(), activity.getString(R.string.drive_state_yes));
		click(view(R.id.previous));
		assertTrue(shows(activity.getString(R.string.drive_state_load_problems)));
		// The answers, in order: problems no, palettes no, stuff info yes, and CMR as the type.
		tap(root(), activity.getString(R.string.drive_state_no));
		tap(root(), activity.getString(R.string.drive_state_no));
		tap(root(), activity.getString(R.string.drive_state_yes));
		tap(root(), activity.getString(R.string.drive_state_load_stuff_info_type_option_cmr));

		// The CMR number is required.
		click(view(R.id.next));
		assertTrue(Dialog.getCurrentDialog() instanceof DialogMessage);
		assertEquals("Povinné pole!", ((TextView) dialogView(R.id.text)).getText().toString());
		// The message dialog must be closed before the CMR number can be typed.
		Dialog.hide();
		((EditText) view(R.id.item_edittext)).setText("CMR-777");
		click(view(R.id.next));
		// No further stuff info, then ready yes; that last answer sends the report and returns to
		// ScreenSurveys.
		tap(root(), activity.getString(R.string.drive_state_no));
		tap(root(), activity.getString(R.string.drive_state_yes));

		assertEquals(ScreenSurveys.class, screen().getClass());
		// A newly sent message is taken from the end of the store's messages array.
		JSONArray messages = backend.store().getJSONArray("messages");
		JSONObject sent = messages.getJSONObject(messages.length() - 1);
		assertEquals(2, sent.getInt("toType"));
		// The content is the survey title, then one line per answered question in the form "label
		// answer", joined by \n with no newline at the end; the repeated problems question appears
		// once, with its last answer.
		assertEquals(activity.getString(R.string.title_drive_evidence_loading) + "\n"
				+ activity.getString(R.string.drive_state_load_zpv) + " ZPV1\n"
				+ activity.getString(R.string.drive_state_load_problems) + " " + activity.getString(R.string.drive_state_no) + "\n"
				+ activity.getString(R.string.drive_state_load_palettes) + " " + activity.getString(R.string.drive_state_no) + "\n"
				+ activity.getString(R.string.drive_state_load_stuff_info) + " " + activity.getString(R.string.drive_state_yes) + "\n"
				+ activity.getString(R.string.drive_state_load_stuff_info_type) + " " + activity.getString(R.string.drive_state_load_stuff_info_type_option_cmr) + "\n"
				+ activity.getString(R.string.drive_state_load_stuff_info_cmr) + " CMR-777\n"
				+ activity.getString(R.string.drive_state_load_stuff_info_next) + " " + activity.getString(R.string.drive_state_no) + "\n"
				+ activity.getString(R.string.drive_state_load_ready) + " " + activity.getString(R.string.drive_state_yes), sent.getString("content"));

		// A fuel report names the currency by its ISO code.
		tap(root(), activity.getString(R.string.title_drive_evidence_fuel));
		// The company and fuel choices are followed by two typed numbers, each confirmed with
		// next.
		tap(root(), "Shell");
		tap(root(), "Ad Blue");
		((EditText) view(R.id.item_edittext)).setText("80");
		click(view(R.id.next));
		((EditText) view(R.id.item_edittext)).setText("95");
		click(view(R.id.next));
		tap(root(), "DKK");
		tap(root(), activity.getString(R.string.drive_state_fuel_fuel_payment_option_cash));
		tap(root(), activity.getString(R.string.drive_state_yes));
		messages = backend.store().getJSONArray("messages");
		// Only the currency line is checked, and its trailing \n shows that more lines follow it.
		assertTrue(messages.getJSONObject(messages.length() - 1).getString("content").contains(activity.getString(R.string.drive_state_fuel_fuel_currency) + " DKK\n"));
	}

	/**
	 * Signs in as the driver and opens the transports list from the menu, so callers start on
	 * ScreenTransportsMV.
	 */
	private void openDriverTransports()
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_transports));
		assertEquals(ScreenTransportsMV.class, screen().getClass());
	}

	/**
	 * The row of a destination on the transport screen.
	 */
	private View row(String name)
	{
		// Every TextView in the content view is scanned for a location view whose text equals the
		// name exactly; the row is two parents up, where the stop's buttons sit.
		for (TextView view : all(activity.getContentView(), TextView.class))
			if (view.getId() == R.id.location && view.getText().toString().equals(name)) return (View) view.getParent().getParent();
		// A missing name fails the test and names the destination.
		throw new AssertionError("No destination " + name);
	}

	/**
	 * Looks in every transport of the store for the destination with this id; if none matches,
	 * null comes back, and the caller's next get fails the test.
	 */
	private JSONObject destination(String id) throws Exception
	{
		JSONArray transports = backend.store().getJSONArray("transports");
		for (int i = 0; i < transports.length(); i++)
		{
			// Every transport must have a destinations array, because getJSONArray throws when the
			// key is missing.
			JSONObject destination = byId(transports.getJSONObject(i).getJSONArray("destinations"), id);
			if (destination != null) return destination;
		}
		return null;
	}

	private static JSONObject byId(JSONArray array, String id) throws Exception
	{
		// Returns the first element whose id matches; an element without an id makes getString
		// throw.
		for (int i = 0; i < array.length(); i++) if (array.getJSONObject(i).getString("id").equals(id)) return array.getJSONObject(i);
		return null;
	}

	private void tap(View view, float x, float y)
	{
		// Both events share the same down time, and the up comes 50 ms later, well under the
		// long-press timeout, so the view sees a plain tap at a point in its own coordinates.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
