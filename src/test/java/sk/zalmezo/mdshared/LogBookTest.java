/*
 * Robolectric tests of the log book: days with totals and paging, the note info dialog, note
 * editing by a driver, the map of a day's drives, one drive's route with swipes to the
 * neighbouring drives, and the statistics page with its charts. The @Before step moves the three
 * seeded drives to times fixed relative to today's midnight, so grouping by day gives the same
 * result whenever the tests run. Map checks compare the stored routes with polylines and markers
 * as 5-decimal text on both sides. The h1400dp qualifier gives a tall screen, so more rows are
 * laid out and can be found by their text.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.ui.dialogs.DialogDriveNote;
import sk.zalmezo.mdshared.ui.dialogs.DialogInfoDriveNote;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;
import sk.zalmezo.mdshared.ui.screens.ScreenDayDrives;
import sk.zalmezo.mdshared.ui.screens.ScreenDrive;
import sk.zalmezo.mdshared.ui.screens.ScreenDriveInfo;
import sk.zalmezo.mdshared.ui.screens.ScreenLogBook;

/**
 * The log book of BA-123AB: drives 501 and 502 yesterday, 503 today (the vehicle is on the move).
 */
@Config(qualifiers = "h1400dp")
public class LogBookTest extends AppTestBase
{
	/**
	 * Midnight at the start of yesterday, used to build the text of the day header.
	 */
	private Calendar yesterday;

