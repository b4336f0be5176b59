/*
 * Robolectric tests of the vehicle list, vehicle groups, the map and the per-vehicle options, for
 * a dispatcher run under ApplicationMD and for a driver. Some tests change the backend store
 * directly and then refresh; others act through the UI and read the store afterwards. telephony()
 * has to run before sign-in in the tests that long-press rows, and row(), longTap(), marker() and
 * alarmSettings() find the pieces those tests check.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.ui.dialogs.DialogInfoCallingDriver;
import sk.zalmezo.mdshared.ui.dialogs.DialogVehicleOptions;
import sk.zalmezo.mdshared.ui.screens.ScreenUserAutoAlarmSettings;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicles;

/**
 * Vehicles, groups, map, driver call, immobilizer, auto-alarm and private drive.
 */
public class VehiclesTest extends AppTestBase
{
	/**
	 * Each row shows the plate with the trailer plate in brackets, the speed, the driver and a
	 * time; the immobiliser and door icons show only where the vehicle has them.
	 */
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherSeesLiveVehiclesAndRefreshReloadsThem() throws Exception
	{
		signInDispatcher();

		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(shows("BA-123AB (BA-456YZ)"));
		assertTrue(shows("78.4 km/h"));
		assertTrue(shows("Peter Horváth"));
		assertTrue(shows("ZA-789CD"));
		// The time is matched with its leading space, as part of a longer text.
		assertTrue(shows(" 03:00"));
		assertEquals(View.VISIBLE, row("ZA-789CD").findViewById(R.id.immobiliser).getVisibility());
		assertEquals(View.VISIBLE, row("ZA-789CD").findViewById(R.id.openDoor).getVisibility());
		assertEquals(View.GONE, row("BA-123AB").findViewById(R.id.immobiliser).getVisibility());

		// Vehicle 102 is changed in the store behind the app's back; only the refresh menu item
		// brings the new speed onto the screen, formatted with one decimal.
		vehicle("102").put("speed", 64.0).getJSONObject("status").put("on_move", true);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertTrue(shows("64.0 km/h"));
	}

	/**
	 * A driver sees only his own vehicle, and his screen also offers the immobilizer entry.
	 */
	@Test
	public void driverSeesOnlyHisVehicleWithItsMenu() throws Exception
	{
		signInDriver();

		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(shows("BA-123AB (BA-456YZ)"));
		assertFalse(shows("ZA-789CD"));
		assertTrue(shows(activity.getString(R.string.immobilizer)));
	}

	/**
	 * Each tap flips privateDrive on vehicle 101 in the store and swaps the menu entry to the
	 * opposite mode.
	 */
	@Test
	public void driverSwitchesPrivateAndBusinessDrive() throws Exception
	{
		signInDriver();
		assertTrue(shows(activity.getString(R.string.menu_private_drive)));

		tap(root(), activity.getString(R.string.menu_private_drive));
		// ShadowToast gives the latest toast's text; only switching private drive on is checked
		// for a toast.
		assertEquals(activity.getString(R.string.menu_private_drive_on), ShadowToast.getTextOfLatestToast());
		assertTrue(vehicle("101").getBoolean("privateDrive"));
		assertTrue(shows(activity.getString(R.string.menu_business_drive)));

		tap(root(), activity.getString(R.string.menu_business_drive));
		assertFalse(vehicle("101").getBoolean("privateDrive"));
		assertTrue(shows(activity.getString(R.string.menu_private_drive)));
	}

