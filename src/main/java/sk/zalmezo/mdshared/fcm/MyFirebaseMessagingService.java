/*
 * Turns incoming Firebase push payloads into UI refreshes, notifications and alerts. Payloads
 * carrying notificationType either reload groups or, in driver mode, reload transport data when a
 * matching transport screen is showing. Other payloads add or remove messages and events in static
 * insertion-ordered maps. Each change posts, re-posts or cancels one summary notification per
 * kind. When a new message belongs to the conversation already on screen, the code gives sound or
 * vibration and opens the activity instead. Unread counters on ScreenApplication and on loaded
 * vehicles are copied from the payload, and handler message 32 is sent. Auto-alarm events of type
 * "2" can also wake the screen and start ActivityFcm.
 */
package sk.zalmezo.mdshared.fcm;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.fcm.Fcm;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityFcm;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ActivityMDDispatcher;
import sk.zalmezo.mdshared.ActivityMDDriver;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.fcm.NotificationChannelUtils.Type;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Group;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorGroups;
import sk.zalmezo.mdshared.requester.ConnectorTransportMV;
import sk.zalmezo.mdshared.requester.ConnectorTransportsMV;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessages;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesVehicle;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportMV;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportsMV;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

/**
 * The Firebase library creates the service. Any state that must last beyond one message lives in
 * static fields, so every instance shares the same maps, locks and throttle time.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fixed id of the single event notification. showEventNotification posts under it, so each
     * post replaces the previous one, and eventResolved cancels it once no events remain. It is
     * also appended to intent actions as "notification_3".
     */
    public static int NOTIFICATION_ID_EVENT = 3;
    /**
     * Fixed id of the single message notification, used in the same way for posting, replacing and
     * cancelling. It gives the intent action "notification_2".
     */
    public static int NOTIFICATION_ID_TEXT = 2;

    /**
     * Pending messages keyed by message id. The default LinkedHashMap keeps insertion order, so
     * the last entry is the most recently added one; putting an id again keeps its first position.
     * The map's size is the count shown in the notification title.
     */
    public static LinkedHashMap<String, FcmMessage> fcmMessages = new LinkedHashMap<>();
    /**
     * Pending events keyed by event id, with the same ordering rule. Entries are removed by
     * eventResolved, and the size feeds the event title.
     */
    public static LinkedHashMap<String, FcmEvent> fcmEvents = new LinkedHashMap<>();
    /**
     * Events of type "2" only, added alongside fcmEvents. eventResolved looks a resolved id up
     * here to decide whether to signal ActivityFcm.
     */
    public static LinkedHashMap<String, FcmEvent> fcmAutoAlarms = new LinkedHashMap<>();

    /**
     * Wake lock taken when an auto-alarm brings up ActivityFcm. It is kept static so code beyond
     * this method can reach it after the service call ends.
     */
    public static PowerManager.WakeLock wl;
    /**
     * Keyguard lock disabled together with the wake lock, kept static for the same reason.
     */
    public static KeyguardManager.KeyguardLock kl;

    /**
     * Wall-clock time of the last feedback given by notifyMessage, or 0 if there was none yet. It
     * drives the 5-second throttle there.
     */
    private static long lastNotificationTime = 0;

    /**
     * Stores the refreshed FCM registration token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored through the application context rather than the service instance.
        Fcm.storeRegistrationId(this.getApplicationContext(), token);

        Log.d("FCM_SERVICE", "Token: " + token);
    }

    /**
     * Handles one push. The data payload is read from the intent extras of the message, and a null
     * or empty bundle is ignored. Payloads with notificationType are refresh commands; all others
     * carry messages, events, resolutions or read receipts.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Bundle bundle = remoteMessage.toIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            // Five cycles, each logging and then sleeping 5 ms, delay handling by about 25 ms in
            // total. An interrupt is printed and the loop goes on.
            int cyclesCount = 5;
            int sleepDuration = 5;

            for (int i = 0; i < cyclesCount; i++) {
                Logger.log("FCM : Pracujem... " + (i+1) + " / " + cyclesCount + " @ " + SystemClock.elapsedRealtime());

                try {
                    Thread.sleep(sleepDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String message = bundle.toString();
            Logger.log("FCM : Správa prijatá @ " + SystemClock.elapsedRealtime() + ", Extras : " + message+ ", Type: " + remoteMessage.getMessageType());

            // The presence of notificationType selects the refresh branch. In the else branch,
            // message_text, event_text, event_resolved and message_read are tested in that order,
            // so only the first branch whose condition holds runs.
            if (bundle.containsKey("notificationType")) {
                // getGroups is tested before the mode, so the group reload runs in either mode.
                // All other notification types are acted on only in driver mode.
                if (bundle.getString("methodName").equals("getGroups")) {
                    new ConnectorGroups(false).start();
                } else if (ApplicationMD.isModeDriver()) {
                    String notificationType = bundle.getString("notificationType");
                    if (notificationType.equals("transport_created")) {
                        // transport_created matters only on the transport list screen. There,
                        // handler message 64 is sent, even without a current vehicle, and the list
                        // for the current vehicle is reloaded when one exists.
                        Logger.log("Transport created");
                        if (Screen.isCurrentScreen(ScreenTransportsMV.class)) {
                            ActivityMD.sendHandlerMessage(new HandlerMessage(64));
                            if (Vehicle.getCurrentVehicle() != null) {
                                new ConnectorTransportsMV(Vehicle.getCurrentVehicle().id.getValue()).start();
                            }
                        }
                    } else if (notificationType.equals("transport_updated")) {
                        // On the list screen the list is reloaded. On the detail screen, the
                        // parameters JSON must name the shown transport under the key
                        // transport_updated: with {"transport_updated":"17"}, only a screen
                        // showing transport "17" reloads that one transport. Here message 64 is
                        // sent only when a current vehicle exists.
                        Logger.log("Transport updated");
                        if (Screen.isCurrentScreen(ScreenTransportsMV.class)) {
                            if (Vehicle.getCurrentVehicle() != null) {
                                ActivityMD.sendHandlerMessage(new HandlerMessage(64));
                                new ConnectorTransportsMV(Vehicle.getCurrentVehicle().id.getValue()).start();
                            }
                        } else if (Screen.isCurrentScreen(ScreenTransportMV.class)) {
                            if (Vehicle.getCurrentVehicle() != null) {
                                // A missing or malformed parameters string throws inside the try
                                // block. The exception is printed and no reload happens.
                                try {
                                    JSONObject parameters = new JSONObject(bundle.getString("parameters"));
                                    String id = parameters.getString("transport_updated");
                                    if (id.equals(((ScreenTransportMV) Screen.getCurrentScreen()).transport.id.getValue())) {
                                        ActivityMD.sendHandlerMessage(new HandlerMessage(64));
                                        new ConnectorTransportMV(((ScreenTransportMV) Screen.getCurrentScreen()).transport).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (notificationType.equals("transport_deleted")) {
                        // Deletion is handled on both transport screens. The list screen always
                        // updates, and the detail screen updates only when its transport id equals
                        // the value under transport_deleted. Either way the whole list is
                        // reloaded, not the single transport.
                        if (Screen.isCurrentScreen(ScreenTransportsMV.class) || Screen.isCurrentScreen(ScreenTransportMV.class)) {
                            Logger.log("Transport deleted");
                            boolean update = false;
                            if (Screen.isCurrentScreen(ScreenTransportsMV.class)) {
                                update = true;
                            } else if (Screen.isCurrentScreen(ScreenTransportMV.class)) {
                                try {
                                    JSONObject parameters = new JSONObject(bundle.getString("parameters"));
                                    String id = parameters.getString("transport_deleted");
                                    update = id.equals(((ScreenTransportMV) Screen.getCurrentScreen()).transport.id.getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // update stays false when the JSON parsing failed, so neither the
                            // handler message nor the reload is sent.
                            if (update && Vehicle.getCurrentVehicle() != null) {
                                ActivityMD.sendHandlerMessage(new HandlerMessage(64));
                                new ConnectorTransportsMV(Vehicle.getCurrentVehicle().id.getValue()).start();
                            }
                        }
                    } else if (notificationType.equals("ata_set")) {
                        // ata_set and atd_set work alike. Only a detail screen showing the
                        // transport id given under the key of the same name gets message 64 and a
                        // single-transport reload.
                        Logger.log("Transport ata set");
                        if (Screen.isCurrentScreen(ScreenTransportMV.class)) {
                            if (Vehicle.getCurrentVehicle() != null) {
                                try {
                                    JSONObject parameters = new JSONObject(bundle.getString("parameters"));
                                    String id = parameters.getString("ata_set");
                                    if (id.equals(((ScreenTransportMV) Screen.getCurrentScreen()).transport.id.getValue())) {
                                        ActivityMD.sendHandlerMessage(new HandlerMessage(64));
                                        new ConnectorTransportMV(((ScreenTransportMV) Screen.getCurrentScreen()).transport).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (notificationType.equals("atd_set")) {
                        Logger.log("Transport atd set");
                        if (Screen.isCurrentScreen(ScreenTransportMV.class)) {
                            if (Vehicle.getCurrentVehicle() != null) {
                                try {
                                    JSONObject parameters = new JSONObject(bundle.getString("parameters"));
                                    String id = parameters.getString("atd_set");
                                    if (id.equals(((ScreenTransportMV) Screen.getCurrentScreen()).transport.id.getValue())) {
                                        ActivityMD.sendHandlerMessage(new HandlerMessage(64));
                                        new ConnectorTransportMV(((ScreenTransportMV) Screen.getCurrentScreen()).transport).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                // A message is built only when the MESSAGE type is enabled. If it isn't, the
                // else-if chain goes on to test event_text and the later keys.
                if (bundle.containsKey("message_text") && NotificationChannelUtils.isEnableNotification(Type.MESSAGE)) {
                    // dispecerId is "0" when the payload has no dispecer_id key.
                    String dispecerId = "0";
                    if (bundle.containsKey("dispecer_id")) dispecerId = bundle.getString("dispecer_id");
                    FcmMessage msg = new FcmMessage();
                    msg.msg = bundle.getString("message_text");
                    msg.msgId = bundle.getString("message_id");
                    msg.ecv = bundle.getString("auto_ecv");
                    msg.autoId = bundle.getString("auto_id");
                    // Counts arrive as decimal strings. Integer.valueOf throws
                    // NumberFormatException when a count key is absent or not numeric, and that
                    // ends handling of this push.
                    msg.autoUnreadCount = Integer.valueOf(bundle.getString("auto_unread_count"));
                    msg.dispecerId = dispecerId;
                    msg.messagesUnreadCount = Integer.valueOf(bundle.getString("message_unread_count"));
                    messageReceived(msg);
                } else if (bundle.containsKey("event_text")) {
                    String type = bundle.getString("type");
                    // && binds tighter than ||, so the test reads: type "0" with NOTIFICATION
                    // enabled, or any other type with ALARM or AUTOALARM enabled. For example,
                    // type "1" passes when only AUTOALARM is enabled.
                    if (type.equals("0") && NotificationChannelUtils.isEnableNotification(Type.NOTIFICATION) || !type.equals("0") && (NotificationChannelUtils.isEnableNotification(Type.ALARM) || NotificationChannelUtils.isEnableNotification(Type.AUTOALARM))) {
                        FcmEvent event = new FcmEvent();
                        event.msg = bundle.getString("event_text");
                        event.id = bundle.getString("event_id");
                        event.type = bundle.getString("type");
                        event.ecv = bundle.getString("event_ecv");
                        event.autoId = bundle.getString("event_auto_id");
                        // Each total adds an alarm count and a notification count: "2" and "3"
                        // give 5.
                        event.autoEventsCount = Integer.valueOf(bundle.getString("vehicle_alarm_cnt")) + Integer.valueOf(bundle.getString("vehicle_notif_cnt"));
                        event.eventsCount = Integer.valueOf(bundle.getString("event_alarm_cnt")) + Integer.valueOf(bundle.getString("event_notif_cnt"));
                        eventReceived(event);
                    }
                } else if (bundle.containsKey("event_resolved")) {
                    // Resolutions and read receipts are applied without the enable checks used for
                    // new messages and events.
                    eventResolved(bundle.getString("event_resolved"), Integer.valueOf(bundle.getString("event_alarm_cnt")) + Integer.valueOf(bundle.getString("event_notif_cnt")), bundle.getString("event_auto_id"), Integer.valueOf(bundle.getString("vehicle_alarm_cnt")) + Integer.valueOf(bundle.getString("vehicle_notif_cnt")));
                } else if (bundle.containsKey("message_read")) {
                    messageRead(bundle.getString("message_read"), Integer.valueOf(bundle.getString("message_unread_count")), bundle.getString("auto_id"), Integer.valueOf(bundle.getString("auto_unread_count")));
                }
            }
        }
    }

    /**
     * Stores a new message, then either gives direct feedback and opens the activity, or posts the
     * summary notification. After that it updates the global and per-vehicle unread counts. In
     * dispatcher mode, a user without the communicator show privilege gets nothing, including the
     * count updates.
     */
    private void messageReceived(FcmMessage msg) {
        if (!User.hasPrivilege("communicator", "show") && ApplicationMD.isModeDispatcher()) return;
        // The message is stored before branching, so showMessageNotification already includes it
        // in the title count.
        fcmMessages.put(msg.msgId, msg);

        // The intent opens the activity for the current mode with ACTION 22 and the message id.
        // autoId or dispecerId is added only when a matching conversation screen is open.
        Intent messageIntent = new Intent(getApplicationContext(), getActivityClass());
        messageIntent.setAction("notification_" + NOTIFICATION_ID_TEXT);
        messageIntent.putExtra("ACTION", 22);
        messageIntent.putExtra("id", msg.msgId);
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // fromAutomat becomes true when an activity exists and the screen fits this message. That
        // means ScreenAllMessages, ScreenAllMessagesDriver, ScreenVehicleMessages or
        // ScreenAllMessagesVehicle for the same auto id, or ScreenAllMessagesDispatcher for the
        // same dispecer id.
        boolean fromAutomat = false;
        if (ActivityMD.getActivity() != null) {
            if (Screen.isCurrentScreen(ScreenAllMessages.class)) {
                fromAutomat = true;
            } else {
                if (Screen.isCurrentScreen(ScreenVehicleMessages.class)) {
                    if (Vehicle.getCurrentVehicle().id.getValue().equals(msg.autoId)) {
                        fromAutomat = true;
                        messageIntent.putExtra("autoId", msg.autoId);
                    }
                } else if (Screen.isCurrentScreen(ScreenAllMessagesDispatcher.class)) {
                    if (Messages.getCurrentEntity().id.getValue().equals(msg.dispecerId)) {
                        fromAutomat = true;
                        messageIntent.putExtra("dispecerId", msg.dispecerId);
                    }
                } else if (Screen.isCurrentScreen(ScreenAllMessagesVehicle.class)) {
                    if (Messages.getCurrentEntity().id.getValue().equals(msg.autoId)) {
                        fromAutomat = true;
                        messageIntent.putExtra("autoId", msg.autoId);
                    }
                } else if (Screen.isCurrentScreen(ScreenAllMessagesDriver.class)) {
                    fromAutomat = true;
                }
            }
        }

        if (fromAutomat) {
            if (!NotificationChannelUtils.shouldBeQuiet()) {
                // From Android 8 on, feedback follows the MESSAGE channel: it is created if
                // missing, and vibration and sound play only when its importance isn't NONE. Older
                // versions use notifyMessage, with its app settings and throttle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (NotificationChannelUtils.findChannelByType(getApplicationContext(), Type.MESSAGE) == null) {
                        NotificationChannelUtils.createNotificationChannel(getApplicationContext(), Type.MESSAGE);
                    }

                    NotificationChannel messageChannel = NotificationChannelUtils.findChannelByType(getApplicationContext(), Type.MESSAGE);
                    if (messageChannel != null) {
                        if (messageChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                            if (messageChannel.shouldVibrate()) vibrate();

                            if (messageChannel.getSound() != null) {
                                playSound(messageChannel.getSound());
                            }
                        }
                    }
                } else {
                    notifyMessage();
                }
            }
            // The activity is started even when shouldBeQuiet suppressed the feedback.
            startActivity(messageIntent);
        } else {
            // In dispatcher mode, a notification is posted only for vehicles that
            // Group.isSelectedVehicle accepts. Returning here also skips the count updates below.
            if (!Group.isSelectedVehicle(msg.autoId) && ApplicationMD.isModeDispatcher()) return;
            showMessageNotification(msg);
        }
        // The global count comes from the payload, not from the size of fcmMessages.
        ScreenApplication.messagesCount = msg.messagesUnreadCount;
        if (ActivityMD.getActivity() != null) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
        }

        // An auto id of "0" is skipped. Otherwise the count is set only on a vehicle already
        // present in Vehicle.getVehicles().
        if (!msg.autoId.equals("0")) {
            Vehicle vehicle = Vehicle.getVehicles().get(msg.autoId);
            if (vehicle != null) {
                vehicle.unreadMessages = msg.autoUnreadCount;
                ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
            }
        }
    }

    /**
     * Removes a read message, brings the summary notification in line with what remains, then
     * copies the unread counts from the payload. Unlike messageReceived, the privilege check
     * applies in both modes.
     */
    private void messageRead(String id, int messagesUnreadCount, String autoId, int autoUnreadCount) {
        if (!User.hasPrivilege("communicator", "show")) return;

        fcmMessages.remove(id);
        // With no pending messages the notification is cancelled. Otherwise the last entry in
        // insertion order is posted again under the same id, so the title count drops, say from 3
        // to 2. An unknown id removes nothing but still causes a re-post.
        if (fcmMessages.size() == 0) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID_TEXT);
        } else if (fcmMessages.size() > 0) {
            Map.Entry<String, FcmMessage> msg = (Map.Entry) (fcmMessages.entrySet().toArray())[fcmMessages.size()  - 1];
            showMessageNotification(msg.getValue());
        }

        ScreenApplication.messagesCount = messagesUnreadCount;
        if (ActivityMD.getActivity() != null) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
        }

        if (!autoId.equals("0")) {
            Vehicle vehicle = Vehicle.getVehicles().get(autoId);
            if (vehicle != null) {
                vehicle.unreadMessages = autoUnreadCount;
                ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
            }
        }
    }

    /**
     * Works like messageRead for events, without a privilege check. It also signals ActivityFcm
     * when the resolved event was stored as an auto-alarm.
     */
    private void eventResolved(String id, int eventsUnreadCount, String autoId, int autoUnreadCount) {
        fcmEvents.remove(id);
        if (fcmEvents.size() == 0) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID_EVENT);
        } else {
            // Same rule as for messages: the newest remaining event is shown again so the summary
            // reflects the remaining count, on the channel of its type as when it was received.
            Map.Entry<String, FcmEvent> event = (Map.Entry) (fcmEvents.entrySet().toArray())[fcmEvents.size()  - 1];
            showEventNotification(event.getValue(), event.getValue().type.equals("2") ? Type.AUTOALARM : event.getValue().type.equals("0") ? Type.NOTIFICATION : Type.ALARM);
        }

        ScreenApplication.eventsCount = eventsUnreadCount;
        if (ActivityMD.getActivity() != null) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
        }

        // ActivityFcm receives handler message 2 with the event id as a text property named "id".
        FcmEvent autoAlarm = fcmAutoAlarms.get(id);
        if (autoAlarm != null && autoAlarm.type.equals("2")) {
            HandlerMessage msg = new HandlerMessage(2);
            msg.setProperty(new PropertyText("id", autoAlarm.id));
            ActivityFcm.sendHandlerMessage(msg);
        }

        if (!autoId.equals("0")) {
            Vehicle vehicle = Vehicle.getVehicles().get(autoId);
            if (vehicle != null) {
                vehicle.unreadEvents = autoUnreadCount;
                ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
            }
        }
    }

    /**
     * Events for vehicles that Group.isSelectedVehicle rejects are dropped with no side effects.
     * Otherwise the event is stored, the summary notification is posted on the channel for its
     * type, counts are updated, and a type "2" event may bring up the full-screen alert.
     */
    private void eventReceived(FcmEvent event) {
        if (!Group.isSelectedVehicle(event.autoId)) return;
        fcmEvents.put(event.id, event);
        if (event.type.equals("2")) fcmAutoAlarms.put(event.id, event);

        Intent messageIntent = new Intent(getApplicationContext(), getActivityClass());
        messageIntent.setAction("notification_" + NOTIFICATION_ID_EVENT);
        messageIntent.putExtra("ACTION", 27);
        messageIntent.putExtra("id", event.id);
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Type mapping: "2" gives AUTOALARM, "0" gives NOTIFICATION, and any other value, such as
        // "1", gives ALARM.
        showEventNotification(event, event.type.equals("2") ? Type.AUTOALARM : event.type.equals("0") ? Type.NOTIFICATION : Type.ALARM);

        ScreenApplication.eventsCount = event.eventsCount;
        if (ActivityMD.getActivity() != null) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
        }

        if (!event.autoId.equals("0")) {
            Vehicle vehicle = Vehicle.getVehicles().get(event.autoId);
            if (vehicle != null) {
                vehicle.unreadEvents = event.autoEventsCount;
                ActivityFramework.sendHandlerMessage(new HandlerMessage(32));
            }
        }

        // The alert starts only when the notifyAutoAlarms setting is on and ActivityFcm.activity
        // is null. While it is set, a further auto-alarm only updates the notification.
        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        if (event.type.equals("2") && settings.notifyAutoAlarms.getValue()) {
            if (ActivityFcm.activity == null) {
                PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
                // SCREEN_BRIGHT_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on.
                // acquire() is called without a timeout, so the lock stays held until release is
                // called on wl.
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FirebaseLock");
                wl.acquire();

                KeyguardManager km = (KeyguardManager)getApplicationContext().getSystemService(KEYGUARD_SERVICE);
                kl = km.newKeyguardLock("TAG");
                // Dismissing the keyguard lets the alert activity appear over the lock screen
                // without the user unlocking first; ActivityFcm re-enables it with the wake lock's
                // release.
                kl.disableKeyguard();

                // The alert intent targets ActivityFcm with ACTION 1 and the event id, and reuses
                // the event notification's action string.
                Intent alertIntent = new Intent(getApplicationContext(), ActivityFcm.class);
                alertIntent.setAction("notification_" + NOTIFICATION_ID_EVENT);
                alertIntent.putExtra("ACTION", 1);
                alertIntent.putExtra("id", event.id);
                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);
            }
        }
    }

    /**
     * Feedback below Android 8 for a message whose conversation is open. Calls within 5 seconds of
     * the last one are dropped: with lastNotificationTime at 10000 ms, a call at 12000 returns
     * because 12000 < 15000, while one at 15000 proceeds. The time is stored only after the quiet
     * check, so a quiet call opens no new window. Exceptions are printed and swallowed.
     */
    private void notifyMessage() {
        try {
            if (lastNotificationTime != 0 && System.currentTimeMillis() < lastNotificationTime + 5000) return;

            if (NotificationChannelUtils.shouldBeQuiet()) return;
            lastNotificationTime = System.currentTimeMillis();

            SettingsApplication settingsApp = ApplicationMD.getSettingsApplication();
            if (settingsApp.vibrateMessages.getValue()) {
                vibrate();
            }

            Uri uriToSound = NotificationChannelUtils.getUriSound(Type.MESSAGE);
            // A soundMessages value of "0" turns the sound off, and so does a null sound URI.
            if (!settingsApp.soundMessages.getValue().equals("0") && uriToSound != null) {
                playSound(uriToSound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while the phone is ringing or off-hook, according to ApplicationMD.telephoneState.
     * The new Ringtone replaces whatever ApplicationMD.ringTone held before.
     */
    private void playSound(Uri uriSound) {
        if (ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_RINGING && ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_OFFHOOK) {
            ApplicationMD.ringTone = RingtoneManager.getRingtone(ApplicationMD.getApplication().getApplicationContext(), uriSound);
            ApplicationMD.ringTone.play();
        }
    }

    /**
     * One fixed 500 ms pulse, using the application's vibrator service.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) ApplicationMD.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    /**
     * Posts or replaces the single message notification. With 3 entries in dispatcher mode the
     * title reads "MD Nové správy : 3"; with one entry it reads "MD Nová správa". The content is
     * prefixed with msg.ecv and " : " only when ecv is non-null.
     */
    private void showMessageNotification(FcmMessage msg) {
        String title = getApplicationShortName() + (fcmMessages.size() > 1 ? "Nové správy : " + fcmMessages.size() :"Nová správa");
        String content = (msg.ecv == null ? "" : msg.ecv + " : ") + msg.msg;

        Intent messageIntent = new Intent(getApplicationContext(), getActivityClass());
        messageIntent.setAction("notification_" + NOTIFICATION_ID_TEXT);
        messageIntent.putExtra("ACTION", 22);
        messageIntent.putExtra("id", msg.msgId);
        messageIntent.putExtra("autoId", msg.autoId);
        messageIntent.putExtra("dispecerId", msg.dispecerId);
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_small_notify)
                .setTicker(getApplicationShortName() + " - Nová správa")
                .setLargeIcon(BitmapFactory.decodeResource(ApplicationMD.getApplication().getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setColor(NotificationChannelUtils.getColorNotification())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setContentText(content);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8 and later, sound, vibration and lights come from the channel, and the DND
        // type is used while shouldBeQuiet is true. Below 8 they are set on the builder: low
        // priority when quiet, otherwise optional sound and vibration, lights and high priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelUtils.createNotificationChannel(getApplicationContext(), notificationManager, NotificationChannelUtils.shouldBeQuiet() ? Type.DND : Type.MESSAGE);
            notificationBuilder.setChannelId(channel.getId());
        } else {
            if (NotificationChannelUtils.shouldBeQuiet()) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            } else {
                if (NotificationChannelUtils.shouldSound(Type.MESSAGE)) notificationBuilder.setSound(NotificationChannelUtils.getUriSound(Type.MESSAGE));
                if (NotificationChannelUtils.shouldVibrate(Type.MESSAGE)) notificationBuilder.setVibrate(new long[]{500, 500, 500, 500});
                notificationBuilder.setLights(NotificationChannelUtils.getColorLightNotification(), 3000, 3000);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent with the same
        // action gets the new extras. Tapping therefore opens the latest posted message.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        notificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID_TEXT, notificationBuilder.build());
    }

    /**
     * Builds the event notification the same way as the message notification, posted under
     * NOTIFICATION_ID_EVENT. channelType picks the channel on Android 8 and later, or the sound
     * and vibration settings below. The content always starts with event.ecv and " : ".
     */
    private void showEventNotification(FcmEvent event, Type channelType) {
        Logger.log("Showing event notification");
        String title = getApplicationShortName() + (fcmEvents.size() > 1 ? " Nové udalosti : " + fcmEvents.size() : "Nová udalosť");
        String content = event.ecv + " : " + event.msg;

        Intent alertIntent = new Intent(getApplicationContext(), getActivityClass());
        alertIntent.setAction("notification_" + NOTIFICATION_ID_EVENT);
        alertIntent.putExtra("ACTION", 27);
        alertIntent.putExtra("id", event.id);
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setTicker(getApplicationShortName() + " - Nová udalosť")
                .setSmallIcon(R.drawable.ic_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(ApplicationMD.getApplication().getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setColor(NotificationChannelUtils.getColorNotification())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setContentText(content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelUtils.createNotificationChannel(getApplicationContext(), notificationManager, NotificationChannelUtils.shouldBeQuiet() ? Type.DND : channelType);
            notificationBuilder.setChannelId(channel.getId());
        } else {
            // Below Android 8, a quiet state leaves the builder's default priority, whereas
            // messages are set to low priority.
            if (!NotificationChannelUtils.shouldBeQuiet()) {
                if (NotificationChannelUtils.shouldSound(channelType)) notificationBuilder.setSound(NotificationChannelUtils.getUriSound(channelType));
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                if (NotificationChannelUtils.shouldVibrate(channelType)) notificationBuilder.setVibrate(new long[]{500, 500, 500, 500});
                notificationBuilder.setLights(NotificationChannelUtils.getColorLightNotification(), 3000, 3000);
            }
        }

        notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        notificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID_EVENT, notificationBuilder.build());
    }

    /**
     * Dispatcher mode opens ActivityMDDispatcher, otherwise ActivityMDDriver. Every tap intent
     * built here uses this.
     */
    private Class<?> getActivityClass() {
        return  ApplicationMD.isModeDispatcher() ? ActivityMDDispatcher.class : ActivityMDDriver.class;
    }

    /**
     * Title and ticker prefix for the current mode, ending in a space.
     */
    private String getApplicationShortName() {
        return  ApplicationMD.isModeDispatcher() ? "MD " : "MDD ";
    }
}
