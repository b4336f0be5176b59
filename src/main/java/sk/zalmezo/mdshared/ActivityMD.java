/*
 * Runs the app as one activity on top of ActivityFramework. It picks the dispatcher or driver
 * login screen as the start screen, applies the stored language, and sends every outside event to
 * the screens. Notification intents go through processIntent. Results from background connector
 * threads arrive as HandlerMessage objects, and their integer ACTION picks a case in
 * processHandlerMessage, which mostly redraws the matching screen when it is current. Screens
 * share state through static containers such as Vehicle, Messages and Events, whose paging is
 * reset before each fresh load. The activity also builds the drawer menu, runs a 60-second refresh
 * alarm from onResume to onStop, and rebuilds the screen after configuration changes.
 */
package sk.zalmezo.mdshared;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.arrayadapters.MenuItemArrayAdapter;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.containers.MenuItem;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.GrantPermissionResult;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.helpers.RuntimePermissionUtils;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.helpers.SettingsLoginDispatcher;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.New;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.UserAlarmsSettings;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAllEvents;
import sk.zalmezo.mdshared.requester.ConnectorEvent;
import sk.zalmezo.mdshared.requester.ConnectorLogBook;
import sk.zalmezo.mdshared.requester.ConnectorLogout;
import sk.zalmezo.mdshared.requester.ConnectorTransports;
import sk.zalmezo.mdshared.requester.ConnectorUserAlarmSettings;
import sk.zalmezo.mdshared.requester.ConnectorVehicles;
import sk.zalmezo.mdshared.requester.RequesterMD;
import sk.zalmezo.mdshared.threads.GuideGetter;
import sk.zalmezo.mdshared.ui.components.MessageSender;
import sk.zalmezo.mdshared.ui.components.Transports;
import sk.zalmezo.mdshared.ui.dialogs.DialogAbout;
import sk.zalmezo.mdshared.ui.dialogs.DialogBadLogin;
import sk.zalmezo.mdshared.ui.dialogs.DialogChooseVehicle;
import sk.zalmezo.mdshared.ui.dialogs.DialogCreatePin;
import sk.zalmezo.mdshared.ui.dialogs.DialogGroups;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogRequestError;
import sk.zalmezo.mdshared.ui.dialogs.DialogTransport;
import sk.zalmezo.mdshared.ui.dialogs.DialogUnpairDevice;
import sk.zalmezo.mdshared.ui.screens.ScreenAllEvents;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessages;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesVehicle;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenBlockingFull;
import sk.zalmezo.mdshared.ui.screens.ScreenBlockingTime;
import sk.zalmezo.mdshared.ui.screens.ScreenDayDrives;
import sk.zalmezo.mdshared.ui.screens.ScreenDrive;
import sk.zalmezo.mdshared.ui.screens.ScreenDriveInfo;
import sk.zalmezo.mdshared.ui.screens.ScreenEvent;
import sk.zalmezo.mdshared.ui.screens.ScreenExpense;
import sk.zalmezo.mdshared.ui.screens.ScreenExpenses;
import sk.zalmezo.mdshared.ui.screens.ScreenFeedback;
import sk.zalmezo.mdshared.ui.screens.ScreenLogBook;
import sk.zalmezo.mdshared.ui.screens.ScreenLoggingIn;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenLoginDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenMap;
import sk.zalmezo.mdshared.ui.screens.ScreenNews;
import sk.zalmezo.mdshared.ui.screens.ScreenRoute;
import sk.zalmezo.mdshared.ui.screens.ScreenSettings;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportMV;
import sk.zalmezo.mdshared.ui.screens.ScreenTransports;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportsMV;
import sk.zalmezo.mdshared.ui.screens.ScreenUserAutoAlarmSettings;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleEvents;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicles;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyCardIn;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyExpenses;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyFuel;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyLoad;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyMaintenance;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyOther;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyRest;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyTrailer;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyUnload;
import sk.zalmezo.mt.screens.surveys.ScreenSurveyWaiting;

/**
 * Both routing methods key on the ACTION codes declared below: processIntent reads them from
 * intent extras and processHandlerMessage reads them from HandlerMessage properties. The static
 * screenWidth and ATTACHMENTS are read by other classes, while the auto refresh fields are private
 * to this instance.
 */
