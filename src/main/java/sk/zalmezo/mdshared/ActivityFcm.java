/*
 * Shows one automatic-alarm dialog at a time for events queued in
 * MyFirebaseMessagingService.fcmAutoAlarms. An intent with ACTION_SHOW_AUTO_ALARM and an id opens
 * the dialog, vibrates, plays a looping sound and starts a two-minute broadcast timer. The cancel
 * button, back, the timer and a cancel message sent through sendHandlerMessage all end in
 * cancelAlarm. That method drops the event, stops the sound and either launches the activity again
 * for the next queued event or, once the queue is empty, releases the held wake lock and
 * re-enables the keyguard. The static activity field marks the dialog on screen, and the static
 * handler sends messages to the most recently created instance.
 */
package sk.zalmezo.mdshared;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.fcm.FcmEvent;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.requester.ConnectorResolveAutoAlarm;

public class ActivityFcm extends Activity
{
    /**
     * Non-null while a dialog is on screen; onCreate and onNewIntent set it, and cancelAlarm
     * clears it.
     */
    public  static ActivityFcm activity;
    /**
     * Replaced in every onCreate; because it is anonymous, it calls processHandlerMessage on the
     * instance that created it.
     */
    private static Handler handler;
    /**
     * Static so the static notifyAutoAlarm can tell whether a sound is already playing, and so any
     * instance's cancelAlarm can stop it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The event this instance shows; null until processIntent accepts one.
     */
    private FcmEvent           event;
    private AlarmManager       alarmManagerCancel;
    private PendingIntent      pendingIntentCancel;

