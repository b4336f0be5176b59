/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): it
 * reports the services present, so the maps stand-in and the push registration are used.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode)
	{
		// Any nonzero code counts as recoverable here; the real check accepts only a few codes,
		// such as SERVICE_MISSING.
		return errorCode != ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Google Play services: " + errorCode);
		return dialog;
	}
}
