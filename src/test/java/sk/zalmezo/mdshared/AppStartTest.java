/*
 * Each test starts one app through AppTestBase and prints the current screen's class, the action
 * bar title and the visible texts. It then asserts the login screen's class and that its input
 * fields exist.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.annotation.Config;

import sk.zalmezo.mdshared.ui.screens.ScreenLoginDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDriver;

/**
 * Both apps start to their login forms. The README's start commands run these and print where the
 * app lands.
 */
public class AppStartTest extends AppTestBase
{
	private void report()
	{
		System.out.println("Screen: " + screen().getClass().getSimpleName());
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Texts: " + texts());
	}

	@Test
	public void driver()
	{
		startDriver();
		report();
		assertEquals(ScreenLoginDriver.class, screen().getClass());
		assertNotNull(view(R.id.pin));
	}

	/**
	 * Only this test names ApplicationMD as the application; the driver test keeps the default
	 * configuration.
	 */
	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcher()
	{
		startDispatcher();
		report();
		assertEquals(ScreenLoginDispatcher.class, screen().getClass());
		assertNotNull(view(R.id.login));
		assertNotNull(view(R.id.password));
	}
}
