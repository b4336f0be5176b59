/*
 * Application base that holds process-wide static state shared by the dispatcher and driver apps:
 * the current mode, settings objects created on first use, the last phone call state and the file
 * provider authority. onCreate fills in a default authority, creates notification channels and
 * settings groups, and registers a call-state listener. ActivityFcm reads that call state so it
 * plays no alarm sound while the phone is ringing or in a call.
 */
package sk.zalmezo.mdshared;

import android.content.Context;
import android.media.Ringtone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.mdshared.fcm.NotificationChannelUtils;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.helpers.SettingsGroups;
import sk.zalmezo.mdshared.helpers.SettingsLoginDispatcher;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;

public class ApplicationMD extends ApplicationFramework
{
    private static final int MODE_DISPATCHER = 1;
    private static final int MODE_DRIVER     = 2;

    /**
     * Dispatcher unless a setMode call changes it; the driver application and ActivityMDDriver
     * switch it to driver.
     */
    public static int             mode;
    public static SettingsGroups  settingsGroups;
    public static SettingsApplication     settingsApplication;
    public static SettingsLoginDriver     settingsLoginDriver;
    public static SettingsLoginDispatcher settingsLoginDispatcher;
    /**
     * Last state reported by the listener; before any report it is 0, which equals
     * TelephonyManager.CALL_STATE_IDLE.
     */
    public static int      telephoneState;
    public static Ringtone ringTone;

    public static String fileProviderAuthority;

    /**
     * The default mode holds from class load, so isModeDispatcher is true until something calls
     * setModeDriver.
     */
    static
    {
        mode = MODE_DISPATCHER;
    }

    public void onCreate()
    {
        super.onCreate();

        // The dispatcher app sets no authority of its own: it is the one the manifest declares
        // for this package.
        if (fileProviderAuthority == null) setFileProviderAuthority(getPackageName() + ".fileprovider");

        // Creating notification channels
        NotificationChannelUtils.createAllNotificationChannels(this);

        // Created on each application start; unlike the settings below, it is not created lazily.
        settingsGroups = new SettingsGroups();

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener callListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String darkhole)
            {
                // Only stores the state; callers read it when they need it.
                ApplicationMD.telephoneState = state;
            }
        };
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Created on the first call and the same object is returned afterwards.
     */
    public static SettingsApplication getSettingsApplication()
    {
        if(settingsApplication == null)
            settingsApplication = new SettingsApplication();

        return settingsApplication;
    }

    public static SettingsLoginDriver getSettingsLoginDriver()
    {
        if(settingsLoginDriver == null)
            settingsLoginDriver = new SettingsLoginDriver();

        return settingsLoginDriver;
    }

    public static SettingsLoginDispatcher getSettingsLoginDispatcher()
    {
        if(settingsLoginDispatcher == null)
            settingsLoginDispatcher = new SettingsLoginDispatcher();

        return settingsLoginDispatcher;
    }

    public static void setModeDispatcher()
    {
        ApplicationMD.mode = MODE_DISPATCHER;
    }

    public static void setModeDriver()
    {
        ApplicationMD.mode = MODE_DRIVER;
    }

    public static boolean isModeDispatcher()
    {
        return mode == MODE_DISPATCHER;
    }

    public static boolean isModeDriver()
    {
        return mode == MODE_DRIVER;
    }

    public static void setFileProviderAuthority(String fileProviderAuthority)
    {
        ApplicationMD.fileProviderAuthority = fileProviderAuthority;
    }

    public static String getFileProviderAuthority()
    {
        // Never returns null: an unset authority is returned as an empty string.
        return fileProviderAuthority == null ? "" : fileProviderAuthority;
    }
}
