/*
 * Checks and requests Android runtime permissions for an Activity. checkPermissions gathers the
 * permissions that are not yet granted and asks the system for them, using a RequestCode ordinal
 * as the request code. The checkX wrappers pass fixed permission sets to it, while the isX methods
 * only query and never prompt. On API levels below M, every method reports the permissions as
 * granted. checkGrantedResult turns the code and grant array from the permission callback back
 * into a RequestCode and one flag, so the codes sent out and the codes read back both rest on the
 * enum's ordinal order.
 */
package sk.zalmezo.framework.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionUtils
{
	/**
	 * The ordinals serve as request codes, with INITIAL as 0. checkGrantedResult maps a code back
	 * through values()[code], so reordering or inserting constants changes what every code means.
	 */
	public static enum RequestCode
	{
		INITIAL, SMS, CONTACT, LOCATION, STORAGE, READ_PHONE,

		UNKNOWN
	}

	/**
	 * Returns true when nothing is missing, when running below M, or when no permissions are
	 * passed. Returns false after asking for the missing ones. The user's answer arrives later
	 * through the activity's permission callback, so false means a request was started, not that
	 * it was refused.
	 */
	public static boolean checkPermissions(Activity context, int requestCode, String... permissions)
	{
		if (needCheckRuntimePermission() && permissions.length > 0)
		{
			ArrayList<String> permissionCheck = new ArrayList<String>();

			Logger.log("Start check " + permissions.length + " permission/s");

			for (String prm : permissions)
			{
				boolean check  = ContextCompat.checkSelfPermission(context, prm) == PackageManager.PERMISSION_GRANTED;

				Logger.log("Check " + prm + ": " + check);

				if (!check)
				{
					permissionCheck.add(prm);
				}
			}

			// Only the missing permissions are requested. For example, passing READ_SMS and
			// READ_CONTACTS while READ_SMS is already granted requests READ_CONTACTS alone.
			if (permissionCheck.size() > 0)
			{
				ActivityCompat.requestPermissions(context, permissionCheck.toArray(new String[permissionCheck.size()]), requestCode);

				Logger.log("Check permission/s: " + permissionCheck.toString() + ": " + false);
				return false;
			}
		}

		// Also reached when running below M or with an empty argument list, and both cases log and
		// return true.
		Logger.log("Check permission/s: " + Arrays.toString(permissions) + ": " + true);

		return true;
	}

	public static boolean checkAllMSMPermissions(Activity context)
	{
		// Both bundle methods use the INITIAL code, so the callback cannot tell which bundle
		// asked.
		return checkPermissions(context, RequestCode.INITIAL.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static boolean checkAllTMTPermissions(Activity context)
	{
		return checkPermissions(context, RequestCode.INITIAL.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static boolean checkReadPhoneStatePermission(Activity context)
	{
		return checkPermissions(context, RequestCode.READ_PHONE.ordinal(), Manifest.permission.READ_PHONE_STATE);
	}

	public static boolean checkReadSmsPermission(Activity context)
	{
		return checkPermissions(context, RequestCode.SMS.ordinal(), Manifest.permission.READ_SMS);
	}

	public static boolean checkContactPermission(Activity context)
	{
		// Asks for read and write together, matching isContanctPermissionGranted, which needs
		// both.
		return checkPermissions(context, RequestCode.CONTACT.ordinal(), Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
	}

	public static boolean checkLocationPermission(Activity context)
	{
		return checkPermissions(context, RequestCode.LOCATION.ordinal(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static boolean checkWriteStoragePermission(Activity context)
	{
		return checkPermissions(context, RequestCode.STORAGE.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Shares the STORAGE code with checkWriteStoragePermission, so a STORAGE result may answer
	 * either set.
	 */
	public static boolean checkStoragePermission(Activity context)
	{
		return checkPermissions(context, RequestCode.STORAGE.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/**
	 * Only queries the current state and logs it. It never shows a prompt, so it also works with a
	 * plain Context.
	 */
	public static boolean isReadSMSPermissionGranted(Context context)
	{
		if (!needCheckRuntimePermission())
		{
			Logger.log("Check isReadSmsPermission - NO NEED CHECK");
			return true;
		}

		boolean isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;

		Logger.log("Check isReadSmsPermission - " + isGranted);

		return isGranted;
	}

	public static boolean isContanctPermissionGranted(Context context)
	{
		if (!needCheckRuntimePermission())
		{
			return true;
		}

		// Reports true only if both the read and the write contact permissions are granted.
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isLocationPermissionGranted(Context context)
	{
		if (!needCheckRuntimePermission())
		{
			return true;
		}

		// Needs both fine and coarse location, so a grant of coarse alone gives false.
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isWriteStoragePermissionGranted(Context context)
	{
		if (!needCheckRuntimePermission())
		{
			return true;
		}

		return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isStoragePermissionGranted(Context context)
	{
		if (!needCheckRuntimePermission())
		{
			return true;
		}

		return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isReadPhoneStateGranted(Context context)
	{
		if (!needCheckRuntimePermission())
		{
			return true;
		}

		return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * An empty grantResults array counts as not granted. A requestCode outside the enum's ordinals
	 * throws ArrayIndexOutOfBoundsException. For example, 3 maps to LOCATION.
	 */
	public static GrantPermissionResult checkGrantedResult(int requestCode, int[] grantResults)
	{
		boolean granted = grantResults.length > 0;

		for (int grantResult : grantResults)
		{
			// The first entry that is not granted decides the result, and the loop stops there.
			if (grantResult != PackageManager.PERMISSION_GRANTED)
			{
				granted = false;
				break;
			}
		}

		return new GrantPermissionResult(RequestCode.values()[requestCode], granted);
	}

	/**
	 * M is API 23, the first level with runtime grants. Below it, permissions are granted at
	 * install time, so every check short-circuits to granted.
	 */
	private static boolean needCheckRuntimePermission()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