public class ActivityMD
extends ActivityFramework
{
	/**
	 * Action codes run from 1 to 66 with no gaps. Senders put one of them under the key "ACTION",
	 * and each code has at most one case in the switches below, so a new code needs a value not
	 * used here. A code with no case reaches the default branch and does nothing.
	 */
	public static final int ACTION_REQUEST_ERROR = 1;
	public  static final int ACTION_BAD_LOGIN = 2;
	public  static final int ACTION_BLOCKING_FULL = 3;
	public  static final int ACTION_BLOCKING_TIME = 4;
	public  static final int ACTION_VEHICLES_LOADED = 5;
	public  static final int ACTION_LOCATIONS_LOADED = 6;
	public  static final int ACTION_NEWS_LOADED = 7;
	public static final int ACTION_FEEDBACK_SENT = 8;
	public static final int ACTION_DRIVE_NOTE_SET = 9;
	public static final int ACTION_LOGBOOK_LOADED = 10;
	public static final int ACTION_DRIVE_LOADED = 11;
	public static final int ACTION_DAY_DRIVES_LOADED = 12;
	public static final int ACTION_EXPENSES_LOADED = 13;
	public static final int ACTION_EXPENSE_SET = 14;
	public static final int ACTION_ALL_MESSAGES_LOADED = 15;
	public static final int ACTION_VEHICLE_MESSAGES_LOADED = 16;
	public static final int ACTION_ALL_MESSAGES_DRIVERS_LOADED = 17;
	public static final int ACTION_ALL_MESSAGES_VEHICLES_LOADED = 18;
	public static final int ACTION_ALL_MESSAGES_DISPATCHERS_LOADED = 19;
	public static final int ACTION_MESSAGE_SENT = 20;
	public static final int ACTION_ATTACHMENT_RECEIVED = 21;
	public static final int ACTION_SHOW_MESSAGES = 22;
	public static final int ACTION_ALL_EVENTS_LOADED = 23;
	public static final int ACTION_EVENT_LOCATIONS_LOADED = 24;
	public static final int ACTION_EVENT_RESOLVED = 25;
	public static final int ACTION_ALARM_RESOLUTIONS_LOADED = 26;
	public static final int ACTION_SHOW_EVENTS = 27;
	public static final int ACTION_EVENT_LOADED = 28;
	public static final int ACTION_IMMOBILIZER_ON = 29;
	public static final int ACTION_IMMOBILIZER_OFF = 30;
	public static final int ACTION_LOGGED_TO_VEHICLE = 31;
	public static final int ACTION_NOTIFICATION_RECEIVED = 32;
	public static final int ACTION_USER_AUTOALARM_SETTINGS_LOADED = 33;
	public static final int ACTION_USER_AUTOALARM_ON = 34;
	public static final int ACTION_USER_AUTOALARM_OFF = 35;
	public static final int ACTION_USER_AUTOALARM_PLAN = 36;
	public static final int ACTION_ALL_EVENTS_RESOLVED = 37;
	public static final int ACTION_DEVICE_PAIRED = 38;
	public static final int ACTION_VEHICLES_TO_LOGIN_LOADED = 39;
	public static final int ACTION_MESSAGE_READ = 40;
	public static final int ACTION_VEHICLES_FOR_EVENTS_LOADED = 41;
	public static final int ACTION_DRIVING_SCHOOL_DRIVER_LOADED = 42;
	public static final int ACTION_NO_COURSE = 43;
	public static final int ACTION_DRIVING_SCHOOL_INSTRUCTOR_LOADED = 44;
	public static final int ACTION_DRIVING_SCHOOL_INSTRUCTOR_COURSE_LOADED = 45;
	public static final int ACTION_NO_STUDENTS = 46;
	public static final int ACTION_DRIVING_SCHOOL_INSTRUCTOR_STUDENTS_LOADED = 47;
	public static final int ACTION_DRIVING_SCHOOL_INSTRUCTOR_ROOM_LOADED = 48;
	public static final int ACTION_DRIVING_SCHOOL_INSTRUCTOR_VEHICLE_LOADED = 49;
	public static final int ACTION_VEHICLE_LESSON_NOTE_SET = 50;
	public static final int ACTION_GROUPS_LOADED = 51;
	public static final int ACTION_DRIVE_STATS_LOADED = 52;
	public static final int ACTION_USER_AUTOALARM_SETTINGS_LOADED_INFORMATIONAL = 53;
	public static final int ACTION_LAST_FUEL_LOADED = 54;
	public static final int ACTION_GUIDE_DOWNLOADED = 55;
	public static final int ACTION_EXPENSE_DELETED = 56;
	public static final int ACTION_EXPENSE_APPROVED = 57;
	public static final int ACTION_TRANSPORTS_LOADED = 58;
	public static final int ACTION_TRANSPORT_LOADED = 59;
	public static final int ACTION_TRANSPORTS_MV_LOADED = 60;
	public static final int ACTION_TRANSPORT_MV_LOADED = 61;
	public static final int ACTION_DESTINATION_CHECKED = 62;
	public static final int ACTION_DESTINATION_CMR_ENTERED = 63;
	public static final int ACTION_START_REFRESHING = 64;
	public static final int ACTION_MESSAGE_UNREAD = 65;
	public static final int ACTION_PRIVATE_DRIVE_STATE = 66;
	
	/**
	 * Property keys for the blocking screens. The full block reads count and sum, and the timed
	 * block also reads BLOCKING_TIME, so a sender must set all the keys its action reads.
	 */
	public static final String HANDLER_MESSAGE_PARAMETER_INVOICE_COUNT = "INVOICE_COUNT";
	public static final String HANDLER_MESSAGE_PARAMETER_INVOICE_SUM = "INVOICE_SUM";
	public static final String HANDLER_MESSAGE_PARAMETER_BLOCKING_TIME = "BLOCKING_TIME";

	/**
	 * Subfolder md of the public Downloads directory, fixed when the class loads. Received
	 * attachments and the guide PDF are resolved against it. The folder is created only after the
	 * storage and phone state permissions are granted, either at once in onCreate or later in
	 * onRequestPermissionsResult.
	 */
	public static final File ATTACHMENTS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/md");
	
	/**
	 * Width of the default display in pixels, filled in onCreate. It stays 0 for any code that
	 * reads it before the first activity is created.
	 */
	public static float screenWidth = 0;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) 
    {
		// The start screen and the language are set before super.onCreate, so both are in place
		// when the framework's creation code runs. If neither mode is active, the start screen
		// class is not changed here.
		if (ApplicationMD.isModeDispatcher()) setStartScreenClass(ScreenLoginDispatcher.class);
		else if (ApplicationMD.isModeDriver()) setStartScreenClass(ScreenLoginDriver.class);
		
		SettingsApplication settingsApplication;
		settingsApplication = ApplicationMD.getSettingsApplication();
		setLanguage(settingsApplication.language.getValue());

		super.onCreate(savedInstanceState);
		
		// Handles the launching intent. When a notification tap starts the activity, this can
		// replace the login start screen with a message or event screen.
		processIntent(this.getIntent());
		
        // Zisti, ci je mozne zapisovat na externe uloziste.
        if( RuntimePermissionUtils.checkPermissions(this, RuntimePermissionUtils.RequestCode.INITIAL.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE) ) {
            // Runs only when both permissions are already held. Otherwise checkPermissions is
            // expected to request them under the INITIAL request code, and the folder is made in
            // onRequestPermissionsResult instead.
            ATTACHMENTS.mkdirs();
        }

        // Sirka obrazovky.
	    screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Stiahne, ak je mozne, navod.
		new GuideGetter().start();
    }
        
    /**
     * Set in onStop and cleared in onResume. A return from the background therefore triggers one
     * reload of vehicles, plus the log book if it is shown, instead of a reload on every resume.
     */
    private boolean needRefresh = false;
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
		// Rearmed on every resume. setAutoRefreshTimer first drops the receiver registered by the
		// previous call, so resumes do not stack receivers.
		setAutoRefreshTimer();

    	// onStop always resets the start screen to a login screen in dispatcher and driver mode.
    	// Because of that, this check fails only in a mode that is neither, and then needRefresh
    	// stays true.
    	if (needRefresh && (getStartScreenClass() == ScreenLoginDispatcher.class || getStartScreenClass() == ScreenLoginDriver.class))
	    {
    		needRefresh = false;
	    	// Zobrazime progress dialog
    		startRefreshing();
	    	// Vehicles are always reloaded after a return. The log book is reloaded only when it
	    	// is the visible screen.
	    	new ConnectorVehicles(false, 1).start();
		    if (Screen.isCurrentScreen(ScreenLogBook.class))
		    {
		    	Vehicle vehicle;
		    	vehicle = Vehicle.getCurrentVehicle();
		    	if (vehicle != null)
		    	{
					// Paging is reset so the reload asks for the first page. The start offset goes
					// to 0 and the finished flag is cleared, so further pages can be fetched
					// again. getCount supplies the page size for the request.
					vehicle.drives.clearDrives();
					vehicle.drives.setLastDriveDay(null);
					vehicle.drives.setStart(0);
					vehicle.drives.setFinished(false);
					
		    		new ConnectorLogBook(vehicle.id.getValue(), vehicle.drives.getStart(), vehicle.drives.getCount()).start();
		    	}
		    }
	    }
    }
    
	/**
	 * Stops the refresh alarm while the activity is not visible and marks it for a reload on
	 * resume. The start screen goes back to the login screen for the mode, so a recreated UI opens
	 * at login.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();

		unSetAutoRefreshTimer();

	    needRefresh = true;
	    
	    if (ApplicationMD.isModeDispatcher()) setStartScreenClass(ScreenLoginDispatcher.class);
	    else if (ApplicationMD.isModeDriver())  setStartScreenClass(ScreenLoginDriver.class);
	}
	
	/**
	 * Logout
	 */
    @Override	
    protected void onDestroy() 
    {
    	// Clears the shared in-memory lists after the framework's teardown, so a new instance does
    	// not show the previous user's data.
    	super.onDestroy();
    	
    	logout();
    }
	
	/**
	 * Called when an existing instance receives a new intent, for example from a notification tap.
	 * The language is applied again before the intent is handled, because the handling may build
	 * and show screens.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
	    Logger.log("New intent...");

	    SettingsApplication settingsApplication;

	    super.onNewIntent(intent);
	    
		settingsApplication = ApplicationMD.getSettingsApplication();
		setLanguage(settingsApplication.language.getValue());

	    processIntent(intent);
	}
	
	/**
	 * Acts only on intents that carry the extra "ACTION" with ACTION_SHOW_MESSAGES or
	 * ACTION_SHOW_EVENTS. A null intent, an intent without the extra, and any other code are
	 * ignored.
	 */
	private void processIntent(Intent intent)
	{
	    Logger.log("Processing intent...");

		int action;
		String autoId;
		String dispecerId;
		Vehicle vehicle;
		Entity entity;
		
		if (intent == null) return;
		
		// Ak je intent odoslany zo systemoveho oznamenia
		if (intent.hasExtra("ACTION"))
		{
			action = intent.getExtras().getInt("ACTION");
			switch (action)
			{
				// The branches are tried in order: a dispatcher id other than "0" in dispatcher
				// mode opens the dispatcher chat. Failing that, an open vehicle chat in dispatcher
				// mode is reopened for autoId. Then a known vehicle in dispatcher mode opens that
				// vehicle's messages. Then any other dispatcher case opens all messages. Driver
				// mode opens the driver chat. Example: dispecerId "0" with ScreenVehicles shown
				// and a known autoId lands in the third branch.
				case ACTION_SHOW_MESSAGES:
					// Pending notification messages are dropped because the user is now taken to
					// the messages.
					MyFirebaseMessagingService.fcmMessages.clear();
					autoId = intent.getExtras().getString("autoId");
					dispecerId = intent.getExtras().getString("dispecerId");
					// Looked up by the id from the notification. If the vehicle list holds no
					// entry for it, the vehicle-specific branch is skipped.
					vehicle = Vehicle.getVehicles().get(autoId);

					// SPravy prichadzajuce k dispecerovi
					if (dispecerId != null && !dispecerId.equals("0") && ApplicationMD.isModeDispatcher())
					{
						// The chat partner is built from the notification's dispatcher id with an
						// empty name. The name is filled in from the cached dispatchers when
						// ACTION_ALL_MESSAGES_DISPATCHERS_LOADED arrives.
						entity = new Entity();
						entity.id.setValue(dispecerId);
						entity.name.setValue("");
						entity.code.setValue("2");
						Messages.setCurrentEntity(entity);
						// Vycistime spravy spolocne pre vsetkych dispecerov a vozidla.
						Messages.allMessages.getMessages().clear();
						Messages.allMessages.setStart(0);
						Messages.allMessages.setFinished(false);
						// Vycistime spravy spolocne pre dispecerov.
						Messages.allMessagesDispatchers.getMessages().clear();
						Messages.allMessagesDispatchers.setStart(0);
						Messages.allMessagesDispatchers.setFinished(false);
						// A null activity means the UI is not built yet. The screen is then only
						// set as the start screen and is shown once the activity starts. Either
						// way the screen loads the emptied messages itself when it shows.
						if (getActivity() == null) {
                            setStartScreenClass(ScreenAllMessagesDispatcher.class);
                        }
						else 
						{
							// The screen is shown first. The content is then replaced by a waiting
							// message and the progress indicator, which stay until the loaded
							// messages trigger a redraw.
							Screen.showScreen(ScreenAllMessagesDispatcher.class);
							this.setContent(new Message(this.getActivity().getString(R.string.please_wait_data_loading)));
							startRefreshing();
						}
					}
					// Spravy od vodica k dispecerovi
					else if (Screen.isCurrentScreen(ScreenAllMessagesVehicle.class) && ApplicationMD.isModeDispatcher()) 
					{
						// The same pattern as the dispatcher branch, but keyed by the vehicle id
						// from the notification. This branch is reached only when a vehicle chat
						// is already on screen.
						entity = new Entity();
						entity.id.setValue(autoId);
						entity.name.setValue("");
						entity.code.setValue("0");
						Messages.setCurrentEntity(entity);
						// Vycistime spravy spolocne pre vsetkych dispecerov a vozidla.
						Messages.allMessages.getMessages().clear();
						Messages.allMessages.setStart(0);
						Messages.allMessages.setFinished(false);
						// Vycistime spravy spolocne pre vozidla.
						Messages.allMessagesVehicles.getMessages().clear();
						Messages.allMessagesVehicles.setStart(0);
						Messages.allMessagesVehicles.setFinished(false);
						if (getActivity() == null) {
                            setStartScreenClass(ScreenAllMessagesVehicle.class);
                        }
						else 
						{
							Screen.showScreen(ScreenAllMessagesVehicle.class);
							this.setContent(new Message(this.getActivity().getString(R.string.please_wait_data_loading)));
							startRefreshing();
						}
					}
					else if (vehicle != null && ApplicationMD.isModeDispatcher())
					{
						// Selects the vehicle and empties its cached messages, so
						// ScreenVehicleMessages does not show stale entries before reloading.
						Vehicle.setSelectedVehicle(vehicle);
						Vehicle.getSelectedVehicle().messages.getMessages().clear();
						if (getActivity() == null) {
                            setStartScreenClass(ScreenVehicleMessages.class);
                        }
						else {
                            Screen.showScreen(ScreenVehicleMessages.class);
                        }
					}
					else if (ApplicationMD.isModeDispatcher())
					{
						Messages.allMessages.getMessages().clear();
						Messages.allMessages.setStart(0);
						Messages.allMessages.setFinished(false);
						if (getActivity() == null) {
                            setStartScreenClass(ScreenAllMessages.class);
                        }
						else {
                            Screen.showScreen(ScreenAllMessages.class);
                        }
					}
					else
					{
						// Driver mode: the shared driver message list is emptied and its paging
						// reset before the driver chat is opened.
						Messages.allMessagesDrivers.getMessages().clear();
						Messages.allMessagesDrivers.setStart(0);
						Messages.allMessagesDrivers.setFinished(false);
						if (getActivity() == null) {
                            setStartScreenClass(ScreenAllMessagesDriver.class);
                        }
						else {
                            // Shown through a new instance created with the no-argument
                            // constructor, not through Screen.showScreen as in the other branches.
                            new ScreenAllMessagesDriver().show();
                        }
					}
					break;
				// With exactly one pending event, that event is fetched by id and opened directly
				// when ACTION_EVENT_LOADED arrives. With none or several, eventId stays "" and the
				// all-events list is opened. Example: three pending events lead to
				// ScreenAllEvents.
				case ACTION_SHOW_EVENTS:
					Logger.log("Dostal som notifikáciu od GcmIntentService");
					String eventId;
					eventId = "";
					// Ak je v zozname prave jeden novy event updatneme ho. 
					if (MyFirebaseMessagingService.fcmEvents.size() == 1)
					{
						// The id is read before the map is cleared on the next step, because
						// clearing would lose it.
						eventId = MyFirebaseMessagingService.fcmEvents.entrySet().iterator().next().getValue().id;
					}
					// Vycistime prijate udalosti z notifikacii. 
					MyFirebaseMessagingService.fcmEvents.clear();
					// Vycistime zoznam udalosti.
					Events.allEvents.getEventsList().clear();
					// This branch tests currentActivity, unlike the message branches, which call
					// getActivity().
					if (eventId.equals(""))
					{
						if (currentActivity == null) {
                            Logger.log("Process intent : Setting start screen");
                            setStartScreenClass(ScreenAllEvents.class);
                        }
						else 
						{
							Logger.log("Process intent : Showing screen");
							Screen.showScreen(ScreenAllEvents.class);
						}
					}
					else
					{
						// The event screen is not shown here. It opens when the connector reports
						// ACTION_EVENT_LOADED, which reads the event from the list that was just
						// emptied above.
						new ConnectorEvent(eventId).start();
					}
					break;
			}

		}
	}
	
	/**
	 * Entry point for results that background connectors post. currentActivity is set to this
	 * instance before the framework's handling and the switch below. Most cases act only when the
	 * matching screen is current, so a result that arrives after the user has left that screen
	 * causes no redraw.
	 */
	@Override
	public void processHandlerMessage(final HandlerMessage handlerMessage)
	{
	    int action;
	    Vehicle vehicle;
	    Logger.log("processHandlerMessage : Nastavujem aktivitu");
	    currentActivity = this;

	    super.processHandlerMessage(handlerMessage);

	    action = ((PropertyInt)handlerMessage.getProperty("ACTION")).getValue();
	    switch (action)
	    {
	    	case ACTION_ALARM_RESOLUTIONS_LOADED:
				// Nacitali sme riesenia alarmu.
				if (Screen.isCurrentScreen(ScreenEvent.class)) ((ScreenEvent) Screen.getCurrentScreen()).draw();
				break;
	    	case ACTION_ALL_EVENTS_LOADED:
			    // Nacital som udalosti pre dispecera.
				if (Screen.isCurrentScreen(ScreenAllEvents.class)) 
				{
					// A start offset of 0 means the first page was loaded, so the saved scroll
					// position is reset and the list opens at the top. For later pages the
					// position is kept, and the user stays where they scrolled.
					if (Events.allEvents.getStart() == 0) Events.allEvents.lastScrollPosition = 0;
					((ScreenAllEvents) Screen.getCurrentScreen()).draw();
				}
			    // Nacital som udalosti pre vodica.
				else if (Screen.isCurrentScreen(ScreenVehicleEvents.class))
				{
					// The per-vehicle list uses the current vehicle's own event container and
					// scroll position, not Events.allEvents.
					vehicle = Vehicle.getCurrentVehicle();
					if (vehicle.events.getStart() == 0) vehicle.events.lastScrollPosition = 0;
					((ScreenVehicleEvents) Screen.getCurrentScreen()).draw();
				}
				break;
	    	case ACTION_IMMOBILIZER_OFF:
				// Skryjeme progress dialog
	    		stopRefreshing();
				// Reports the immobilizer outcome after the progress indicator is hidden.
				new DialogMessage(this.getString(R.string.immobilizer_off)).show();
				break;
	    	case ACTION_IMMOBILIZER_ON:
				// Skryjeme progress dialog
	    		stopRefreshing();
				new DialogMessage(this.getString(R.string.immobilizer_on)).show();
				break;
	    	// Updates the single download row that Message.imageDownload points to. The row must
	    	// still exist when the attachment arrives.
	    	case ACTION_ATTACHMENT_RECEIVED:
    			// Make progressBar invisible
    			sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentProgressBar).setVisibility(View.GONE);

    			File file;
    			File fileAttachments;
    			String path;
    			
    			fileAttachments = ATTACHMENTS;
    			// The path from the message is relative to ATTACHMENTS.
    			path = ((PropertyText) handlerMessage.getProperty("path")).getValue();
    			file = new File(fileAttachments, path);
    			
    			String filename;
    			// The extension is the text after the last dot, lower-cased. Example: "Report.PDF"
    			// gives "pdf" and takes the link branch, while "photo.JPG" gives "jpg" and is
    			// shown inline. A path without a dot yields the whole lower-cased path, which is
    			// handled as a non-image.
    			filename = file.getAbsolutePath().toLowerCase(Locale.getDefault());
    			filename = filename.substring(filename.lastIndexOf(".") + 1);
    			
    			if (!filename.equals("gif") && !filename.equals("jpg") && !filename.equals("jpeg") && !filename.equals("png")  && !filename.equals("bmp"))
    			{
           			// For non-images the link is shown and the file is opened at once through
           			// Message.showAttachment.
           			sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentLink).setVisibility(View.VISIBLE);
    				sk.zalmezo.mdshared.items.Message.showAttachment(file.getAbsolutePath());
    			}
    			else
    			{
           			sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentLink).setVisibility(View.GONE);
    				// A failure while decoding or showing the bitmap is only printed. The image
    				// view then keeps its earlier state, and the link stays hidden.
    				try
    				{
    					((ImageView) sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentImage)).setImageBitmap(Helper.getBitmap(file.getAbsolutePath()));
    					// The absolute path is stored as the view tag, and a click reopens the
    					// file.
    					sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentImage).setTag(file.getAbsolutePath());
    					sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentImage).setVisibility(View.VISIBLE);
    					// Copied into a final local so the anonymous click listener can capture
    					// it.
    					final String finalPath = file.getAbsolutePath();
    					sk.zalmezo.mdshared.items.Message.imageDownload.findViewById(R.id.attachmentImage).setOnClickListener(new View.OnClickListener()
    					{
							@Override
							public void onClick(View v) 
							{
								sk.zalmezo.mdshared.items.Message.showAttachment(finalPath);
							}
    					});
    				}
    				catch (Exception ex)
    				{
    					ex.printStackTrace();
    				}
    			}
				break;
		    case ACTION_MESSAGE_SENT:
		    	// Only records the action through ApplicationMD.trackAction. No screen changes.
		    	ApplicationMD.trackAction("COMMUNICATION", "MESSAGE SENT");
		    	break;
		    // Finds the list of whichever message screen is current, out of five kinds.
		    // invalidateViews redraws the visible rows from the adapter without a reload, so a
		    // changed read state shows at once. On any other screen nothing happens.
		    case ACTION_MESSAGE_READ:
		    {
				ListView listViewMessages;
		    	
				listViewMessages = null;
				// Rozne aktivity
				if (Screen.isCurrentScreen(ScreenAllMessages.class))
				{
					listViewMessages = ((ScreenAllMessages) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenAllMessagesDispatcher.class))
				{
					listViewMessages = ((ScreenAllMessagesDispatcher) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenAllMessagesDriver.class))
				{
					listViewMessages = ((ScreenAllMessagesDriver) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenAllMessagesVehicle.class))
				{
					listViewMessages = ((ScreenAllMessagesVehicle) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenVehicleMessages.class))
				{
					listViewMessages = ((ScreenVehicleMessages) Screen.getCurrentScreen()).currentListView;
				}
		    	if (listViewMessages != null)
		    	{
		    		Logger.log("Refreshing messages");
		    		listViewMessages.invalidateViews();
		    	}
	    		break;
		    }
	    	case ACTION_USER_AUTOALARM_ON:
				// Skryjeme progress dialog
	    		stopRefreshing();
				new DialogMessage(this.getString(R.string.autoalarm_on)).show();
				break;
	    	case ACTION_USER_AUTOALARM_OFF:
				// Skryjeme progress dialog
	    		stopRefreshing();
				new DialogMessage(this.getString(R.string.autoalarm_off)).show();
				break;
	    	case ACTION_USER_AUTOALARM_PLAN:
				// Skryjeme progress dialog
	    		stopRefreshing();
				new DialogMessage(this.getString(R.string.autoalarm_plan)).show();
				break;
	    	case ACTION_USER_AUTOALARM_SETTINGS_LOADED:
				new ScreenUserAutoAlarmSettings().show();
				break;
	    	case ACTION_NEWS_LOADED:
	    		// Naplnili sme novinky.
	    		if (Screen.isCurrentScreen(ScreenNews.class)) ((ScreenNews) Screen.getCurrentScreen()).draw();
				break;
	    	// A failed request during login returns to the login form for the mode. On the
	    	// feedback form the form is redrawn. In every case the progress indicator is hidden
	    	// and DialogRequestError is shown.
	    	case ACTION_REQUEST_ERROR:
	    		// Ak spracovavame vysledok prihlasenia zastavime dialog.
	    		if (Screen.isCurrentScreen(ScreenLoggingIn.class))
	    		{
	    			if (ApplicationMD.isModeDispatcher()) new ScreenLoginDispatcher(false).show();
	    			else if (ApplicationMD.isModeDriver()) new ScreenLoginDriver().show();
	    		}
	    		// Formular pre posielanie dojmov.
	    		else if (Screen.isCurrentScreen(ScreenFeedback.class)) 
	    		{
	    			((ScreenFeedback) Screen.getCurrentScreen()).draw();
	    		}
	    		stopRefreshing();
	    		// Zobrazime dialog.
				Dialog.showDialog(DialogRequestError.class);
	    		break;
	    	// In driver mode the pairing flag and PIN are cleared and saved, so the driver must
	    	// pair the device again. In dispatcher mode the login screen is shown only if an
	    	// activity exists. The progress indicator is hidden and DialogBadLogin is shown either
	    	// way.
	    	case ACTION_BAD_LOGIN:
	    		// Ak spracovavame vysledok prihlasenia zastavime dialog.
	    		if (ApplicationMD.isModeDispatcher())
	    		{
	    			if (this.getActivity() != null) new ScreenLoginDispatcher(false).show();
	    		}
	    		else if (ApplicationMD.isModeDriver())
	    		{
	    			SettingsLoginDriver settingsLoginDriver = ApplicationMD.getSettingsLoginDriver();
	    			settingsLoginDriver.paired.setValue(false);
	    			settingsLoginDriver.userPin.setValue("");
	    			settingsLoginDriver.save();
	    			new ScreenLoginDriver().show();
	    		}
	    		stopRefreshing();
	    		// Zobrazime dialog.
				Dialog.showDialog(DialogBadLogin.class);
	    		break;
	    	case ACTION_BLOCKING_FULL:
	    		// Both values must be present with these property types, because the casts assume
	    		// them.
	    		int invoiceCount = ((PropertyInt) handlerMessage.getProperty(HANDLER_MESSAGE_PARAMETER_INVOICE_COUNT)).getValue();
	    		double invoiceSum = ((PropertyDouble) handlerMessage.getProperty(HANDLER_MESSAGE_PARAMETER_INVOICE_SUM)).getValue();
	    		new ScreenBlockingFull(invoiceCount, invoiceSum).show();
	    		break;
	    	case ACTION_BLOCKING_TIME:
	    		// invoiceCount and invoiceSum are the variables declared in the previous case.
	    		// Cases of one switch share a scope, so they are only reassigned here.
	    		invoiceCount = ((PropertyInt) handlerMessage.getProperty(HANDLER_MESSAGE_PARAMETER_INVOICE_COUNT)).getValue();
	    		invoiceSum = ((PropertyDouble) handlerMessage.getProperty(HANDLER_MESSAGE_PARAMETER_INVOICE_SUM)).getValue();
	    		int blockingTime = ((PropertyInt) handlerMessage.getProperty(HANDLER_MESSAGE_PARAMETER_BLOCKING_TIME)).getValue();
	    		new ScreenBlockingTime(invoiceCount, invoiceSum, blockingTime).show();
	    		break;
	    	// A load that finishes during login moves on to the vehicle list. On the list or the
	    	// map, the screen is redrawn instead.
	    	case ACTION_VEHICLES_LOADED:
	    		stopRefreshing();
	    		// Nacitali sme vozidla. Prebratie parametrov.
	    		if (Screen.isCurrentScreen(ScreenLoggingIn.class))
	    		{
	    			Screen.showScreen(ScreenVehicles.class);
	    		}
	    		else if (Screen.isCurrentScreen(ScreenVehicles.class)) 
	    		{
	    			((ScreenVehicles) Screen.getCurrentScreen()).draw();
	    		}
	    		else if (Screen.isCurrentScreen(ScreenMap.class)) 
	    		{
	    			((ScreenMap) Screen.getCurrentScreen()).draw();
	    		}
	    		
	    		// Nacitame udaje o alarmovych nastaveniach prihlaseneho uzivatela.
	    		new ConnectorUserAlarmSettings(3).start();
	    		// Every vehicle load, including the 60-second auto refresh, is followed by a
	    		// reload of the user's alarm settings.
	    		break;
	    	// The vehicle list only refreshes its rows here, while the map is redrawn in full.
	    	case ACTION_LOCATIONS_LOADED:
	    		// Obnovime zoznam vozidiel alebo mapu, ak je ukazana
	    		if (Screen.isCurrentScreen(ScreenVehicles.class)) 
	    		{
	    			((ScreenVehicles) Screen.getCurrentScreen()).refreshList();
	    		}
	    		else if (Screen.isCurrentScreen(ScreenMap.class)) 
	    		{
					((ScreenMap) Screen.getCurrentScreen()).draw();
	    		}
	    		break;
	    	case ACTION_EVENT_LOCATIONS_LOADED:
	    		// Obnovime zoznam udalosti, ak je ukazany
	    		if (Screen.isCurrentScreen(ScreenAllEvents.class)) 
	    		{
	    			((ScreenAllEvents) Screen.getCurrentScreen()).refreshList();
	    		}
	    		else if (Screen.isCurrentScreen(ScreenVehicleEvents.class)) 
	    		{
	    			((ScreenVehicleEvents) Screen.getCurrentScreen()).refreshList();
	    		}
	    		break;
	    	// Only screens other than the two event lists are redrawn, so a resolved event shows
	    	// its new state. A null current screen is skipped.
	    	case ACTION_EVENT_RESOLVED:
		    	if (Screen.getCurrentScreen() != null)
		    	{
			    	// Prekreslime obrazovku, ak nie je zobrazeny zoznam udalosti.
		    		if (!Screen.isCurrentScreen(ScreenAllEvents.class) && !Screen.isCurrentScreen(ScreenVehicleEvents.class))
		    		{
		    			Screen.getCurrentScreen().draw();
		    		}
		    	}
		    	break;
	    	// The list that is shown is emptied and reloaded from offset 0, filtered by the event
	    	// type and resolved flag from the settings. An empty vehicle id asks for all events,
	    	// and the vehicle list passes its own id.
	    	case ACTION_ALL_EVENTS_RESOLVED:
	    		if (Screen.isCurrentScreen(ScreenAllEvents.class)) 
	    		{
	    			startRefreshing();
	    			Events.allEvents.clearEvents();
	    			Events.allEvents.setStart(0);
	    			Events.allEvents.setFinished(false);
	    			SettingsApplication settingsApplication;
	    			settingsApplication = ApplicationMD.getSettingsApplication();
	    			new ConnectorAllEvents("", settingsApplication.eventType.getValue(), settingsApplication.resolvedEvents.getValue(), Events.allEvents.getStart(), Events.allEvents.getCount()).start();
	    		}
	    		else if (Screen.isCurrentScreen(ScreenVehicleEvents.class)) 
	    		{
	    			startRefreshing();
	    			vehicle = Vehicle.getCurrentVehicle();
	    			vehicle.events.clearEvents();
	    			vehicle.events.setStart(0);
	    			vehicle.events.setFinished(false);
	    			SettingsApplication settingsApplication;
	    			settingsApplication = ApplicationMD.getSettingsApplication();
	    			new ConnectorAllEvents(vehicle.id.getValue(), settingsApplication.eventType.getValue(), settingsApplication.resolvedEvents.getValue(), vehicle.events.getStart(), vehicle.events.getCount()).start();
	    		}
	    		break;
	    	case ACTION_USER_AUTOALARM_SETTINGS_LOADED_INFORMATIONAL:
	    		if (ApplicationMD.isModeDriver() && Vehicle.linkAutoAlarm != null && UserAlarmsSettings.settings != null)
	    		{
		        	// The auto alarm link shows "zap" for status 1 and "vyp" for status 0. This
		        	// runs only in driver mode, and only when the link and the loaded settings
		        	// both exist.
		        	if (UserAlarmsSettings.settings.getStatus() == 1)
		        	{
		        		Vehicle.linkAutoAlarm.setText("zap");
		        	}
		        	else if (UserAlarmsSettings.settings.getStatus() == 0)
		        	{
		        		Vehicle.linkAutoAlarm.setText("vyp");
		        	}
		        	else if (UserAlarmsSettings.settings.getStatus() == 2)
		        	{
		        		// Text planu sa do odkazu nenastavuje.
		        		String autoAlarmText;
		        		if (UserAlarmsSettings.settings.getSettingsType() == 0)
		        		{
		        			if (UserAlarmsSettings.settings.getAlarmDays().get(1).getStart2() == -1)
		        			{
					    		autoAlarmText = "zap " + "pon - ned " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(1).getStart1()) + " - " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(1).getEnd1());
		        			}
		        			else
		        			{
					    		autoAlarmText = "vyp " + "pon - ned " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(1).getEnd1()) + " - " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(1).getStart2());
		        			}
		        		}
		        		else if (UserAlarmsSettings.settings.getSettingsType() == 1)
		        		{
		        			if (UserAlarmsSettings.settings.getAlarmDays().get(0).getStart2() == -1)
		        			{
						    	autoAlarmText = "zap " + "pon - pia " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(0).getStart1()) + " - " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(0).getEnd1());
		        			}
		        			else
		        			{
						    	autoAlarmText = "vyp " + "pon - pia " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(0).getEnd1()) + " - " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(0).getStart2());
		        			}
		        		}
		        		else if (UserAlarmsSettings.settings.getSettingsType() == 2)
		        		{
		        			if (UserAlarmsSettings.settings.getAlarmDays().get(1).getStart2() == -1)
		        			{
		        				autoAlarmText = "zap " + "víkend " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(5).getStart1()) + " - " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(5).getEnd1());
		        			}
		        			else
		        			{
		        				autoAlarmText = "vyp " + "víkend " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(5).getEnd1()) + " - " + Helper.getSecondsAsText(UserAlarmsSettings.settings.getAlarmDays().get(5).getStart2());
		        			}
		        		}
		        	}
	    		}
	    		break;
	    	case ACTION_DEVICE_PAIRED:
				// After pairing, the driver is asked to create a PIN.
				new DialogCreatePin().show();
				break;
	    	case ACTION_VEHICLES_TO_LOGIN_LOADED:
	    		stopRefreshing();
				// Hides the progress indicator and lets the driver pick a vehicle from the list
				// just loaded.
				new DialogChooseVehicle().show();
				break;
		    case ACTION_VEHICLES_FOR_EVENTS_LOADED:
	    		stopRefreshing();
			    if (Screen.isCurrentScreen(ScreenAllEvents.class)) 
			    {
			    	((ScreenAllEvents) Screen.getCurrentScreen()).show();
			    }
		    	break;
	    	case ACTION_FEEDBACK_SENT:
	    		// Lets the feedback form react to the sent feedback. Nothing happens if the user
	    		// has left the form.
	    		if (Screen.isCurrentScreen(ScreenFeedback.class)) ((ScreenFeedback) Screen.getCurrentScreen()).feedbackSent();
				break;
	    	case ACTION_DRIVE_NOTE_SET:
	    		// Logs the event and records it through trackAction. No screen is redrawn.
	    		Logger.log("Drive note set.");
	    		ApplicationMD.trackAction("COMMUNICATION", "DRIVE NOTE SET");
				break;
	    	case ACTION_VEHICLE_LESSON_NOTE_SET:
				// Skryjeme progress dialog
	    		stopRefreshing();
				// Hides the progress indicator and confirms with a fixed message that the lesson
				// note was saved.
				new DialogMessage("Poznámka k hodine bola zaznamenaná...").show();
				break;
	    	// The drawer is rebuilt because createNavigator adds the guide item only when the
	    	// guide file exists. Without this the item would not appear until the next rebuild.
	    	case ACTION_GUIDE_DOWNLOADED:
	    		ActivityMD activity;
	    		activity = (ActivityMD) getActivity();
	    		activity.createNavigator();
	    		break;
	    	case ACTION_LOGBOOK_LOADED:
	    		// Naplnili sme zoznam jazd.
	    		if (Screen.isCurrentScreen(ScreenLogBook.class)) ((ScreenLogBook) Screen.getCurrentScreen()).draw();
	    		break;
	    	case ACTION_TRANSPORT_LOADED:
	    	{
	    		stopRefreshing();
	    		// Both ids come from the message and are passed to the transport dialog.
	    		String vehicleId = ((PropertyText) handlerMessage.getProperty("vehicleId")).getValue();
	    		String transportId = ((PropertyText) handlerMessage.getProperty("transportId")).getValue();
	    		new DialogTransport(vehicleId, transportId).show();
	    		break;
	    	}
	    	case ACTION_TRANSPORT_MV_LOADED:
	    		stopRefreshing();
	    		// Three actions, transport loaded, destination checked and CMR entered, all end
	    		// the same way: the progress indicator is hidden and the multi-vehicle transport
	    		// screen is redrawn if it is shown.
	    		if (Screen.isCurrentScreen(ScreenTransportMV.class)) ((ScreenTransportMV) Screen.getCurrentScreen()).draw();
	    		break;
	    	case ACTION_DESTINATION_CHECKED:
	    		stopRefreshing();
	    		if (Screen.isCurrentScreen(ScreenTransportMV.class)) ((ScreenTransportMV) Screen.getCurrentScreen()).draw();
	    		break;
	    	case ACTION_DESTINATION_CMR_ENTERED:
	    		stopRefreshing();
	    		if (Screen.isCurrentScreen(ScreenTransportMV.class)) ((ScreenTransportMV) Screen.getCurrentScreen()).draw();
	    		break;
	    	case ACTION_TRANSPORTS_LOADED:
	    		stopRefreshing();
	    		// Redraws the transport list only when it is on screen.
	    		if (Screen.isCurrentScreen(ScreenTransports.class)) ((ScreenTransports) Screen.getCurrentScreen()).draw();
	    		break;
	    	case ACTION_TRANSPORTS_MV_LOADED:
	    		stopRefreshing();
	    		// A new ScreenTransportsMV is shown, not redrawn. This covers both the first
	    		// arrival from the vehicle list and a reload from the transports screen itself.
	    		if (Screen.isCurrentScreen(ScreenVehicles.class) || Screen.isCurrentScreen(ScreenTransportsMV.class)) new ScreenTransportsMV().show();
	    		break;
	    	case ACTION_DRIVE_LOADED:
	    		// Nacitali sme jazdu. Prebratie parametrov.
	    		if (Screen.isCurrentScreen(ScreenDrive.class)) ((ScreenDrive) Screen.getCurrentScreen()).draw();
				break;
	    	case ACTION_DRIVE_STATS_LOADED:
				// Skryjeme progress dialog
	    		stopRefreshing();
	    		// Opens the drive info for Drive.currentDrive, which is expected to be set before
	    		// the stats request.
	    		new ScreenDriveInfo(Drive.currentDrive).show();
				break;
	    	case ACTION_PRIVATE_DRIVE_STATE:
	    		if (Vehicle.linkPrivateDrive != null)
		    	{
	    			// The label offers the mode to switch to. During a private drive it reads as
	    			// the business drive entry, and otherwise as the private drive entry.
	    			if (Vehicle.privateDrive)
		    		{
	    				Vehicle.linkPrivateDrive.setText(this.getText(R.string.menu_business_drive).toString());
	    				Vehicle.linkPrivateDrive.setBackgroundColor(R.color.red);
		    		}
	    			else
	    			{
	    				Vehicle.linkPrivateDrive.setText(this.getText(R.string.menu_private_drive).toString());
	    				Vehicle.linkPrivateDrive.setBackgroundColor(R.color.actionbar);
	    			}
	    			// The link is shown or hidden according to Vehicle.privateDriveVisible.
	    			// Nothing happens when the link does not exist.
	    			Vehicle.linkPrivateDrive.setVisible(Vehicle.privateDriveVisible);
		    	}
			    break;
	    	case ACTION_DAY_DRIVES_LOADED:
	    		// Prebrali sme udaje o jazdach v jednom dni.
	    		if (Screen.isCurrentScreen(ScreenDayDrives.class)) ((ScreenDayDrives) Screen.getCurrentScreen()).draw();
				break;
	    	case ACTION_EXPENSES_LOADED:
	    		// Naplnili sme zoznam nakladov.
	    		if (Screen.isCurrentScreen(ScreenExpenses.class)) ((ScreenExpenses) Screen.getCurrentScreen()).draw();
	    		break;
	    	case ACTION_EXPENSE_SET:
	    		// Zapisali sme nakladovu polozku.
	    		if (Screen.isCurrentScreen(ScreenExpense.class)) 
	    		{
	    			// After a save, the cached expenses of the current vehicle are cleared before
	    			// the list screen is shown. A missing current vehicle only skips the clearing.
	    			Vehicle currentVehicle = Vehicle.getCurrentVehicle();
	    			if (currentVehicle != null) {
                        currentVehicle.expenses.clearExpenses();
                    }
	    			Screen.showScreen(ScreenExpenses.class);
	    		}
				break;
	    	case ACTION_LAST_FUEL_LOADED:
				stopRefreshing();
				// Both properties must be present. The fields are filled only on the expense form.
				double amount = ((PropertyDouble)handlerMessage.getProperty("amount")).getValue();
				String address = ((PropertyText)handlerMessage.getProperty("address")).getValue();
				if (Screen.isCurrentScreen(ScreenExpense.class)) {
					((EditText) getActivity().findViewById(R.id.litres)).setText(String.valueOf(amount));
					((EditText) getActivity().findViewById(R.id.station)).setText(String.valueOf(address));
				}
				// The rest needs the company and country spinners, which exist only on the expense
				// form.
				if (!Screen.isCurrentScreen(ScreenExpense.class)) break;
				// Extrahovanie spoločnosti z adresy tankovania
				for (Map.Entry<String, Entity> o : Expenses.getCompanies().entrySet()) {
					Entity company = o.getValue();
					// A company matches when its name is a case-insensitive substring of the
					// station address. Every match sets the selection, so when several names
					// match, the last one in map order wins. Example: a company named "Fuel A"
					// matches "Fuel A Station Main St (SK)".
					if (address.toLowerCase(Locale.getDefault()).contains(company.name.getValue().toLowerCase(Locale.getDefault()))) {
						Logger.log(company.name.getValue());
						Spinner companySelector = (Spinner)getActivity().findViewById(R.id.company);
						ScreenApplication.PickerItem item = null;
						// Searches the spinner's adapter for the item whose alias equals the
						// company id. item is reset to null on each miss, so it is non-null only
						// when the loop breaks on a match.
						for (int i = 0; i < ((ArrayAdapter)companySelector.getAdapter()).getCount(); i++) {
							item = (ScreenApplication.PickerItem)((ArrayAdapter)companySelector.getAdapter()).getItem(i);
							if (item.getAlias().equals(company.id.getValue())) break;
							else item = null;
						}
						companySelector.setSelection(((ArrayAdapter)companySelector.getAdapter()).getPosition(item));
					}
				}
				// The country code is the text between the first "(" and the first ")". For
				// example, "Station (SK) 12" becomes "Station (SK" and then "SK". An address
				// without ")" yields an empty string. If there is no "(" before the ")", the text
				// up to ")" is kept.
				if (address.indexOf(")") >= 0) {
					address = address.substring(0, address.indexOf(")"));
					address = address.substring(address.indexOf("(") + 1, address.length());
				} else {
					address = "";
				}
				Logger.log("Country : " + address);
				// Extrahovanie krajiny tankovania
				for (Map.Entry<String, Entity> o : Expenses.getCountries().entrySet()) {
					Entity country = o.getValue();
					// The code from the address is compared case-insensitively for equality with
					// each country's code. The spinner item is then found by alias, as for
					// companies.
					if (address.toLowerCase(Locale.getDefault()).equals(country.code.getValue().toLowerCase(Locale.getDefault()))) {
						Spinner countrySelector = (Spinner)getActivity().findViewById(R.id.country);
						ScreenApplication.PickerItem item = null;
						for (int i = 0; i < ((ArrayAdapter)countrySelector.getAdapter()).getCount(); i++) {
							item = (ScreenApplication.PickerItem)((ArrayAdapter)countrySelector.getAdapter()).getItem(i);
							if (item.getAlias().equals(country.id.getValue())) break;
							else item = null;
						}
						countrySelector.setSelection(((ArrayAdapter)countrySelector.getAdapter()).getPosition(item));
					}
				}
				break;
	    	// Same steps as after a save: when the expense form is shown, the cached expenses are
	    	// cleared and the list is opened.
	    	case ACTION_EXPENSE_DELETED:
	    		// Vymazali sme nakladovu polozku zo servera.
	    		if (Screen.isCurrentScreen(ScreenExpense.class)) 
	    		{
	    			Vehicle currentVehicle = Vehicle.getCurrentVehicle();
	    			if (currentVehicle != null) currentVehicle.expenses.clearExpenses();
	    			Screen.showScreen(ScreenExpenses.class);
	    		}
				break;
	    	case ACTION_EXPENSE_APPROVED:
	    		// Nakladova polozka uz bola schvalena.
	    		stopRefreshing();
				// Tells the user the item cannot be changed because it is already approved. The
				// string comes from the application context.
				new DialogMessage(ApplicationMD.getApplication().getString(R.string.expense_already_approved)).show();
	    		break;
	    	case ACTION_ALL_MESSAGES_LOADED:
	    		if (Screen.isCurrentScreen(ScreenAllMessages.class)) 
	    		{
	    			// The first page resets the scroll position, as in the event lists.
	    			if (Messages.allMessages.getStart() == 0) Messages.allMessages.lastScrollPosition = 0;
	    			((ScreenAllMessages) Screen.getCurrentScreen()).draw();
	    		}
				break;
	    	case ACTION_VEHICLE_MESSAGES_LOADED:
	    		vehicle = Vehicle.getCurrentVehicle();
	    		// Redraws only when a current vehicle exists and its message screen is shown.
	    		if (vehicle != null && Screen.isCurrentScreen(ScreenVehicleMessages.class))
	    		{
	    			if (vehicle.messages.getStart() == 0) vehicle.messages.lastScrollPosition = 0;
		    		((ScreenVehicleMessages) Screen.getCurrentScreen()).draw();
	    		}
		    	break;
	    	case ACTION_ALL_MESSAGES_DRIVERS_LOADED:
	    		if (Screen.isCurrentScreen(ScreenAllMessagesDriver.class))
	    		{
	    			if (Messages.allMessagesDrivers.getStart() == 0) Messages.allMessagesDrivers.lastScrollPosition = 0;
	    			// When the chat partner is known, its placeholder name is replaced by the
	    			// cached driver's name, found by id. An unknown id keeps the current name.
	    			if (Messages.getCurrentEntity() != null)
	    			{
		    			// Ak je v pamati tak nastavime jeho meno.
		    			Entity entity = Messages.getDrivers().get(Messages.getCurrentEntity().id.getValue());
		    			if (entity != null) Messages.getCurrentEntity().name.setValue(entity.name.getValue()); 
	    			}
	    			((ScreenAllMessagesDriver) Screen.getCurrentScreen()).draw();
	    		}
	    		break;
	    	case ACTION_ALL_MESSAGES_VEHICLES_LOADED:
	    		if (Screen.isCurrentScreen(ScreenAllMessagesVehicle.class))
	    		{
	    			if (Messages.allMessagesVehicles.getStart() == 0) Messages.allMessagesVehicles.lastScrollPosition = 0;
	    			// Ak je v pamati tak nastavime jeho SPZ.
	    			Entity entity = Messages.getVehicles().get(Messages.getCurrentEntity().id.getValue());
	    			if (entity != null) Messages.getCurrentEntity().name.setValue(entity.name.getValue()); 
	    			((ScreenAllMessagesVehicle) Screen.getCurrentScreen()).draw();
	    		}
	    		break;
	    	case ACTION_ALL_MESSAGES_DISPATCHERS_LOADED:
	    		if (Screen.isCurrentScreen(ScreenAllMessagesDispatcher.class))
	    		{
	    			if (Messages.allMessagesDispatchers.getStart() == 0) Messages.allMessagesDispatchers.lastScrollPosition = 0;
	    			// Ak je v pamati tak nastavime jeho meno.
	    			Entity entity = Messages.getDispatchers().get(Messages.getCurrentEntity().id.getValue());
	    			if (entity != null) Messages.getCurrentEntity().name.setValue(entity.name.getValue()); 
	    			((ScreenAllMessagesDispatcher) Screen.getCurrentScreen()).draw();
	    		}
	    		break;
	    	case ACTION_LOGGED_TO_VEHICLE:
	    		// Logging in to a vehicle changes the vehicle data, so the vehicles are reloaded,
	    		// and ACTION_VEHICLES_LOADED follows.
	    		new ConnectorVehicles(false, 1).start();
	    		break;
	    	// Copies the static event and message counters onto the tabs of the current screen. If
	    	// the current screen is not a ScreenApplication, or there is none, the cast or the
	    	// access throws, and the exception is only printed.
	    	case ACTION_NOTIFICATION_RECEIVED:
	    		try
	    		{
			    	ScreenApplication screen;
	    			screen = (ScreenApplication) Screen.getCurrentScreen();
	    			screen.tabAllEvents.setCounter(ScreenApplication.eventsCount);
	    			screen.tabAllMessages.setCounter(ScreenApplication.messagesCount);
	    		}
	    		catch (Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    		break;
	    	case ACTION_EVENT_LOADED:
	    	{
		    	String eventTypeId;
		    	// The property named eventId is used as the key into the event list, which the
		    	// event connector fills.
		    	eventTypeId = ((PropertyText) handlerMessage.getProperty("eventId")).getValue();
		    	Events.allEvents.lastScrollPosition = 0;
		    	// The event screen opens with a new all-events screen as its back target, and the
		    	// saved scroll position is reset to the top. The list is emptied after the event
		    	// screen has taken its entry.
		    	new ScreenEvent(Events.allEvents.getEventsList().get(eventTypeId), new ScreenAllEvents()).show();
		    	Events.allEvents.getEventsList().clear();
	    		break;
	    	}
	    	case ACTION_GROUPS_LOADED:
	    		stopRefreshing();
	    		// Hides the progress indicator and shows the groups dialog for the groups just
	    		// loaded.
	    		Dialog.showDialog(DialogGroups.class);
	    		break;
			case ACTION_START_REFRESHING:
				// Zobrazime progress dialog
				startRefreshing();
				break;
	    	// Same lookup and row refresh as ACTION_MESSAGE_READ, here run after a message is
	    	// marked unread.
	    	case ACTION_MESSAGE_UNREAD:
	    		ListView listViewMessagesUnread;
	    		
	    		listViewMessagesUnread = null;
				// Rozne aktivity
				if (Screen.isCurrentScreen(ScreenAllMessages.class))
				{
					listViewMessagesUnread = ((ScreenAllMessages) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenAllMessagesDispatcher.class))
				{
					listViewMessagesUnread = ((ScreenAllMessagesDispatcher) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenAllMessagesDriver.class))
				{
					listViewMessagesUnread = ((ScreenAllMessagesDriver) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenAllMessagesVehicle.class))
				{
					listViewMessagesUnread = ((ScreenAllMessagesVehicle) Screen.getCurrentScreen()).currentListView;
				}
				else if (Screen.isCurrentScreen(ScreenVehicleMessages.class))
				{
					listViewMessagesUnread = ((ScreenVehicleMessages) Screen.getCurrentScreen()).currentListView;
				}
		    	if (listViewMessagesUnread != null)
		    	{
		    		Logger.log("Refreshing messages");
		    		listViewMessagesUnread.invalidateViews();
		    	}
	    		break;
	    	default:
	    		break;
	    }
	}
	
	/**
	 * Nastavi v aplikacii odhlasenie.
	 */
	public void logout()
	{
		// Vycistime zoznam vozidiel.
		Vehicle.clearVehicles();
		// Vycistime zoznam novinok.
		New.clearNews();
		// Vycistime poziciu posunutia zoznamu vozidiel.
		ScreenVehicles.clearLastScrollPosition();
		// Vycistime spravy spolocne pre dispecerov a vozidla.
		Messages.allMessages.getMessages().clear();
		// Vycistime spravy spolocne pre dispecerov.
		Messages.allMessagesDispatchers.getMessages().clear();
		// Vycistime spravy spolocne pre vodicov.
		Messages.allMessagesDrivers.getMessages().clear();
		// Vycistime spravy spolocne pre vozidla.
		Messages.allMessagesVehicles.getMessages().clear();
		// Vycistime nacitane osoby dispecerov.
		Messages.getDispatchers().clear();
		// Vycistime nacitane spz.
		Messages.getVehicles().clear();
		// Vycistime nacitane osoby vodicov.
		Messages.getDrivers().clear();
		// Zoznam vsetkych udalosti pre dispecera
		Events.allEvents.clearEvents();
		// Zoznam typov udalosti 
		Events.getEventTypes().clear();
		
		// Only in-memory lists, caches and paging are cleared above. Stored login settings and any
		// server session stay as they are. This is why the drawer's logout items clear the login
		// settings themselves, and why only createNavigator's item starts ConnectorLogout.
		RequesterMD.getPhpSession();
	}
	
    /**
     * Creates navigator
     */
    public void createNavigator() 
    {
    	// Builds the full drawer in a fixed order. Some items depend on the mode, the messages
    	// item on a selected vehicle, and the guide item on the downloaded file. These conditions
    	// are checked only while the list is built, so later changes show only after another call,
    	// such as the one on ACTION_GUIDE_DOWNLOADED.
    	ArrayList<MenuItem> menuItemList;
    	MenuItem menuItem;
    	
    	// Create menu items.
        menuItemList = new ArrayList<>();

        // User
        menuItem = new MenuItem(R.drawable.ic_user, User.user.getValue())
        {
			// The first row shows the user's name with an icon, and clicking it does nothing.
			@Override
			public void onClick() 
			{
			}        	
        };
        menuItemList.add(menuItem);
        
        // Vozidla
        if (ApplicationMD.isModeDispatcher() || ApplicationMD.isModeDriver())
        {
	        // In dispatcher mode the label is the plural vehicles string, and in driver mode the
	        // singular one.
	        menuItem = new MenuItem(0, this.getString(ApplicationMD.isModeDispatcher() ? R.string.menu_vehicles : R.string.menu_vehicle))
	        {
				@Override
				public void onClick() 
				{
					Screen.showScreen(ScreenVehicles.class);
				}
	        };
	        menuItemList.add(menuItem);
        }
        
        // Mapa
        if (ApplicationMD.isModeDispatcher() || ApplicationMD.isModeDriver())
        {
	        menuItem = new MenuItem(0, this.getString(R.string.menu_map))
	        {
				@Override
				public void onClick() 
				{
				    // Clicking the map while it is shown clears the dispatcher's selected and
				    // zoomed vehicle before redrawing. A driver's map is only redrawn. From any
				    // other screen the map is opened.
				    if (Screen.isCurrentScreen(ScreenMap.class)) 
					{
				        if (Vehicle.isVehicleSelected() && ApplicationMD.isModeDispatcher())
				        {
				        	Vehicle.setSelectedVehicle(null);
				          	Vehicle.setZoomedVehicle(null);
				        }
                		((ScreenMap) Screen.getCurrentScreen()).draw();
					}
					else
					{
						Screen.showScreen(ScreenMap.class);
					}
				}
	        };
	        menuItemList.add(menuItem);
        }
        
        // Spravy
        if (ApplicationMD.isModeDriver() || (ApplicationMD.isModeDispatcher() && Vehicle.isVehicleSelected()))
        {
	        // Drivers always get this item. Dispatchers get it only when a vehicle was selected
	        // when the drawer was built.
	        menuItem = new MenuItem(0, this.getString(R.string.menu_messages))
	        {
				@Override
				public void onClick() 
				{
					if (ApplicationMD.isModeDispatcher())
					{
						Screen.showScreen(ScreenAllMessages.class);
					}
					else
					{
						// Each open starts the driver chat from the first page, and the driver id
						// is passed as text.
						Messages.allMessagesDrivers.getMessages().clear();
						Messages.allMessagesDrivers.setStart(0);
						Messages.allMessagesDrivers.setFinished(false);
						new ScreenAllMessagesDriver(String.valueOf(User.driverId.getValue())).show();
					}
				}
	        };
	        menuItemList.add(menuItem);
        }
        
        // Alarms
        if (ApplicationMD.isModeDispatcher())
        {
	        // Added only in dispatcher mode, where the click opens the all-events list.
	        menuItem = new MenuItem(0, this.getString(R.string.menu_events))
	        {
				@Override
				public void onClick() 
				{
					if (ApplicationMD.isModeDispatcher())
					{
						Screen.showScreen(ScreenAllEvents.class);
					}
					else
					{
						Screen.showScreen(ScreenVehicleEvents.class);
					}
				}
	        };
	        menuItemList.add(menuItem);
        }
        
        // News
        if (ApplicationMD.isModeDispatcher() || ApplicationMD.isModeDriver())
        {
	        // Added in dispatcher and driver mode and opens the news screen. Settings and feedback
	        // below are added in every mode.
	        menuItem = new MenuItem(0, this.getString(R.string.menu_news))
	        {
				@Override
				public void onClick() 
				{
					Screen.showScreen(ScreenNews.class);
				}
	        };
	        menuItemList.add(menuItem);
        }
        
        // Settings
        menuItem = new MenuItem(0, this.getString(R.string.menu_settings))
        {
			@Override
			public void onClick() 
			{
				Screen.showScreen(ScreenSettings.class);
			}
        };
        menuItemList.add(menuItem);
        
        // Dojmy
        menuItem = new MenuItem(0, this.getString(R.string.menu_feedback))
        {
			@Override
			public void onClick() 
			{
				Screen.showScreen(ScreenFeedback.class);
			}        	
        };
        menuItemList.add(menuItem);
        
        // Navigátor - stiahnutie cez GuideGetter.class
        menuItem = new MenuItem(0, this.getString(R.string.menu_guide)) {
            @Override
            public void onClick(){
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The guide is opened by an external PDF viewer through the FileProvider, with a
                    // read grant. A missing viewer is caught and only logged.
                    intent.setDataAndType(FileProvider.getUriForFile(ActivityMD.getActivity().getApplicationContext(), ApplicationMD.getFileProviderAuthority(), new File(ATTACHMENTS.toString() + "/" + GuideGetter.getGuideFileName())), "application/pdf");
                    // The read grant lets the external viewer open the content URI from the
                    // FileProvider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ActivityMD.getActivity().startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The guide item is listed only when the file is already present in ATTACHMENTS.
        if (new File(ATTACHMENTS.toString() + "/" + GuideGetter.getGuideFileName()).exists()) menuItemList.add(menuItem);

        // Dispečer
        menuItem = new MenuItem(0, this.getString(R.string.menu_dispecer))
        {
            @Override
            public void onClick()
            {
                // Added in every mode. The click is handled entirely by
                // ScreenLoginDispatcher.showDispecer.
                ScreenLoginDispatcher.showDispecer();
            }
        };
        menuItemList.add(menuItem);

        // About
        menuItem = new MenuItem(0, this.getString(R.string.menu_about))
        {
			@Override
			public void onClick() 
			{
				// Opens the about dialog, here and in the reduced drawer alike.
				Dialog.showDialog(DialogAbout.class);
			}        	
        };
        menuItemList.add(menuItem);
        
        // Logout
        menuItem = new MenuItem(0, this.getString(R.string.menu_logout)) 
        {
			@Override
			public void onClick() 
			{
				// Odhlasenie.
				ActivityMD.this.logout();
				
				// Vymazeme ulozene prihlasovacie udaje.
				if (RequesterMD.getPhpSession() != null) new ConnectorLogout().start();
				// Only the dispatcher login and password are cleared and saved. The driver's
				// pairing data is not touched here, and the unpair item handles that separately.
				// ConnectorLogout is started only when a session exists.
				SettingsLoginDispatcher settingsLoginDispatcher = ApplicationMD.getSettingsLoginDispatcher();
				settingsLoginDispatcher.login.setValue("");
				settingsLoginDispatcher.password.setValue("");
				settingsLoginDispatcher.save();
				
				// After logout the login screen for the mode is shown. If neither mode is active,
				// no screen is shown.
				if (ApplicationMD.isModeDispatcher()) new ScreenLoginDispatcher(false).show();
				else if (ApplicationMD.isModeDriver()) new ScreenLoginDriver().show();
			}        	
        };
        menuItemList.add(menuItem);

        // Unpair 
        if (ApplicationMD.isModeDriver())
        {
	        // Only drivers can unpair the device. DialogUnpairDevice handles it.
	        menuItem = new MenuItem(0, this.getString(R.string.menu_unpair)) 
	        {
				@Override
				public void onClick() 
				{
					new DialogUnpairDevice().show();
				}        	
	        };
	        menuItemList.add(menuItem);
        }

    	// Use an ArrayAdapter to show the menu items.
        ArrayAdapter<MenuItem> menuItemArrayAdapter
            = new MenuItemArrayAdapter(this, R.layout.menu_item, menuItemList);

        // Display the list with menu items
        this.getDrawerList().setAdapter(menuItemArrayAdapter);

        // Click listener for menu items
        getDrawerList().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // Clicks are handed to the item's own onClick, and then the drawer is closed.
        // CHOICE_MODE_NONE keeps rows from staying checked.
        getDrawerList().setOnItemClickListener(new ListView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView parent, View view, int position, long id) 
            {
                MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
                menuItem.onClick();
                // Close the navigation drawer
                getDrawerLayout().closeDrawer(getDrawerList());
            }
        });
    }
    
    /**
     * Reduced drawer with the user row, about and logout only. Its logout clears the dispatcher
     * credentials but does not start ConnectorLogout, and it shows the driver login in every mode
     * other than dispatcher.
     */
    public void createBannedNavigator() 
    {
    	ArrayList<MenuItem> menuItemList;
    	MenuItem menuItem;
    	
    	// Create menu items.
        menuItemList = new ArrayList<MenuItem>();

        // User
        menuItem = new MenuItem(R.drawable.ic_user, User.user.getValue())
        {
			@Override
			public void onClick() 
			{
			}        	
        };
        menuItemList.add(menuItem);
        
        // About
        menuItem = new MenuItem(0, this.getString(R.string.menu_about))
        {
			@Override
			public void onClick() 
			{
				Dialog.showDialog(DialogAbout.class);
			}        	
        };
        menuItemList.add(menuItem);
        
        // Logout
        menuItem = new MenuItem(0, this.getString(R.string.menu_logout)) 
        {
			@Override
			public void onClick() 
			{
				// Odhlasenie.
				ActivityMD.this.logout();
				
				// Vymazeme ulozene prihlasovacie udaje.
				SettingsLoginDispatcher settingsLoginDispatcher = ApplicationMD.getSettingsLoginDispatcher();
				settingsLoginDispatcher.login.setValue("");
				settingsLoginDispatcher.password.setValue("");
				settingsLoginDispatcher.save();
				
				if (ApplicationMD.isModeDispatcher()) new ScreenLoginDispatcher(false).show();
				else new ScreenLoginDriver().show();
			}        	
        };
        menuItemList.add(menuItem);
        
    	// Use an ArrayAdapter to show the menu items.
        ArrayAdapter<MenuItem> menuItemArrayAdapter
            = new MenuItemArrayAdapter(this, R.layout.menu_item, menuItemList);
        
        // Display the list with menu items
        this.getDrawerList().setAdapter(menuItemArrayAdapter);

        // Click listener for menu items
        getDrawerList().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        getDrawerList().setOnItemClickListener(new ListView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView parent, View view, int position, long id) 
            {
                MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
                menuItem.onClick();
                // Close the navigation drawer
                getDrawerLayout().closeDrawer(getDrawerList());
            }
        });
    }
    
	/**
	 * Shared by setAutoRefreshTimer, unSetAutoRefreshTimer and the receiver itself, which rearms
	 * the alarm with the stored manager and pending intent.
	 */
	private BroadcastReceiver brTimerAutoRefresh;
	private AlarmManager alarmManagerAutoRefresh;
	private PendingIntent pendingIntentAutoRefresh;
	
	/**
	 * Nastavi alarm pre automaticke spustanie poziadavky.
	 */
	public void setAutoRefreshTimer()
	{
		// Each call replaces the previous receiver and schedules the first tick 60 seconds ahead.
		// The timer runs only while the autoRefresh setting is on.
		SettingsApplication settingsApplication;
		Intent intent;
		
		// Drops the earlier receiver first, so repeated calls from onResume never leave two
		// receivers reacting to one broadcast.
		unSetAutoRefreshTimer();

		Logger.log("Setting auto refresh timer.");

		settingsApplication = ApplicationMD.getSettingsApplication();
		// With auto refresh off, the method returns after unregistering, so any alarm still
		// pending finds no receiver from this activity.
		if (!settingsApplication.autoRefresh.getValue()) return;
		
		// On each tick the vehicles are reloaded, unless a login or logging-in screen is shown.
		// The transports for the chosen date range are reloaded when that screen is visible. The
		// log book is reset to page one and reloaded when shown.
		brTimerAutoRefresh = new BroadcastReceiver()
		{	
			@Override
		    public void onReceive(Context c, Intent i)
		    {
				Vehicle vehicle;
				
				Logger.log("Starting auto refresh.");
				if (!Screen.isCurrentScreen(ScreenLoginDispatcher.class) && !Screen.isCurrentScreen(ScreenLoginDriver.class) && !Screen.isCurrentScreen(ScreenLoggingIn.class))
			    {
					new ConnectorVehicles(false, 1).start();
			    }

		    	if (Screen.isCurrentScreen(ScreenTransports.class))
		    	{
		    		new ConnectorTransports(Transports.dateFrom.getTimeInMillis(), Transports.dateTo.getTimeInMillis()).start();
		    	}
				if (Screen.isCurrentScreen(ScreenLogBook.class))
			    {
					vehicle = Vehicle.getCurrentVehicle();
					if (vehicle != null)
					{
						vehicle.drives.clearDrives();
						vehicle.drives.setLastDriveDay(null);
						vehicle.drives.setStart(0);
						vehicle.drives.setFinished(false);
						
			    		new ConnectorLogBook(vehicle.id.getValue(), vehicle.drives.getStart(), vehicle.drives.getCount()).start();
					}
			    }
				// The alarm fires once, so it is set again at the end of every tick. Example:
				// resuming at time t gives ticks at about t+60 s, t+120 s and so on until onStop.
				alarmManagerAutoRefresh.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, pendingIntentAutoRefresh);
		    }
		};
		// The action string is this object's runtime class name, and the intent below uses the
		// same string, so the broadcast reaches this receiver.
		registerReceiver(brTimerAutoRefresh, new IntentFilter(this.getClass().getName()));
        
		intent = new Intent(this.getClass().getName());
		// With the same action and request code 0, getBroadcast returns a matching PendingIntent
		// if one already exists. AlarmManager.set with an equal PendingIntent replaces the earlier
		// alarm instead of adding one.
		pendingIntentAutoRefresh = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		alarmManagerAutoRefresh = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
		// when the alarm fires.
		alarmManagerAutoRefresh.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, pendingIntentAutoRefresh);
	}
	
	/**
	 * Vypne alarm pre automaticke spustanie poziadavky.
	 */
	public void unSetAutoRefreshTimer()
	{
		// The receiver field keeps its value after unregistering. A second call, for example
		// onStop followed by the unregister step in onResume, makes unregisterReceiver throw
		// IllegalArgumentException, which is caught and printed here.
		try
		{
			Logger.log("Unsetting auto refresh timer.");
			if (brTimerAutoRefresh != null) unregisterReceiver(brTimerAutoRefresh);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		// After the framework's own handling, screens that draw on a map are redrawn so their
		// content appears once the map exists.
		super.onMapReady(googleMap);		

		if (Screen.isCurrentScreen(ScreenMap.class) || Screen.isCurrentScreen(ScreenDrive.class) || 
			Screen.isCurrentScreen(ScreenDayDrives.class) || Screen.isCurrentScreen(ScreenRoute.class) 
			|| Screen.isCurrentScreen(ScreenEvent.class))
		{
			Screen.getCurrentScreen().draw();
		}
	}

	/**
	 * Spracuje vysledok odfotenia prilohy.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK passes the taken photo to
		// MessageSender.processBitmap. Other codes and results are only logged.
		Logger.log("onActivityResult : Nastavujem aktivitu");
		System.out.println("Photo received...");
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				MessageSender.processBitmap();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The language is applied again because a configuration change may reset the locale.
		super.onConfigurationChanged(newConfig);
		
		SettingsApplication settingsApplication;
		settingsApplication = ApplicationMD.getSettingsApplication();
		setLanguage(settingsApplication.language.getValue());

		// The work waits 200 ms, so the window has the new size before the dialog is resized and
		// the screen is rebuilt.
		new Handler().postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	// Kvoli uspesnemu zobrazeniu otvoreneho dialogu.
		    	if (Dialog.getCurrentDialog() != null)
		    	{
		    		// An open dialog gets the new display width minus 20 pixels and a wrap-content
		    		// height. Example: 1080 px wide becomes 1060 px.
		    		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(Dialog.dialog.getWindow().getAttributes());
					Logger.log("Screen width = " + ((ActivityFramework)getActivity()).getWindowManager().getDefaultDisplay().getWidth());
					params.width = ((ActivityFramework)getActivity()).getWindowManager().getDefaultDisplay().getWidth() - 20;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					Dialog.dialog.getWindow().setAttributes(params);
		    	}
				// Survey screens are left as they are and are not rebuilt after the change.
				if (Screen.isCurrentScreen(ScreenSurveyExpenses.class) || 
						Screen.isCurrentScreen(ScreenSurveyFuel.class) || 
						Screen.isCurrentScreen(ScreenSurveyLoad.class) || 
						Screen.isCurrentScreen(ScreenSurveyMaintenance.class) || 
						Screen.isCurrentScreen(ScreenSurveyOther.class) || 
						Screen.isCurrentScreen(ScreenSurveyRest.class) || 
						Screen.isCurrentScreen(ScreenSurveyTrailer.class) || 
						Screen.isCurrentScreen(ScreenSurveyUnload.class) || 
						Screen.isCurrentScreen(ScreenSurveyWaiting.class) || 
						Screen.isCurrentScreen(ScreenSurveyCardIn.class))
					return;
				// The expense form saves its input through beforeSave before the rebuild, so typed
				// values are not lost. Tabs are set up again, and alreadyShown is cleared so that
				// show() builds the screen anew. For screens that are not ScreenApplication, the
				// cast fails and is only printed.
				if (Screen.getCurrentScreen() != null){
					if (Screen.isCurrentScreen(ScreenExpense.class))
						((ScreenExpense) Screen.getCurrentScreen()).beforeSave();
					if (getActivity() != null)
						getActivity().initialiseTabs();
					try {
						((ScreenApplication) Screen.getCurrentScreen()).alreadyShown = false;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Screen.getCurrentScreen().show();
				}
			}
		}, 200);

	}


 	@Override
 	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // The local variable R hides the generated resource class inside this method. If INITIAL
	    // was granted, the attachments folder is created. Every other result is passed to the
	    // framework.
	    GrantPermissionResult R = RuntimePermissionUtils.checkGrantedResult(requestCode, grantResults);
        if( R.getCode() == RuntimePermissionUtils.RequestCode.INITIAL && R.isSuccess() ) {
            ATTACHMENTS.mkdirs();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
 	}

}