    public  static final String HANDLER_MESSAGE                = "HANDLERMESSAGE";
    public  static final String HANDLER_MESSAGE_PARAMETER_ACTION = "ACTION";
    public  static final int    ACTION_SHOW_AUTO_ALARM           = 1;
    public  static final int    ACTION_CANCEL_AUTO_ALARM         = 2;
    /**
     * Null until setCancelTimer registers it.
     */
    private BroadcastReceiver   brTimerCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        handler = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message msg)
            {
                // The bundle is built by sendHandlerMessage, which stores the HandlerMessage under
                // this key.
                HandlerMessage handlerMessage = (HandlerMessage)msg.getData().getSerializable(HANDLER_MESSAGE);

                processHandlerMessage(handlerMessage);

                super.handleMessage(msg);
            }
        };

        processIntent(getIntent());

        // Assigned after processIntent, whose "activity != null" check must see the previous
        // instance, not this one; an instance that closed itself there does not take its place.
        if(!isFinishing())
            activity = this;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        processIntent(intent);

        // Set whether or not the intent was shown; a repeat show intent arriving here while this
        // instance is on screen is ignored, because activity already equals this.
        activity = this;
    }

    private void processIntent(Intent intent)
    {
        if(intent == null)
            return;

        if(!intent.hasExtra(HANDLER_MESSAGE_PARAMETER_ACTION))
            return;

        // Showing autoalarm
        if(intent.getExtras().getInt(HANDLER_MESSAGE_PARAMETER_ACTION) == ACTION_SHOW_AUTO_ALARM)
        {
            final SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();

            final String id = intent.getExtras().getString("id");

            Logger.log("Showing autoalarm, id = " + id);

            // Returns null when the id was already removed, for example by an earlier cancel
            // message.
            final FcmEvent event = MyFirebaseMessagingService.fcmAutoAlarms.get(id);

            // Only one autoalarm dialog is shown at a time; while one is open, activity is
            // non-null and this intent is ignored. A new instance that shows nothing closes.
            if(!settingsApplication.notifyAutoAlarms.getValue() || activity != null || event == null)
            {
                // Compares with this so that a repeat intent delivered through onNewIntent to the
                // instance on screen does not close that instance; only a new instance that shows
                // nothing closes.
                if(activity != this)
                    finish();
                return;
            }

            // Remembered so that processHandlerMessage can match cancel messages against it and
            // cancelAlarm knows which id to remove.
            this.event = event;

            setContentView(R.layout.dialog_resolve_auto_alarm);

            ((TextView)findViewById(R.id.ecv)).setText(event.ecv);
            ((TextView)findViewById(R.id.text)).setText(event.msg);

            findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Starts ConnectorResolveAutoAlarm for this event, then closes the dialog;
                    // cancelAlarm still runs after finish and moves on to the next queued event.
                    new ConnectorResolveAutoAlarm(event).start();

                    finish();

                    cancelAlarm();
                }
            });

            notifyAutoAlarm();

            // The two-minute timer closes the dialog if nobody reacts.
            setCancelTimer();
        }

    }

    /**
     * Removes the named id from the queue in every case, but closes the dialog only when that id
     * is the one shown. Example: with a and b queued and a shown, a cancel for b only drops b,
     * while a cancel for a also closes the dialog and moves on.
     */
    public void processHandlerMessage(HandlerMessage handlerMessage)
    {
        // Canceling autoalarm
        if(((PropertyInt)handlerMessage.getProperty(HANDLER_MESSAGE_PARAMETER_ACTION)).getValue() ==
           ACTION_CANCEL_AUTO_ALARM)
        {
            // Get id
            final String id = ((PropertyText)handlerMessage.getProperty("id")).getValue();

            Logger.log("Canceling autoalarm, id = " + id);

            // Read before removal because the comparison below needs the stored event; an id that
            // is no longer queued gives null and leaves the dialog open.
            FcmEvent event = MyFirebaseMessagingService.fcmAutoAlarms.get(id);

            MyFirebaseMessagingService.fcmAutoAlarms.remove(id);

            // Current autoalarm to be canceled.
            if(event != null && this.event != null && event.id.equals(this.event.id))
            {
                finish();
                cancelAlarm();
            }
        }
    }

    /**
     * May be called from any thread, since the handler runs on the main looper. Before the first
     * onCreate, handler is null; the exception is printed and the message is lost.
     */
    public static void sendHandlerMessage(HandlerMessage handlerMessage)
    {
        try
        {
            Message msg = handler.obtainMessage();

            Bundle bundle = new Bundle();

            bundle.putSerializable(HANDLER_MESSAGE, handlerMessage);

            msg.setData(bundle);

            msg.sendToTarget();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current event and plays the next queued alarm, if any; the wake lock is released
     * and the keyguard re-enabled only once the queue is empty.
     */
    private void cancelAlarm()
    {
        // Cleared first so that the instance started below for the next event passes the activity
        // != null check in processIntent.
        activity = null;

        MyFirebaseMessagingService.fcmAutoAlarms.remove(event.id);

        // The player is only stopped, not discarded; since a stopped player is not playing,
        // notifyAutoAlarm will create a new one for the next event.
        if(mediaPlayer != null)
            mediaPlayer.stop();

        // Pustanie dalsieho
        if(MyFirebaseMessagingService.fcmAutoAlarms.entrySet().iterator().hasNext())
        {
            // Takes whichever entry the map's iterator returns first.
            final FcmEvent event = MyFirebaseMessagingService.fcmAutoAlarms.entrySet().iterator().next().getValue();

            Intent fullScreenIntent = new Intent(ApplicationMD.getApplication().getApplicationContext(), ActivityFcm.class);
            fullScreenIntent.setAction("notification_" + MyFirebaseMessagingService.NOTIFICATION_ID_EVENT);
            fullScreenIntent.putExtra(HANDLER_MESSAGE_PARAMETER_ACTION, ACTION_SHOW_AUTO_ALARM);
            fullScreenIntent.putExtra("id", event.id);
            // Required because the activity is started from the application context rather than
            // from an activity.
            fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ApplicationMD.getApplication().startActivity(fullScreenIntent);
        }
        else if(MyFirebaseMessagingService.wl.isHeld())
        {
            MyFirebaseMessagingService.wl.release();
            MyFirebaseMessagingService.kl.reenableKeyguard();
        }

        // Unregisters the timer receiver, so a later timer broadcast does not reach this instance.
        unSetAutoRefreshTimer();
    }

    public void onBackPressed()
    {
        // The superclass closes the activity, and cancelAlarm then clears the event and starts the
        // next one.
        super.onBackPressed();

        cancelAlarm();
    }

    /**
     * Static and uses the application context, so it needs no instance. Sound setting: "0" means
     * silent, "2" and "3" choose alarm2 and alarm3, and "4" uses the custom file path, where an
     * empty path means no sound. Any other value, such as "1", keeps alarm1.
     */
    public static void notifyAutoAlarm()
    {
        try
        {
            SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();

            if(settingsApplication.vibrateAutoAlarms.getValue())
            {
                Vibrator vibrator = (Vibrator)ApplicationMD.getApplication().getSystemService(VIBRATOR_SERVICE);
                // Vibrates for 500 ms.
                vibrator.vibrate(500);
            }

            Uri ringUri = Uri.parse("android.resource://" +
                                    ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm1);

            if(settingsApplication.soundAutoAlarms.getValue().equals("2"))
            {
                ringUri = Uri.parse(
                    "android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm2);
            }
            else if(settingsApplication.soundAutoAlarms.getValue().equals("3"))
            {
                ringUri = Uri.parse(
                    "android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm3);
            }
            else if(settingsApplication.soundAutoAlarms.getValue().equals("4"))
            {
                if(settingsApplication.soundAutoAlarmsCustom.getValue().equals(""))
                    ringUri = null;
                else
                    ringUri = Uri.fromFile(new File(settingsApplication.soundAutoAlarmsCustom.getValue()));
            }

            // If sound is not disabled, ringUri is not null (ringtone does not exists), and telephone is not busy :) ^_^
            if(!settingsApplication.soundAutoAlarms.getValue().equals("0") && ringUri != null &&
                ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_RINGING &&
                ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_OFFHOOK &&
                (mediaPlayer == null || !mediaPlayer.isPlaying()))
            {
                // Sound
                mediaPlayer = new MediaPlayer();
                // setDataSource and the blocking prepare throw on a missing or unreadable file;
                // the catch below then skips the sound, while any vibration has already happened.
                mediaPlayer.setDataSource(ApplicationMD.getApplication(), ringUri);
                // Loops until cancelAlarm stops it.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters any earlier receiver, then schedules a broadcast whose action is this class's
     * name for 1000*60*2 = 120000 ms of elapsed real time; the alarm wakes the device.
     */
    public void setCancelTimer()
    {
        unSetAutoRefreshTimer();

        Logger.log("Setting cancel alarm timer.");

        // Cancels the autoalarm when the timer fires
        brTimerCancel = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                Logger.log("Canceling auto alarm.");

                // Same steps as the cancel button, in the reverse order; both calls still run.
                cancelAlarm();

                finish();
            }
        };

        registerReceiver(brTimerCancel, new IntentFilter(getClass().getName()));

        Intent intent_timer_auto_refresh = new Intent(getClass().getName());
        // Same request code, intent and flags on each call, so a second call gets the same
        // PendingIntent, and set() replaces the earlier alarm.
        pendingIntentCancel = PendingIntent.getBroadcast(getApplicationContext(), 0, intent_timer_auto_refresh, 0);

        alarmManagerCancel = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManagerCancel.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                               SystemClock.elapsedRealtime() + (1000 * 60 * 2),
                               pendingIntentCancel);
    }

    public void unSetAutoRefreshTimer()
    {
        try
        {
            Logger.log("Unsetting cancel autoalarm timer.");

            // Throws when brTimerCancel is null or not registered, as on the first call from
            // setCancelTimer; the exception is printed and ignored.
            unregisterReceiver(brTimerCancel);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
