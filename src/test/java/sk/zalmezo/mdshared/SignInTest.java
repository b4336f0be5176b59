package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ui.dialogs.DialogBadLogin;
import sk.zalmezo.mdshared.ui.dialogs.DialogCreatePin;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDispatcher;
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
		type(R.id.pin, "4821");
		assertTrue(Dialog.getCurrentDialog() instanceof DialogCreatePin);

		((android.widget.EditText) dialogView(R.id.pin)).setText("12");
		((android.widget.EditText) dialogView(R.id.pinAgain)).setText("12");
		click(dialogView(R.id.button_create));
		assertEquals(activity.getString(R.string.pin_wrong_length), ShadowToast.getTextOfLatestToast());

		((android.widget.EditText) dialogView(R.id.pin)).setText("1234");
		((android.widget.EditText) dialogView(R.id.pinAgain)).setText("1234");
		click(dialogView(R.id.button_create));

		assertEquals(ScreenVehicles.class, screen().getClass());
		assertTrue(ApplicationMD.getSettingsLoginDriver().paired.getValue());
		assertTrue(backend.store().toString().contains("\"paired\":[\""));
	}

	@Test
	public void driverWithWrongPairingPinSeesBadLogin()
	{
		startDriver();
		type(R.id.pin, "0000");

		assertTrue(Dialog.getCurrentDialog() instanceof DialogBadLogin);
		assertFalse(ApplicationMD.getSettingsLoginDriver().paired.getValue());
	}
}
