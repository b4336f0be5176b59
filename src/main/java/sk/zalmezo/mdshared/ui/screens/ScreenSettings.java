/*
 * Builds the settings screen from the screen_settings layout and binds each option to a field of
 * the shared SettingsApplication. Most options are a pair of image buttons: the "on" button gets a
 * green border and the "off" button a red one. Each click swaps the borders, writes the field and
 * calls settings.save(). The notification buttons open the system channel settings on Android O
 * and later, and in-app sub-screens on older versions. The two quiet-period fields store times as
 * milliseconds after midnight. Changing the language updates the locale, rebuilds the navigator
 * and re-shows the current screen so its text is reloaded.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.app.NotificationChannel;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.fcm.NotificationChannelUtils;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.New;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorGroups;
import sk.zalmezo.mdshared.requester.ConnectorLoginOnly;
import sk.zalmezo.mdshared.requester.ConnectorUserAlarmSettings;
import sk.zalmezo.mdshared.services.CheckZalmezoSounds;
import sk.zalmezo.mdshared.threads.GuideGetter;

public class ScreenSettings extends ScreenApplication {
	/**
	 * Shared settings object taken when the screen is constructed; every change is written with
	 * setValue and then persisted with save().
	 */
	private SettingsApplication settings = ApplicationMD.getSettingsApplication();

	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_settings));
		ActivityMD.setContent(R.layout.screen_settings);
		showSettings();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back always leads to the vehicles screen, whatever screen opened the settings.
		Screen.showScreen(ScreenVehicles.class);
	}

	/**
	 * Starts the CheckZalmezoSounds service, creates the channel for the given type, then opens
	 * the system page for that channel; callers invoke it only after checking SDK_INT >= O.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createAndShowNotificationChannelSetting(NotificationChannelUtils.Type type) {
		ActivityMD.getActivity().startService(new Intent(ActivityMD.getActivity(), CheckZalmezoSounds.class));
		NotificationChannel channel = NotificationChannelUtils.createNotificationChannel(ActivityMD.getActivity(), type);

		// The channel settings page needs both the app package and the channel id, taken from the
		// channel just created.
		Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ApplicationMD.getApplication().getPackageName());
		intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channel.getId());
		ActivityMD.getActivity().startActivity(intent);
	}

	private void showSettings() {
		final LinearLayout content = ActivityMD.getContentView();

		ImageView skView = (ImageView) content.findViewById(R.id.language_sk);
		// Only the button matching the stored language is bordered; with any other value neither
		// button is marked.
		if (settings.language.getValue().equals("sk"))
			skView.setBackgroundResource(R.drawable.shape_border_selected_green);
		skView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays on this screen but rebuilds it in the new language, see setLanguage.
				setLanguage("sk");
			}
		});
		ImageView enView = (ImageView) content.findViewById(R.id.language_en);
		if (settings.language.getValue().equals("en"))
			enView.setBackgroundResource(R.drawable.shape_border_selected_green);
		enView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguage("en");
			}
		});

		content.findViewById(R.id.notify_messages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Channels exist only from Android O onward; older versions fall back to the
				// in-app message settings screen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					createAndShowNotificationChannelSetting(NotificationChannelUtils.Type.MESSAGE);
				else
					new ScreenSettingsMessages().show();
			}
		});

		content.findViewById(R.id.notify_alarms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					createAndShowNotificationChannelSetting(NotificationChannelUtils.Type.ALARM);
				else
					new ScreenSettingsAlarms().show();
			}
		});

		content.findViewById(R.id.notify_auto_alarms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					createAndShowNotificationChannelSetting(NotificationChannelUtils.Type.AUTOALARM);
				else
					new ScreenSettingsAutoAlarms().show();
			}
		});

		content.findViewById(R.id.notify_notifications).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					createAndShowNotificationChannelSetting(NotificationChannelUtils.Type.NOTIFICATION);
				else
					new ScreenSettingsNotifications().show();
			}
		});

		content.findViewById(R.id.auto_alarm_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refreshing state is started before the connector thread, which runs on its
				// own via start().
				ActivityMD.startRefreshing();
				new ConnectorUserAlarmSettings(1).start();
			}
		});

		ImageView disabledNotificationsView = (ImageView) content.findViewById(R.id.disabled_notifications);
		// Initial state: the quiet-period time panel is visible only while notifications are
		// disabled.
		if (settings.disabledNotifications.getValue()) {
			disabledNotificationsView.setBackgroundResource(R.drawable.shape_border_selected_green);
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_disable_notifications_times).setVisibility(View.VISIBLE);
		}
		disabledNotificationsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting a background resource of 0 removes the border, so after a click only the
				// chosen button of the pair is marked.
				content.findViewById(R.id.disabled_notifications).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.enabled_notifications).setBackgroundResource(0);
				content.findViewById(R.id.panel_disable_notifications_times).setVisibility(View.VISIBLE);
				disableNotifications();
			}
		});
		ImageView enabledNotificationsView = (ImageView) content.findViewById(R.id.enabled_notifications);
		if (!settings.disabledNotifications.getValue()) {
			enabledNotificationsView.setBackgroundResource(R.drawable.shape_border_selected_red);
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_disable_notifications_times).setVisibility(View.GONE);
		}
		enabledNotificationsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.disabled_notifications).setBackgroundResource(0);
				content.findViewById(R.id.enabled_notifications).setBackgroundResource(R.drawable.shape_border_selected_red);
				content.findViewById(R.id.panel_disable_notifications_times).setVisibility(View.GONE);
				enableNotifications();
			}
		});
		// Auto-refresh pair; besides saving, each choice starts or stops the activity's refresh
		// timer (see autoRefresh and noAutoRefresh).
		ImageView autoRefreshView = (ImageView) content.findViewById(R.id.auto_refresh);
		if (settings.autoRefresh.getValue())
			autoRefreshView.setBackgroundResource(R.drawable.shape_border_selected_green);
		autoRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.auto_refresh).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.no_auto_refresh).setBackgroundResource(0);
				autoRefresh();
			}
		});
		ImageView noAutoRefreshView = (ImageView) content.findViewById(R.id.no_auto_refresh);
		if (!settings.autoRefresh.getValue())
			noAutoRefreshView.setBackgroundResource(R.drawable.shape_border_selected_red);
		noAutoRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.auto_refresh).setBackgroundResource(0);
				content.findViewById(R.id.no_auto_refresh).setBackgroundResource(R.drawable.shape_border_selected_red);
				noAutoRefresh();
			}
		});
		// A stored 0 is treated as unset and leaves the field empty, so a saved time of 00:00
		// (also 0) is not shown either.
		if (settings.disabledNotificationsFrom.getValue() != 0) {
			EditText fromView = (EditText) content.findViewById(R.id.disable_notifications_from);
			// The value is milliseconds after midnight with no zone, so it is formatted in GMT to
			// get the same hours and minutes back, e.g. 81,000,000 gives "22:30".
			fromView.setText(Helper.getTimeAsText(settings.disabledNotificationsFrom.getValue(), TimeZone.getTimeZone("GMT")));
		}
		if (settings.disabledNotificationsTo.getValue() != 0) {
			EditText toView = (EditText) content.findViewById(R.id.disable_notifications_to);
			toView.setText(Helper.getTimeAsText(settings.disabledNotificationsTo.getValue(), TimeZone.getTimeZone("GMT")));
		}

		EditText fromView = (EditText) content.findViewById(R.id.disable_notifications_from);
		// Without focus the field opens no keyboard, so a tap reaches the click listener and opens
		// the time picker instead.
		fromView.setFocusable(false);
		fromView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View timeView) {
				// Use the time in the field, or the current time, as the default values for the picker
				final Calendar calendar = Calendar.getInstance();
				// An empty or unparsable text makes parse throw; the exception is only logged and
				// the picker then starts at the current time.
				String string = ((EditText) timeView).getText().toString();
				final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				try {
					Date datetime = sdf.parse(string);
					if (datetime != null)
						calendar.setTime(datetime);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Create and show a new TimePickerDialog
				new TimePickerDialog(ActivityMD.getActivity(), new TimePickerDialog.OnTimeSetListener() {
					// The dialog is opened in 24-hour mode, starting at the parsed time or the
					// current one.
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// This calendar is used only to format the chosen time as HH:mm for the
						// field text; the stored value is computed separately.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						((EditText) timeView).setText(sdf.format(c.getTime()));
						// Stores milliseconds after midnight, e.g. 22:30 gives 22*3,600,000 +
						// 30*60,000 = 81,000,000; the largest value, 23:59, is 86,340,000 and fits
						// in an int.
						settings.disabledNotificationsFrom.setValue((hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000));
						settings.save();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		});
		// The end-of-quiet-period field works the same as the start field but writes
		// disabledNotificationsTo.
		EditText toView = (EditText) content.findViewById(R.id.disable_notifications_to);
		toView.setFocusable(false);
		toView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View timeView) {
				// Use the time in the field, or the current time, as the default values for the picker
				final Calendar calendar = Calendar.getInstance();
				String string = ((EditText) timeView).getText().toString();
				final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				try {
					Date datetime = sdf.parse(string);
					if (datetime != null)
						calendar.setTime(datetime);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Create and show a new TimePickerDialog
				new TimePickerDialog(ActivityMD.getActivity(), new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						((EditText) timeView).setText(sdf.format(c.getTime()));
						settings.disabledNotificationsTo.setValue((hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000));
						settings.save();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}

		});

		// Grouped/ungrouped vehicle pair: the stored boolean decides which button is marked, and
		// each click saves it immediately.
		ImageView vehiclesGroupedView = (ImageView) content.findViewById(R.id.vehicles_grouped);
		if (settings.vehiclesGrouped.getValue())
			vehiclesGroupedView.setBackgroundResource(R.drawable.shape_border_selected_green);
		vehiclesGroupedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.vehicles_grouped).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.vehicles_ungrouped).setBackgroundResource(0);
				settings.vehiclesGrouped.setValue(true);
				settings.save();
			}
		});
		ImageView vehiclesUngroupedView = (ImageView) content.findViewById(R.id.vehicles_ungrouped);
		if (!settings.vehiclesGrouped.getValue())
			vehiclesUngroupedView.setBackgroundResource(R.drawable.shape_border_selected_red);
		vehiclesUngroupedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.vehicles_grouped).setBackgroundResource(0);
				content.findViewById(R.id.vehicles_ungrouped).setBackgroundResource(R.drawable.shape_border_selected_red);
				settings.vehiclesGrouped.setValue(false);
				settings.save();
			}
		});

		// Vehicle In Bubble
		ImageView vehicleInBubbleView = (ImageView) content.findViewById(R.id.vehicle_in_bubble);
		// Initial mark for the bubble option; the click handlers below keep the two buttons
		// exclusive.
		if (settings.vehicleInBubble.getValue())
			vehicleInBubbleView.setBackgroundResource(R.drawable.shape_border_selected_green);
		vehicleInBubbleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.vehicle_in_bubble).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.vehicle_not_in_bubble).setBackgroundResource(0);
				settings.vehicleInBubble.setValue(true);
				settings.save();
			}
		});
		ImageView vehicleNotInBubbleView = (ImageView) content.findViewById(R.id.vehicle_not_in_bubble);
		if (!settings.vehicleInBubble.getValue())
			vehicleNotInBubbleView.setBackgroundResource(R.drawable.shape_border_selected_red);
		vehicleNotInBubbleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.vehicle_in_bubble).setBackgroundResource(0);
				content.findViewById(R.id.vehicle_not_in_bubble).setBackgroundResource(R.drawable.shape_border_selected_red);
				settings.vehicleInBubble.setValue(false);
				settings.save();
			}
		});

		// Show visited transports
		ImageView showVisitedTransportsView = (ImageView) content.findViewById(R.id.show_visited_transports);
		// Initial mark for the visited-transports option, using the same green/red pairing as the
		// options above.
		if (settings.showVisitedTransports.getValue())
			showVisitedTransportsView.setBackgroundResource(R.drawable.shape_border_selected_green);
		showVisitedTransportsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.show_visited_transports).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.dont_show_visited_transports).setBackgroundResource(0);
				settings.showVisitedTransports.setValue(true);
				settings.save();
			}
		});
		ImageView dontShowVisitedTransportsView = (ImageView) content.findViewById(R.id.dont_show_visited_transports);
		if (!settings.showVisitedTransports.getValue())
			dontShowVisitedTransportsView.setBackgroundResource(R.drawable.shape_border_selected_red);
		dontShowVisitedTransportsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.findViewById(R.id.show_visited_transports).setBackgroundResource(0);
				content.findViewById(R.id.dont_show_visited_transports).setBackgroundResource(R.drawable.shape_border_selected_red);
				settings.showVisitedTransports.setValue(false);
				settings.save();
			}
		});
		
		// In driver mode the groups, map cars, alarm and notification entries are hidden. The
		// transports panel stays only if a current vehicle exists and has transport access. In
		// every other mode the transports panel is hidden.
		if (ApplicationMD.isModeDriver()) {
			content.findViewById(R.id.groups).setVisibility(View.GONE);
			content.findViewById(R.id.panel_cars_on_map).setVisibility(View.GONE);
			content.findViewById(R.id.notify_alarms).setVisibility(View.GONE);
			content.findViewById(R.id.notify_notifications).setVisibility(View.GONE);
			if ((Vehicle.getCurrentVehicle() == null) || !Vehicle.getCurrentVehicle().hasAccessToTransports.getValue())
				content.findViewById(R.id.panel_transports).setVisibility(View.GONE);
		} else
			content.findViewById(R.id.panel_transports).setVisibility(View.GONE);
		// The listener is attached even when the groups entry was hidden above; it then cannot be
		// clicked.
		content.findViewById(R.id.groups).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMD.startRefreshing();
				new ConnectorGroups(true).start();
			}
		});
	}

	/**
	 * Clears the news, saves the language code, and sets a Locale built from it (e.g. "en") on the
	 * activity's resources. It then rebuilds the navigator and re-shows the current screen so its
	 * text reloads in the new language. Finally it starts a GuideGetter thread.
	 */
	public void setLanguage(String language) {
		New.clearNews();
		settings.language.setValue(language);
		settings.save();

		Resources resources = ActivityMD.getActivity().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// A copy of the current configuration is changed so only the locale differs from what the
		// resources already use.
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = new Locale(language);
		resources.updateConfiguration(configuration, displayMetrics);

		((ActivityMD) ActivityMD.getActivity()).createNavigator();
		// Showing the current screen again runs its onShowing, which inflates the layout anew with
		// the updated resources.
		Screen.getCurrentScreen().show();
		new GuideGetter().start();
	}

	/**
	 * Saves the message-notification flag as true before starting the ConnectorLoginOnly thread;
	 * noNotifyMessages below does the same with false.
	 */
	public void notifyMessages() {
		settings.notifyMessages.setValue(true);
		settings.save();
		new ConnectorLoginOnly().start();
	}

	public void noNotifyMessages() {
		settings.notifyMessages.setValue(false);
		settings.save();
		new ConnectorLoginOnly().start(); 
	}

	/**
	 * The flag is saved first and then the activity's auto-refresh timer is set; noAutoRefresh
	 * saves false and removes the timer.
	 */
	public void autoRefresh() {
		settings.autoRefresh.setValue(true);
		settings.save();
		((ActivityMD) ActivityMD.getActivity()).setAutoRefreshTimer();
	}

	public void noAutoRefresh() {
		settings.autoRefresh.setValue(false);
		settings.save();
		((ActivityMD) ActivityMD.getActivity()).unSetAutoRefreshTimer();
	}

	/**
	 * Besides saving the flag, shows the quiet-period panel, looked up through the activity rather
	 * than the content view; enableNotifications saves false and hides it.
	 */
	public void disableNotifications() {
		settings.disabledNotifications.setValue(true);
		settings.save();
		((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_disable_notifications_times).setVisibility(View.VISIBLE);
	}

	public void enableNotifications() {
		settings.disabledNotifications.setValue(false);
		settings.save();
		((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_disable_notifications_times).setVisibility(View.GONE);
	}
}
