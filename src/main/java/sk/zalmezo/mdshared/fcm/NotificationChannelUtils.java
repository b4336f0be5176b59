/*
 * Builds Android notification channels and decides sound, vibration, light colour and quiet hours
 * for five notification types, reading the user's choices from ApplicationMD's
 * SettingsApplication. Each Type maps to a channel id made from the package name plus a suffix, to
 * a localised channel name and to a sound URI chosen by a setting code.
 * createAllNotificationChannels registers one channel per type on API 26 and later; the
 * single-channel builders construct NotificationChannel directly and need that level as well. The
 * other helpers read settings at call time, and shouldBeQuiet compares the current time with a
 * daily window.
 */
package sk.zalmezo.mdshared.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.Calendar;

import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsApplication;

public class NotificationChannelUtils {

    /**
     * Built once when the class is first loaded, so ApplicationMD.getApplication() must already
     * return the application by then.
     */
    private static String NOTIFICATION_CHANNEL_MESSAGE = ApplicationMD.getApplication().getPackageName() + ".message";
    private static String NOTIFICATION_CHANNEL_ALARM = ApplicationMD.getApplication().getPackageName() + ".alarm";
    private static String NOTIFICATION_CHANNEL_AUTOALARM = ApplicationMD.getApplication().getPackageName() + ".autoalarm";
    private static String NOTIFICATION_CHANNEL_NOTIFICATION = ApplicationMD.getApplication().getPackageName() + ".notification";
    private static String NOTIFICATION_CHANNEL_DND = ApplicationMD.getApplication().getPackageName() + ".dnd";

    public enum Type {
        MESSAGE,
        NOTIFICATION,
        ALARM,
        AUTOALARM,
        DND
    }

    /**
     * DND has no sound, and ALARM and AUTOALARM both take their file from the alarm settings.
     */
    public static Uri getUriSound(Type type) {
        switch (type){
            case MESSAGE:
                return getUriMessageSound();
            case ALARM:
            case AUTOALARM:
                return getUriAlarmSound();
            case NOTIFICATION:
                return getUriNotificationSound();
            case DND:
                return null;
            default:
                return getUriMessageSound();
        }
    }