	/**
	 * The first top tab opens the group picker as a dialog; tapping a group there filters the
	 * list.
	 */
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherFiltersByGroupAndAddsAndEditsGroups() throws Exception
	{
		signInDispatcher();
		click(topTab(0));
		// With Autobusy picked, only that group's vehicle shows, with its place, both drivers and
		// the panic icon.
		tap(dialogRoot(), "Autobusy");
		assertFalse(shows("BA-123AB"));
		assertTrue(shows("BB-321GH"));
		assertTrue(shows("Banská Bystrica, Námestie SNP"));
		assertTrue(shows("Juraj Baláž") && shows("Tomáš Varga"));
		assertEquals(View.VISIBLE, row("BB-321GH").findViewById(R.id.panic).getVisibility());
		// The refresh keeps the group filter, since the group's driver still shows afterwards.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertTrue(shows("Tomáš Varga"));

		click(topTab(0));
		click(dialogView(R.id.add_group));
		// Saving without a name only shows the enter_group_name toast, and the dialog stays open
		// for the name.
		click(dialogView(R.id.saveButton));
		assertEquals(activity.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());
		((EditText) dialogView(R.id.name)).setText("Dodávky");
		// A tap on a plate in the edit dialog changes whether that vehicle is in the group.
		tap(dialogRoot(), "ZA-789CD");
		click(dialogView(R.id.saveButton));
		// The check matches a substring of the serialized array, so it depends on the keys being
		// written in the order id, name, vehicles; the new group gets id 4 and holds only vehicle
		// 102.
		assertTrue(backend.store().getJSONArray("groups").toString().contains("{\"id\":4,\"name\":\"Dodávky\",\"vehicles\":[\"102\"]}"));
		// A group added in this run can be removed.
		click(((View) find(dialogRoot(), "Dodávky").getParent()).findViewById(R.id.removeButton));
		assertNull(find(dialogRoot(), "Dodávky"));
		assertNotNull(find(dialogRoot(), "Nákladné"));

		// After the tap on ZA-789CD, Nákladné renamed to Kamióny holds only vehicle 101, so that
		// tap took vehicle 102 out of it.
		click(((View) find(dialogRoot(), "Nákladné").getParent()).findViewById(R.id.editButton));
		((EditText) dialogView(R.id.name)).setText("Kamióny");
		tap(dialogRoot(), "ZA-789CD");
		click(dialogView(R.id.saveButton));
		assertTrue(backend.store().getJSONArray("groups").toString().contains("{\"id\":1,\"name\":\"Kamióny\",\"vehicles\":[\"101\"]}"));
		// Picking a group closes the dialog and applies the filter.
		tap(dialogRoot(), "Kamióny");
		assertNull(Dialog.getCurrentDialog());
		assertTrue(shows("BA-123AB"));
		assertFalse(shows("ZA-789CD"));

		// A group with every vehicle taken out is saved empty.
		click(topTab(0));
		click(((View) find(dialogRoot(), "Kamióny").getParent()).findViewById(R.id.editButton));
		// Taking out the last vehicle leaves the group empty.
		tap(dialogRoot(), "BA-123AB");
		click(dialogView(R.id.saveButton));
		// The empty group is saved with an empty vehicles array, not without the key.
		assertTrue(backend.store().getJSONArray("groups").toString().contains("{\"id\":1,\"name\":\"Kamióny\",\"vehicles\":[]}"));
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void mapShowsVehiclesAndATappedVehiclesDetail() throws Exception
	{
		signInDispatcher();
		drawer(R.string.menu_map);

		GoogleMap map = Map.googleMap;
		// Every vehicle marker's title is its vehicle id, which marker() relies on.
		assertEquals(4, map.getMarkers().size());
		Marker truck = marker("101");
		assertEquals(48.2150, truck.getPosition().latitude, 1e-9);
		assertEquals(17.3200, truck.getPosition().longitude, 1e-9);

		// By default the tapped vehicle's marker becomes its bubble, on top.
		map.clickMarker(truck);
		settle();
		// The tap zooms the camera to 15 over the vehicle and raises its marker to z-index 1; a
		// tap on the map drops it back to 0.
		assertEquals(15f, map.getCameraPosition().zoom, 0f);
		assertEquals(48.2150, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(1f, truck.getZIndex(), 0f);
		map.clickMap(new LatLng(0, 0));
		settle();
		assertEquals(0f, truck.getZIndex(), 0f);

		// Otherwise the vehicle's row shows under the map.
		drawer(R.string.menu_settings);
		// With vehicle_not_in_bubble on, a marker tap shows the vehicle's row under the map, and a
		// second tap on the same marker hides it again.
		click(view(R.id.vehicle_not_in_bubble));
		drawer(R.string.menu_map);
		map.clickMarker(marker("101"));
		settle();
		assertTrue(shows("BA-123AB (BA-456YZ)"));
		map.clickMarker(marker("101"));
		settle();
		assertFalse(shows("BA-123AB (BA-456YZ)"));

		// Each icon switches one map setting: the map type to satellite and the traffic layer on.
		click(view(R.id.icon_switch_map_type));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(view(R.id.icon_switch_map_traffic));
		assertTrue(map.isTrafficEnabled());

		drawer(R.string.menu_settings);
		// With grouping on, at least one marker has an empty title, which marks a cluster; vehicle
		// markers are titled with their ids, and a null title does not count.
		click(view(R.id.vehicles_grouped));
		drawer(R.string.menu_map);
		boolean cluster = false;
		for (Marker marker : map.getMarkers()) cluster |= "".equals(marker.getTitle());
		assertTrue(cluster);
	}

	/**
	 * Signs in by hand instead of with signInDispatcher so the dialog shown right after login can
	 * be answered here.
	 */
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherCallsTheDriverThroughTheDialer() throws Exception
	{
		telephony();
		startDispatcher();
		type(R.id.login, "dispecer");
		type(R.id.password, "heslo123");
		click(view(R.id.button_login));
		assertTrue(Dialog.getCurrentDialog() instanceof DialogInfoCallingDriver);
		((CheckBox) dialogView(R.id.dont_show_again)).setChecked(true);
		click(dialogView(R.id.button_ok));
		drawer(R.string.menu_vehicles);
		assertNull(Dialog.getCurrentDialog());

		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.call_business));
		// Without the dialer package installed, the business call opens that package's store page.
		assertEquals("market://details?id=sk.zalmezo.mddialer", shadowOf(activity).getNextStartedActivity().getDataString());

		// Once the dialer package is installed, a call goes out as a broadcast with the number as
		// an extra instead of opening an activity.
		PackageInfo dialer = new PackageInfo();
		dialer.packageName = "sk.zalmezo.mddialer";
		shadowOf(activity.getPackageManager()).installPackage(dialer);
		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.call_private));
		// The last broadcast sent by the application is the call.
		Intent call = shadowOf(activity.getApplication()).getBroadcastIntents().get(shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("sk.zalmezo.mddialer.intent.call", call.getAction());
		assertEquals("+421337771234", call.getStringExtra("number"));
	}

	/**
	 * Each dispatcher action writes immobilizerState of vehicle 101 in the store and shows the
	 * result in a dialog.
	 */
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherSwitchesTheImmobilizer() throws Exception
	{
		telephony();
		signInDispatcher();

		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.enable_immobilizer));
		assertTrue(vehicle("101").getBoolean("immobilizerState"));
		assertDialogShows(R.string.immobilizer_on);

		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.disable_immobilizer));
		assertFalse(vehicle("101").getBoolean("immobilizerState"));
		assertDialogShows(R.string.immobilizer_off);

		// The state query only reads; ZA-789CD reports on without being switched in this test.
		longTap("ZA-789CD");
		tap(dialogRoot(), activity.getString(R.string.state_immobilizer));
		assertDialogShows(R.string.immobilizer_on);
	}

	/**
	 * The driver reaches the same actions from the immobilizer entry on his screen.
	 */
	@Test
	public void driverSwitchesTheImmobilizer() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.immobilizer));
		tap(dialogRoot(), activity.getString(R.string.enable_immobilizer));
		assertTrue(vehicle("101").getBoolean("immobilizerState"));
		assertDialogShows(R.string.immobilizer_on);
		// The static progress dialog has to be closed once the answer has come.
		assertFalse(DialogVehicleOptions.progressDialog.isShowing());

		tap(root(), activity.getString(R.string.immobilizer));
		tap(dialogRoot(), activity.getString(R.string.state_immobilizer));
		assertDialogShows(R.string.immobilizer_on);
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherSwitchesTheAutoAlarmAndPlansTheWeek() throws Exception
	{
		telephony();
		signInDispatcher();
		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.enable_autoalarm));
		// Status 1 is stored for switched on, 0 for off, and 2 for a plan.
		assertEquals(1, alarmSettings().getInt("status"));
		assertDialogShows(R.string.autoalarm_on);
		// The auto-alarm icon in the row follows the switch.
		assertEquals(View.VISIBLE, row("BA-123AB").findViewById(R.id.autoalarm).getVisibility());

		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.disable_autoalarm));
		assertEquals(0, alarmSettings().getInt("status"));
		assertDialogShows(R.string.autoalarm_off);
		assertEquals(View.GONE, row("BA-123AB").findViewById(R.id.autoalarm).getVisibility());

		longTap("BA-123AB");
		tap(dialogRoot(), activity.getString(R.string.auto_alarm_settings));
		assertEquals(ScreenUserAutoAlarmSettings.class, screen().getClass());
		// Advances the main looper by 200 ms, so work the settings screen posts with a delay has
		// run before the first click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		click(view(R.id.state_plan));
		pickTime(R.id.monday_alarm1_start, 8, 0);
		// With only Monday's start picked, saving reports auto_alarm_error_not_entered.
		view(R.id.monday_alarm1_end).performLongClick();
		click(view(R.id.button));
		assertDialogShows(R.string.auto_alarm_error_not_entered);
		// An end of 07:00 before the 08:00 start is rejected with start_time_bigger.
		pickTime(R.id.monday_alarm1_end, 7, 0);
		click(view(R.id.button));
		assertDialogShows(R.string.auto_alarm_error_start_time_bigger);
		pickTime(R.id.monday_alarm1_end, 17, 0);
		click(view(R.id.button));
		assertDialogShows(R.string.autoalarm_plan);
		JSONObject plan = alarmSettings();
		assertEquals(2, plan.getInt("status"));
		// The Monday window from 08:00 to 17:00 is stored under day5 as the two alarm intervals
		// outside it, in seconds from midnight: 0 to 8×3600 = 28800, and 17×3600 = 61200 to 86400.
		assertEquals("{\"alarmStart1\":0,\"alarmEnd1\":28800,\"alarmStart2\":61200,\"alarmEnd2\":86400}", plan.getJSONObject("settings").getJSONObject("day5").toString());
		// isNull is true for a JSON null and for a missing key, so Saturday needs no stored
		// interval at all.
		assertTrue(plan.getJSONObject("settings").getJSONObject("day6").isNull("alarmStart1"));

		Dialog.hide();
		drawer(R.string.menu_settings);
		click(view(R.id.auto_alarm_settings));
		// Reopening the settings reads the plan back and turns the stored intervals into the 08:00
		// to 17:00 window again.
		assertEquals("08:00", ((TextView) view(R.id.monday_alarm1_start)).getText().toString());
		assertEquals("17:00", ((TextView) view(R.id.monday_alarm1_end)).getText().toString());
		assertEquals("", ((TextView) view(R.id.saturday_alarm1_start)).getText().toString());
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * A phone: the vehicle rows offer their options on a long press.
	 */
	private static void telephony()
	{
		// The flag is set on the application's shadow package manager, and every test that calls
		// this does so before signing in.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	private View topTab(int index)
	{
		// The tab is picked by its index among the children of tabs_top; in these tests index 0
		// opens the group picker.
		return ((ViewGroup) view(R.id.tabs_top)).getChildAt(index);
	}

	private void assertDialogShows(int text)
	{
		// Only checks that the text is in the current dialog; the dialog stays open.
		assertNotNull(find(dialogRoot(), activity.getString(text)));
	}

	/**
	 * The row of the vehicle list that shows the plate.
	 */
	private View row(String plate)
	{
		// String::startsWith lets a plate match a longer text, so "BA-123AB" finds "BA-123AB
		// (BA-456YZ)"; the loop then climbs to the ListView's direct child.
		View view = find(root(), plate, String::startsWith);
		while (!(view.getParent() instanceof ListView)) view = (View) view.getParent();
		return view;
	}

	private void longTap(String plate)
	{
		// The long click goes to the whole row, which opens the vehicle's options.
		row(plate).performLongClick();
		settle();
	}

	private Marker marker(String vehicleId)
	{
		// Markers are matched by a title equal to the vehicle id, and a missing one fails the
		// test.
		for (Marker marker : Map.googleMap.getMarkers()) if (vehicleId.equals(marker.getTitle())) return marker;
		throw new AssertionError("no marker of " + vehicleId);
	}

	private JSONObject alarmSettings() throws Exception
	{
		// The first account in the store is the one whose alarm settings these tests switch and
		// plan.
		return backend.store().getJSONArray("accounts").getJSONObject(0).getJSONObject("alarmSettings");
	}
}