	@Before
	public void pinDriveDays() throws Exception
	{
		// A static field, so it is reset before each test.
		Drive.dataTime = 0;
		// 501 and 502 yesterday at 8 and 10 o'clock, 503 today from 0:10: the days are the same whenever the test runs.
		yesterday = Calendar.getInstance();
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		// At this point the calendar holds today's 00:00:00, so midnight is the start of today in
		// seconds.
		long midnight = yesterday.getTimeInMillis() / 1000;
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// -16 h is yesterday 08:00, -14 h is yesterday 10:00, and +600 s is today 00:10. Each
		// drive lasts one hour.
		long[] starts = {midnight - 16 * 3600, midnight - 14 * 3600, midnight + 600};
		for (int i = 0; i < 3; i++) drive(501 + i).put("from", starts[i]).put("to", starts[i] + 3600);
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherBrowsesLogBookByDaysAndPages() throws Exception
	{
		// 22 older drives, one a day, make a second page (a page holds 20 drives).
		for (int i = 0; i < 22; i++)
		{
			// Drive i starts i + 1 days before 501, so "Obec 21" is the oldest, 22 days before it.
			long from = drive(501).getLong("from") - (i + 1) * 86400L;
			// Copied through toString, so changing the copy leaves 501 untouched.
			backend.store().getJSONArray("drives").put(new JSONObject(drive(501).toString()).put("id", "" + (600 + i))
				.put("from", from).put("to", from + 3600).put("place_to", "Obec " + i));
		}
		openLogBookAsDispatcher();

		// The info about notes appears when the log book opens. Ticking "don't show again" saves
		// false to the settings.
		assertTrue(Dialog.getCurrentDialog() instanceof DialogInfoDriveNote);
		((CheckBox) dialogView(R.id.dont_show_again)).setChecked(true);
		click(dialogView(R.id.button_ok));
		assertFalse(ApplicationMD.getSettingsApplication().showDriveNoteInfo.getValue());

		// Today's drive, then yesterday's day with its totals, the pause between the days and both drives.
		assertTrue(shows("91.0 km / 01:00"));
		assertTrue(shows(yesterday.get(Calendar.DAY_OF_MONTH) + "." + (yesterday.get(Calendar.MONTH) + 1) + "." + yesterday.get(Calendar.YEAR)));
		// Yesterday's total: two one-hour drives give 02:00.
		assertTrue(shows("102.2 km / 02:00"));
		// 502 ends yesterday at 11:00 and 503 starts today at 00:10, a pause of 13:10.
		assertTrue(shows(" 13:10"));
		assertTrue(shows("Poznámka: Obchádzka pre uzávierku"));
		assertTrue(shows("Trnava, Priemyselná 3"));
		// The oldest drive is only on the second page.
		assertFalse(shows("Obec 21"));

		// Scrolling to the end loads the next page, which joins the end of the list.
		for (int scroll = 0; scroll < 2; scroll++)
		{
			// The list is looked up again on each pass and its current last row selected. The
			// first pass loads the next page, and the second reaches the new end.
			ListView list = view(R.id.listview);
			list.setSelection(list.getCount() - 1);
			settle();
		}
		assertTrue(shows("Obec 21"));

		// The info is not shown again.
		click(((ViewGroup) view(R.id.tabs_bottom)).getChildAt(0));
		// Opening the log book again shows no dialog.
		assertEquals(null, Dialog.getCurrentDialog());
	}

	@Test
	public void driverEditsDriveNote() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_logbook), String::contains);
		assertEquals(ScreenLogBook.class, screen().getClass());
		assertEquals(null, Dialog.getCurrentDialog());
		assertTrue(shows("Trnava, Priemyselná 3"));

		// An approved drive keeps its note.
		longTap("Trnava, Priemyselná 3");
		assertTrue(Dialog.getCurrentDialog() instanceof DialogMessage);
		assertTrue(dialogTexts().contains(activity.getString(R.string.approved_drive)));
		Dialog.hide();

		// This drive is not approved, so its note can be edited, and the editor opens with the
		// stored note.
		longTap("Nitra, Štúrova");
		assertTrue(Dialog.getCurrentDialog() instanceof DialogDriveNote);
		click(find(dialogRoot(), activity.getString(R.string.edit_note), String::contains));
		EditText note = dialogView(R.id.note);
		assertEquals("Obchádzka pre uzávierku", note.getText().toString());
		note.setText("Obchádzka cez Sereď");
		click(dialogView(R.id.button_save));

		// Saving writes the note to the server store; the refresh then reloads the list so it
		// shows there too.
		assertEquals("Obchádzka cez Sereď", drive(502).getString("note"));
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertTrue(shows("Poznámka: Obchádzka cez Sereď"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dayDrivesOnMap() throws Exception
	{
		openLogBookAsDispatcher();
		Dialog.hide();
		// Tapping yesterday's total opens the map of that day's drives.
		tap(root(), "102.2 km / 02:00", String::contains);

		assertEquals(ScreenDayDrives.class, screen().getClass());
		assertTrue(shows("Vzdialenosť: 102.2 km"));
		assertTrue(shows("Trvanie: 02:00"));
		assertTrue(shows("Priemerná spotreba: 30.6 l/100 km"));
		assertEquals(2, Map.googleMap.getPolylines().size());
		// The polylines run newest first: 502, then 501.
		assertEquals(route(502), polyline(0));
		assertEquals(route(501), polyline(1));
		// The pause at the end of 501, START where 501 began and STOP where 502 ended.
		assertEquals(3, Map.googleMap.getMarkers().size());
		// The markers, in order: the pause, START and STOP.
		assertEquals(List.of(last(route(501)), route(501).get(0), last(route(502))), List.of(marker(0), marker(1), marker(2)));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void driveRouteAndSwipes() throws Exception
	{
		openLogBookAsDispatcher();
		Dialog.hide();
		tap(root(), "Bratislava, Mlynské nivy", String::contains);

		assertEquals(ScreenDrive.class, screen().getClass());
		assertTrue(shows("Tachometer: 245412.4 km"));
		assertEquals(route(503), polyline(0));
		// START, and the moving car at the end of the vehicle's last drive.
		assertEquals(route(503).get(0), marker(0));
		assertEquals(last(route(503)), marker(1));
		// 503 is the vehicle's ongoing drive, so its end shows the moving car icon.
		assertEquals(R.drawable.bluecar, Map.googleMap.getMarkers().get(1).getIcon().getResourceId());

		// The newest drive has no previous one: the box springs back.
		swipe(-150);
		assertTrue(shows("Tachometer: 245412.4 km"));
		assertEquals(0f, view(R.id.driver_box).getX(), 0f);

		// A positive drag shows the previous drive, 502. Its end marker has no resource icon, so
		// the result is 0.
		swipe(150);
		assertTrue(shows("Tachometer: 245362.6 km"));
		assertEquals(route(502), polyline(0));
		assertEquals(0, Map.googleMap.getMarkers().get(1).getIcon().getResourceId());

		swipe(-150);
		assertTrue(shows("Tachometer: 245412.4 km"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void driveStatistics() throws Exception
	{
		openLogBookAsDispatcher();
		Dialog.hide();
		tap(root(), "Bratislava, Mlynské nivy", String::contains);
		// A zero-length drag counts as a tap on the box, which opens the statistics.
		swipe(0);

		assertEquals(ScreenDriveInfo.class, screen().getClass());
		for (String figure : new String[]{"BA-123AB (Mercedes Actros)", "Peter Horváth", "Nitra, Štúrova", "01,00", "91.0 km", "01:00",
			"91.0 / 92.0 km/h", "207.5 l", "30.1 l/100km (27.4 l)", "Rýchlosť [km/h]", "Palivo [l]"})
			assertTrue(figure, shows(figure));
		// The odometer is not part of the statistics.
		assertFalse(shows("245412.4 km"));

		List<LineChart> charts = new ArrayList<>();
		findCharts(root(), charts);
		assertEquals(2, charts.size());
		JSONArray speeds = drive(503).getJSONArray("speeds");
		ILineDataSet speed = charts.get(0).getData().getDataSets().get(0);
		assertEquals(speeds.length(), speed.getEntryCount());
		for (int i = 0; i < speeds.length(); i++) assertEquals(speeds.getDouble(i), speed.getEntryForIndex(i).getY(), 0.01);
		// The x values are seconds from the start, so the last speed sample of a one-hour drive
		// sits at 3600.
		assertEquals(3600f, speed.getEntryForIndex(speeds.length() - 1).getX(), 0f);
		assertEquals(1, charts.get(1).getData().getDataSets().size());
	}

	/**
	 * Opens the first vehicle in the list, then its first bottom tab, the log book.
	 */
	private void openLogBookAsDispatcher()
	{
		signInDispatcher();
		click(((ListView) view(R.id.listview)).getChildAt(0));
		click(((ViewGroup) view(R.id.tabs_bottom)).getChildAt(0));
	}

	/**
	 * Long-presses the innermost view that reacts and shows the given text.
	 */
	private void longTap(String text)
	{
		View view = find(root(), text, String::contains);
		while (!view.isLongClickable()) view = (View) view.getParent();
		view.performLongClick();
		settle();
	}

	/**
	 * Drags the drive box by dx pixels and lets it go; a drag of 20 px or less is a tap.
	 */
	private void swipe(float dx)
	{
		View box = view(R.id.driver_box);
		// DOWN at x 200, then MOVE and UP at 200 + dx, all at y 50 and event time 0.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			box.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dx, 50, 0));
		// The looper idles before and after settle, giving both the spring-back animation and the
		// load of the neighbouring drive time to complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void findCharts(View view, List<LineChart> charts)
	{
		// Hidden subtrees are skipped, so charts that are not shown are not counted.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof LineChart) charts.add((LineChart) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findCharts(((ViewGroup) view).getChildAt(i), charts);
	}

	private static JSONObject drive(int id) throws Exception
	{
		// Returns the live store object, so a put on it changes what the backend serves.
		JSONArray drives = backend.store().getJSONArray("drives");
		for (int i = 0; i < drives.length(); i++) if (drives.getJSONObject(i).getString("id").equals("" + id)) return drives.getJSONObject(i);
		return null;
	}

	/**
	 * The drive's route as the backend keeps it, to 5 decimals as an encoded polyline carries it.
	 */
	private static List<String> route(int id) throws Exception
	{
		List<LatLng> route = new ArrayList<>();
		// Each route point is stored as a [latitude, longitude] array.
		JSONArray points = drive(id).getJSONArray("route");
		for (int i = 0; i < points.length(); i++)
			route.add(new LatLng(points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1)));
		return points(route);
	}

	private static List<String> points(List<LatLng> points)
	{
		List<String> texts = new ArrayList<>();
		// Rounding both sides to 5 decimals removes the precision lost by the polyline encoding.
		for (LatLng point : points) texts.add(String.format("%.5f %.5f", point.latitude, point.longitude));
		return texts;
	}

	private static String marker(int index)
	{
		// Formats one marker position the same way as the route points.
		return points(List.of(Map.googleMap.getMarkers().get(index).getPosition())).get(0);
	}

	private static List<String> polyline(int index)
	{
		return points(Map.googleMap.getPolylines().get(index).getPoints());
	}

	private static String last(List<String> route)
	{
		return route.get(route.size() - 1);
	}
}