    /**
     * Code "0" returns null at once; "2" and "3" pick the bundled message2 and message3 files; "4"
     * gives a file URI from the custom path, or null when that path is empty; any other code, "1"
     * included, falls back to message1.
     */
    private static Uri getUriMessageSound() {
        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        Uri uri = null;
        if(settings.soundMessages.getValue().equals("0")){
            return null;
        }
        Uri uriDefault = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.message1);
        if(settings.soundMessages.getValue().equals("2")){
            uri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.message2);
        }else if(settings.soundMessages.getValue().equals("3")){
            uri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.message3);
        }else if(settings.soundMessages.getValue().equals("4")){
            if(!settings.soundMessagesCustom.getValue().equals("")){
                uri = Uri.fromFile(new File(settings.soundMessagesCustom.getValue()));
            }
        }else{
            uri = uriDefault;
        }
        return uri;
    }

    /**
     * Same codes as the message sound, read from soundAlarms and soundAlarmsCustom, with alarm1 as
     * fallback.
     */
    private static Uri getUriAlarmSound() {
        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        Uri uri = null;
        if(settings.soundAlarms.getValue().equals("0")){
            return null;
        }
        Uri uriDefault = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm1);
        if(settings.soundAlarms.getValue().equals("2")){
            uri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm2);
        }else if(settings.soundAlarms.getValue().equals("3")){
            uri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm3);
        }else if(settings.soundAlarms.getValue().equals("4")){
            if(!settings.soundAlarmsCustom.getValue().equals("")){
                uri = Uri.fromFile(new File(settings.soundAlarmsCustom.getValue()));
            }
        }else{
            uri = uriDefault;
        }
        return uri;
    }

    /**
     * Same codes again, read from soundNotifications and soundNotificationsCustom, with warning1
     * as fallback.
     */
    private static Uri getUriNotificationSound() {
        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        Uri uri = null;
        if(settings.soundNotifications.getValue().equals("0")){
            return null;
        }
        Uri uriDefault = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.warning1);
        if(settings.soundNotifications.getValue().equals("2")){
            uri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.warning2);
        }else if(settings.soundNotifications.getValue().equals("3")){
            uri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.warning3);
        }else if(settings.soundNotifications.getValue().equals("4")){
            if(!settings.soundNotificationsCustom.getValue().equals("")){
                uri = Uri.fromFile(new File(settings.soundNotificationsCustom.getValue()));
            }
        }else{
            uri = uriDefault;
        }
        return uri;
    }

    /**
     * Driver mode gets the green colour resource and any other mode blue;
     * getColorLightNotification mirrors this with the platform Color constants.
     */
    public static int getColorNotification()
    {
        if(ApplicationMD.isModeDriver())
            return ApplicationMD.getApplication().getResources().getColor(R.color.green);
        else
            return ApplicationMD.getApplication().getResources().getColor(R.color.blue);
    }

    public static int getColorLightNotification()
    {
        if(ApplicationMD.isModeDriver())
            return Color.GREEN;
        else
            return Color.BLUE;
    }

    /**
     * AUTOALARM has its own vibrate setting; DND reaches the default branch and gets false.
     */
    public static boolean shouldVibrate(Type type) {
        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        switch (type){
            case MESSAGE:
                return settings.vibrateMessages.getValue();
            case ALARM:
                return settings.vibrateAlarms.getValue();
            case AUTOALARM:
                return settings.vibrateAutoAlarms.getValue();
            case NOTIFICATION:
                return settings.vibrateNotifications.getValue();
            default:
                return false;
        }
    }

    /**
     * Only code "0" counts as off. AUTOALARM is checked against soundAutoAlarms here, while
     * getUriSound takes its file from the alarm settings; DND returns false.
     */
    public static boolean shouldSound(Type type) {
        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        switch (type){
            case MESSAGE:
                return !settings.soundMessages.getValue().equals("0");
            case ALARM:
                return !settings.soundAlarms.getValue().equals("0");
            case AUTOALARM:
                return !settings.soundAutoAlarms.getValue().equals("0");
            case NOTIFICATION:
                return !settings.soundNotifications.getValue().equals("0");
            default:
                return false;
        }
    }

    /**
     * From API 26 this always returns true and the per-type settings are not read; below that each
     * type's notify setting decides, and DND gets true.
     */
    public static boolean isEnableNotification(Type type) {
        if(Build.VERSION.SDK_INT >= 26){
            return true;
        }else{
            SettingsApplication settings = ApplicationMD.getSettingsApplication();
            switch (type){
                case MESSAGE:
                    return settings.notifyMessages.getValue();
                case ALARM:
                    return settings.notifyAlarms.getValue();
                case AUTOALARM:
                    return settings.notifyAutoAlarms.getValue();
                case NOTIFICATION:
                    return settings.notifyNotifications.getValue();
                default:
                    return true;
            }
        }
    }

    /**
     * ALARM and any unlisted type share the ".alarm" id; getChannelName follows the same mapping,
     * so each id keeps its matching name.
     */
    private static String getChannelId(Type type){
        switch (type) {
            case MESSAGE:
                return NOTIFICATION_CHANNEL_MESSAGE;
            case AUTOALARM:
                return NOTIFICATION_CHANNEL_AUTOALARM;
            case NOTIFICATION:
                return NOTIFICATION_CHANNEL_NOTIFICATION;
            case DND:
                return NOTIFICATION_CHANNEL_DND;
            default:
                return NOTIFICATION_CHANNEL_ALARM;
        }
    }

    private static String getChannelName(final Context context, Type type){
        switch (type) {
            case MESSAGE:
                return context.getString(R.string.notification_channel_message);
            case AUTOALARM:
                return context.getString(R.string.notification_channel_autoalarm);
            case NOTIFICATION:
                return context.getString(R.string.notification_channel_notification);
            case DND:
                return context.getString(R.string.notification_channel_dnd);
            default:
                return context.getString(R.string.notification_channel_alarm);
        }
    }

    /**
     * Fetches the NotificationManager from the context and delegates to the overload below.
     */
    public static NotificationChannel createNotificationChannel(Context context, Type type) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return createNotificationChannel(context, notificationManager, type);
    }

    /**
     * DND gets low importance, no lights, vibration or sound, and a description; every other type
     * gets high importance, lights in the mode colour, vibration per shouldVibrate and, when
     * getUriSound returns a URI, that sound with alarm usage. With a null URI setSound is skipped,
     * so the channel keeps the platform's default sound.
     */
    public static NotificationChannel createNotificationChannel(Context context, final NotificationManager notificationManager, Type type) {
        NotificationChannel channel = null;
        int importance = type == NotificationChannelUtils.Type.DND ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
        channel = new NotificationChannel(getChannelId(type), getChannelName(context, type), importance);
        if(type == NotificationChannelUtils.Type.DND){
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.setDescription(context.getString(R.string.notification_channel_dnd_desc));
        }else{
            channel.enableLights(true);
            channel.setLightColor(getColorLightNotification());
            channel.enableVibration(shouldVibrate(type));
            final Uri uriSound = getUriSound(type);
            if(uriSound != null){
                channel.setSound(uriSound, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            }
        }
        // Android applies only the name, description and a lowered importance to an id that
        // already exists, so the sound, vibration and lights set above take effect only when the
        // id is first created.
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    /**
     * Returns null when no channel has that id, and also when the lookup throws, since any
     * exception is swallowed.
     */
    public static NotificationChannel findChannelByType(Context context, Type type) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {return notificationManager.getNotificationChannel(getChannelId(type));}catch (Exception e){}
        return null;
    }

    /**
     * True only while the quiet window is on and the current time lies between the From and To
     * times, wrapping past midnight when From is later than To.
     */
    public static boolean shouldBeQuiet(){
        SettingsApplication settings = ApplicationMD.getSettingsApplication();

        // Nothing is quiet unless the disabledNotifications switch is on.
        if(!settings.disabledNotifications.getValue()){
            return false;
        }else{
            // Both bounds must be above zero; a zero in either one returns false.
            if(settings.disabledNotificationsFrom.getValue() > 0 &&
                settings.disabledNotificationsTo.getValue() > 0){
                // prebrat aktualny cas
                Calendar now = Calendar.getInstance();
                Calendar cFrom = Calendar.getInstance();
                Calendar cTo = Calendar.getInstance();
                // Bounds are treated as milliseconds and cut to whole minutes, then hour and
                // minute are set on today's calendar while seconds and milliseconds stay those of
                // now. Example: 79,200,000 becomes 1320 minutes, so hour 22 and minute 0;
                // 21,600,000 gives 06:00.
                long mins = (settings.disabledNotificationsFrom.getValue() / 1000) / 60;
                cFrom.set(Calendar.MINUTE, (int)mins % 60);
                cFrom.set(Calendar.HOUR_OF_DAY, (int)(mins / 60) % 60);
                mins = (settings.disabledNotificationsTo.getValue() / 1000) / 60;
                cTo.set(Calendar.MINUTE, (int)mins % 60);
                cTo.set(Calendar.HOUR_OF_DAY, (int)(mins / 60) % 60);
                // When From is later than To the window wraps midnight and either bound may match:
                // with 22:00 to 06:00, 23:30 and 05:00 are quiet and 12:00 is not; with 08:00 to
                // 17:00 both bounds must hold.
                Logger.log("From : "+cFrom.getTimeInMillis());
                Logger.log("Now : "+now.getTimeInMillis());
                Logger.log("To : "+cTo.getTimeInMillis());
                // porovnat ci je datum od do v rozsahu aktualneho casu
                if(cFrom.getTimeInMillis() <= cTo.getTimeInMillis() ?
                    (cFrom.getTimeInMillis() <= now.getTimeInMillis() && now.getTimeInMillis() <= cTo.getTimeInMillis()) :
                    (cFrom.getTimeInMillis() <= now.getTimeInMillis() || now.getTimeInMillis() <= cTo.getTimeInMillis())){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
    }

    /**
     * Does nothing below API 26, where NotificationChannel does not exist; otherwise registers one
     * channel per Type through a single NotificationManager.
     */
    public static void createAllNotificationChannels(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(context, notificationManager, Type.MESSAGE);
            createNotificationChannel(context, notificationManager, Type.NOTIFICATION);
            createNotificationChannel(context, notificationManager, Type.ALARM);
            createNotificationChannel(context, notificationManager, Type.AUTOALARM);
            createNotificationChannel(context, notificationManager, Type.DND);
        }
    }

}
