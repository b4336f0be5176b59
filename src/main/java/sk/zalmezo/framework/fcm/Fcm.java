/*
 * Checks Google Play Services and keeps the FCM registration id in the app's private
 * SharedPreferences. checkFcm needs ActivityFramework.getActivity() to return an activity; it
 * reads any stored id and, if one exists, posts a HandlerMessage with action 0.
 * storeRegistrationId writes the id with the app version code and posts the same message when
 * forced or when an id was already stored.
 */
package sk.zalmezo.framework.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

/**
 * Fcm client
 */
public class Fcm {

    /**
     * Request code given to the Play Services error dialog for the activity result of the user's
     * fix.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Last id read by checkFcm; empty when none was stored.
     */
    private static String regid;  // registration id
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";

    public static void checkFcm() {
        ActivityFramework activity = ActivityFramework.getActivity();
        // Check device for Play Services APK.
        if (checkPlayServices()) {
            regid = getRegistrationId(activity.getApplicationContext());
            // An empty id means no registration yet, so no message is posted.
            if (!regid.isEmpty()) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(0));
                Logger.log("FCM > Google play regid : " + regid);
            }
        } else {
            Logger.log("FCM > No valid Google Play Services APK found");
        }
    }

    private static SharedPreferences getFCMPreferences(Context context) {
        // The file is named after ActivityFramework's simple class name, so every caller shares
        // one preferences file.
        return context.getSharedPreferences(ActivityFramework.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        // A missing key gives "", which callers test with isEmpty.
        String registrationId = getFCMPreferences(context).getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.log("FCM > Registration not found");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find its own package becomes an unchecked exception, so
            // storeRegistrationId stops before writing anything.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(Context context, String regId, Boolean force) {
        // Read before the write so it holds the previous id; with force false the message is
        // posted only if an id already existed.
        String oldRegestryId = getRegistrationId(context);
        final SharedPreferences prefs = getFCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.log("FCM > Saving regId " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the id is saved before the message is posted.
        editor.commit();
        if (force || !oldRegestryId.isEmpty()) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(0));
        }
    }

    public static void storeRegistrationId(Context context, String regId) {
        storeRegistrationId(context, regId, true);
    }

    private static boolean checkPlayServices() {
        ActivityFramework activity = ActivityFramework.getActivity();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false; a user-recoverable one also shows the Play
        // Services dialog.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.log("FCM > This device is not supported");
            }
            return false;
        }
        return true;
    }

}
