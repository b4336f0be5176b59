/*
 * Reads the Android id through the application's content resolver and returns "" instead of null;
 * ApplicationFramework.onCreate must have run first.
 */
package sk.zalmezo.framework.helpers;

import android.provider.Settings;

import sk.zalmezo.framework.ApplicationFramework;

/**
 * Identifies this device to the server: the Android id, which stays the same across runs.
 */
public class Devicer
{
	public static String getDeviceUniqueId()
	{
		String id = Settings.Secure.getString(ApplicationFramework.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}
}
