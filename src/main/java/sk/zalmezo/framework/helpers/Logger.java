/*
 * Sends every message to the Android debug log under one fixed tag, so all output can be filtered
 * together.
 */
package sk.zalmezo.framework.helpers;

import android.util.Log;

/**
 * Debug log of the whole application; callable from any thread, a null message is logged as "null".
 */
public class Logger
{
	private static final String TAG = "MD";

	public static void log(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}
}
