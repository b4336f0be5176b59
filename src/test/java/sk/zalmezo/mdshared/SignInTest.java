/*
 * Signs in through the login screens of both apps and checks the screen reached, the dialog shown,
 * the stored settings and the backend store's "sessions", "paired" and vehicle records. The
 * dispatcher tests set ApplicationMD and use a name and password; the driver tests pair with a
 * dispatcher's PIN, create a personal PIN in DialogCreatePin, and log in with it afterwards.
 * createPin and signIn wrap the repeated form steps. The blocking-screen test drives its countdown
 * by firing the next scheduled alarm by hand.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;
import sk.zalmezo.mdshared.ui.dialogs.DialogBadLogin;
import sk.zalmezo.mdshared.ui.dialogs.DialogChooseVehicle;
import sk.zalmezo.mdshared.ui.dialogs.DialogCreatePin;
import sk.zalmezo.mdshared.ui.screens.ScreenBlockingFull;
import sk.zalmezo.mdshared.ui.screens.ScreenBlockingTime;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicles;

/**
 * Sign-in, pairing and session, in both apps.
 */
public class SignInTest extends AppTestBase
{
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherLogsInAndIsRemembered()
	{
		startDispatcher();
		type(R.id.login, "dispecer");
		type(R.id.password, "heslo123");
		((CheckBox) view(R.id.remember_login)).setChecked(true);
		click(view(R.id.button_login));

		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(shows("BA-123AB"));

		// The next start signs in with the remembered name and password.
		closeApp();
		// With the app closed and state reset, only the remembered name and password can bring the
		// next start past the login screen.
		resetState();
		startDispatcher();
		assertEquals(ScreenVehicles.class, screen().getClass());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherWithWrongPasswordSeesBadLogin()
	{
		startDispatcher();
		type(R.id.login, "dispecer");
		type(R.id.password, "zle");
		click(view(R.id.button_login));

		assertEquals(ScreenLoginDispatcher.class, screen().getClass());
		assertTrue(Dialog.getCurrentDialog() instanceof DialogBadLogin);
	}

	@Test
	public void driverPairsAndCreatesPersonalPin()
	{
		startDriver();
		// Typing the pairing PIN is enough to go on to the create-PIN dialog; no button is
		// pressed.
		type(R.id.pin, "4821");
		assertTrue(Dialog.getCurrentDialog() instanceof DialogCreatePin);

		createPin("", "", R.string.pin_must_be_entered);
		createPin("1234", "", R.string.pin_again_must_be_entered);
		createPin("1234", "1243", R.string.pin_again_not_equal);
		// Two digits are refused as the wrong length, while four are accepted below; after each
		// refusal the dialog stays open.
		createPin("12", "12", R.string.pin_wrong_length);
		assertTrue(Dialog.getCurrentDialog() instanceof DialogCreatePin);
		// A toast id of 0 means a valid pair of PINs, for which no toast is checked.
		createPin("1234", "1234", 0);

		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(ApplicationMD.getSettingsLoginDriver().paired.getValue());
		// The store's "paired" array now starts with a string entry for this device.
		assertTrue(backend.store().toString().contains("\"paired\":[\""));
		// The dispatcher's pairing PIN is not kept once paired.
		assertEquals("", new SettingsLoginDriver().pin.getValue());
	}

	@Test
	public void driverWithWrongPairingPinSeesBadLogin()
	{
		startDriver();
		type(R.id.pin, "0000");

		assertTrue(Dialog.getCurrentDialog() instanceof DialogBadLogin);
		assertFalse(ApplicationMD.getSettingsLoginDriver().paired.getValue());
	}

	@Test
	public void pairedDriverLogsInWithPinAndThreeWrongPinsUnpair()
	{
		signInDriver();
		drawer(R.string.menu_logout);
		assertEquals(ScreenLoginDriver.class, screen().getClass());
		// 1234 is the personal PIN that signInDriver set.
		type(R.id.pin, "1234");
		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(shows("BA-123AB"));

		drawer(R.string.menu_logout);
		// Each wrong PIN keeps the login screen and clears the field; the device stays paired
		// until the third wrong PIN.
		for (int attempt = 1; attempt <= 3; attempt++)
		{
			assertTrue(ApplicationMD.getSettingsLoginDriver().paired.getValue());
			type(R.id.pin, "0000");
			assertEquals(ScreenLoginDriver.class, screen().getClass());
			assertEquals("", ((EditText) view(R.id.pin)).getText().toString());
		}
		assertTrue(dialogTexts().contains(activity.getString(R.string.device_unpaired)));
		assertFalse(ApplicationMD.getSettingsLoginDriver().paired.getValue());
		// Once unpaired, the field asks for the dispatcher's pairing PIN again.
		assertEquals(activity.getString(R.string.pin_from_dispecer), ((EditText) view(R.id.pin)).getHint().toString());

		// Paired again, the device takes three wrong PINs anew.
		Dialog.hide();
		pairDriver();
		drawer(R.string.menu_logout);
		type(R.id.pin, "0000");
		// A single wrong PIN after pairing again leaves the device paired, so the count of wrong
		// PINs started over.
		assertTrue(ApplicationMD.getSettingsLoginDriver().paired.getValue());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void blockedAccountsSeeTheBlockingScreens() throws Exception
	{
		startDispatcher();
		signIn("dlznik");
		assertEquals(ScreenBlockingFull.class, screen().getClass());
		assertTrue(shows("3 faktúry/faktúr po splatnosti v celkovej hodnote 1245.6 €"));
		// The fully blocked account's drawer offers only three entries, one of them the logout.
		assertEquals(3, activity.getDrawerList().getAdapter().getCount());
		drawer(R.string.menu_logout);
		assertEquals(ScreenLoginDispatcher.class, screen().getClass());

		signIn("upomienka");
		assertEquals(ScreenBlockingTime.class, screen().getClass());
		assertTrue(shows("1 faktúry/faktúr v celkovej sume 310.5 €"));
		assertTrue(shows("Pokračovať môžete o 5 sekúnd"));
		// Each countdown second is an alarm; sending its PendingIntent by hand advances the count
		// by one.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Two ticks pass, then the device turns: the activity shows the screen again, counting anew.
		for (int tick = 0; tick < 2; tick++)
		{
			alarms.peekNextScheduledAlarm().operation.send();
			settle();
		}
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		activity.onConfigurationChanged(turned);
		// Gives the screen shown again after the turn time to start its own countdown, which
		// starts again from 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (int tick = 4; tick >= 0; tick--)
		{
			alarms.peekNextScheduledAlarm().operation.send();
			settle();
			assertTrue(shows("Pokračovať môžete o " + tick + " sekúnd"));
			assertFalse(shows("Pokračovať môžete o " + (tick + 1) + " sekúnd"));
			// While counting, the button has no click listener, so it cannot be used before the
			// end.
			assertFalse(view(R.id.button_show).hasOnClickListeners());
		}
		// The alarm after the count reaches 0 enables the button.
		alarms.peekNextScheduledAlarm().operation.send();
		settle();
		click(view(R.id.button_show));
		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(shows("BA-123AB"));

		// Signed in again, the countdown starts anew, and a logout ends it.
		drawer(R.string.menu_logout);
		signIn("upomienka");
		alarms.peekNextScheduledAlarm().operation.send();
		settle();
		click(view(R.id.button_show));
		// After one tick of the new countdown, the button still does nothing.
		assertEquals(ScreenBlockingTime.class, screen().getClass());
		drawer(R.string.menu_logout);
		// Logging out cancels the countdown, so no alarm is left scheduled.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void logoutEndsTheSession() throws Exception
	{
		signInDispatcher();
		assertEquals(1, backend.store().getJSONObject("sessions").length());

		drawer(R.string.menu_logout);

		assertEquals(ScreenLoginDispatcher.class, screen().getClass());
		// Logging out clears the login field and leaves no dialog open.
		assertEquals("", ((EditText) view(R.id.login)).getText().toString());
		assertNull(Dialog.getCurrentDialog());
		assertEquals(0, backend.store().getJSONObject("sessions").length());
	}

	@Test
	public void driverUnpairsTheDevice() throws Exception
	{
		signInDriver();
		drawer(R.string.menu_unpair);
		assertTrue(dialogTexts().contains(activity.getString(R.string.unpair_device_question)));
		click(dialogView(R.id.button_ok));

		assertEquals(ScreenLoginDriver.class, screen().getClass());
		// After unpairing, the login button offers pairing instead of signing in.
		assertEquals(activity.getString(R.string.pair), ((TextView) view(R.id.button_login)).getText().toString());
		assertTrue(dialogTexts().contains(activity.getString(R.string.device_unpaired)));
		assertFalse(ApplicationMD.getSettingsLoginDriver().paired.getValue());
		assertEquals(0, backend.store().getJSONObject("sessions").length());
	}

	@Test
	public void driverLogsOutOfAndIntoAVehicle() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_logout));
		// Logging out of the vehicle clears the driver on vehicle 101 in the store.
		assertTrue(vehicle("101").isNull("driverId"));
		assertTrue(shows(activity.getString(R.string.no_logged_in)));

		tap(root(), activity.getString(R.string.menu_login));
		assertTrue(Dialog.getCurrentDialog() instanceof DialogChooseVehicle);
		View row = find(dialogRoot(), "BA-123AB (Mercedes Actros)");
		// The first text field of the chooser filters its rows; "iveco" hides the other vehicle's
		// row.
		all(dialogRoot(), EditText.class).get(0).setText("iveco");
		assertEquals(View.GONE, row.getVisibility());
		click(find(dialogRoot(), "ZA-789CD (Iveco Daily)"));

		// Choosing the vehicle puts the driver's id 11 on vehicle 102.
		assertEquals("11", vehicle("102").getString("driverId"));
		assertTrue(shows("ZA-789CD"));
		assertFalse(shows("BA-123AB"));
	}

	private void createPin(String pin, String pinAgain, int toast)
	{
		((EditText) dialogView(R.id.pin)).setText(pin);
		((EditText) dialogView(R.id.pinAgain)).setText(pinAgain);
		click(dialogView(R.id.button_create));
		// A toast id of 0 skips the check, for the valid pair of PINs where no error is shown.
		if (toast != 0) assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private void signIn(String login)
	{
		type(R.id.login, login);
		// Every account in these tests uses the same password.
		type(R.id.password, "heslo123");
		click(view(R.id.button_login));
	}
}
