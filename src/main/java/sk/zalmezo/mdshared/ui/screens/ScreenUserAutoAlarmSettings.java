/*
 * Edits the user's automatic alarm schedule, which has three parts: a status (1 from the enabled
 * button, 0 from disabled, 2 from plan), a settings type that groups days, and one time window for
 * each weekday. onShowing copies the in-memory UserAlarmsSettings.settings into a private working
 * copy and builds the screen from it. Click, long-click and spinner listeners keep linked day
 * fields in step with the chosen settings type. The save button runs every day's fields through
 * setTimes into seconds since midnight and stops at the first invalid day. Only when all seven
 * pass does it publish the working copy as UserAlarmsSettings.settings and start a connector.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.AlarmDay;
import sk.zalmezo.mdshared.items.UserAlarmsSettings;
import sk.zalmezo.mdshared.requester.ConnectorSetUserAutoAlarmSettings;
import sk.zalmezo.mdshared.ui.components.CustomSpinner;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogVehicleOptions;

/**
 * A ScreenApplication subclass that finds every view through the shared ActivityMD activity, so
 * its methods only work while screen_user_auto_alarm_settings is that activity's content. All
 * listeners it installs close over the single userAlarmSettings field, and none keeps its own copy
 * of status or type.
 */
public class ScreenUserAutoAlarmSettings extends ScreenApplication {
	/**
	 * Working copy that this screen edits, replaced by a fresh object on each onShowing. The
	 * status buttons and the settings-type spinner write into it, the save button writes day times
	 * into its AlarmDay list, and the time-picker and long-click handlers read its settings type
	 * to choose linked days. It becomes the shared settings only by assignment on a successful
	 * save.
	 */
	private UserAlarmsSettings userAlarmSettings;

	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_settings_user_autoalarms));
		// The layout must be installed before showUserAutoAlarmSettings runs, because every
		// findViewById there expects the views of screen_user_auto_alarm_settings to exist in the
		// activity.
		ActivityMD.setContent(R.layout.screen_user_auto_alarm_settings);

		//Get from memory
		userAlarmSettings = new UserAlarmsSettings();
		// With no stored settings, the working copy keeps whatever the UserAlarmsSettings
		// constructor gives it. Otherwise status, type and times are copied field by field. The
		// loop runs over the working copy's own day list and reads the stored list at the same
		// index, so the stored list must hold at least as many days.
		if(UserAlarmsSettings.settings != null){
			userAlarmSettings.setStatus(UserAlarmsSettings.settings.getStatus());
			userAlarmSettings.setSettingsType(UserAlarmsSettings.settings.getSettingsType());
			// The stored times are copied into the working copy's own AlarmDay entries, so the
			// save button's setTimes calls do not change the stored settings before validation.
			for(int i=0;i<userAlarmSettings.getAlarmDays().size();i++){
				AlarmDay storedDay=UserAlarmsSettings.settings.getAlarmDays().get(i);
				AlarmDay workingDay=userAlarmSettings.getAlarmDays().get(i);
				// All four boundaries are copied, including the -1 values that mark an unused
				// window, because the display code later picks each day's activation choice from
				// start2 alone.
				workingDay.setStart1(storedDay.getStart1());
				workingDay.setEnd1(storedDay.getEnd1());
				workingDay.setStart2(storedDay.getStart2());
				workingDay.setEnd2(storedDay.getEnd2());
			}
		}

		// Views are filled only after the working copy is complete, since every initial selection,
		// label and text below is read from it.
		showUserAutoAlarmSettings();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Only the save button assigns UserAlarmsSettings.settings, so going back drops every edit
		// made here and returns to ScreenVehicles with the stored settings as they were.
		super.onBackPressed();
		Screen.showScreen(ScreenVehicles.class);
	}
	//---------------------------------------------------------------------------------------------
	private void showUserAutoAlarmSettings(){
		ApplicationMD.trackScreen("USER AUTO ALARM SETTINGS");

		// Activation choices shared by all seven day spinners, with labels from string resources
		// and fixed aliases: "1" for the active entry and "2" for the inactive one. setTimes
		// treats "1" as a single window and any other alias as the inverted pair of windows. The
		// initial values below select "2" whenever a day's start2 is not -1.
		final ArrayList<PickerItem> optionsActivation = new ArrayList<>();
		optionsActivation.add(new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.auto_alarm_active),"1"));
		optionsActivation.add(new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.auto_alarm_inactive),"2"));

		//------------------------------------------------------------------------------------------
		if(userAlarmSettings.getStatus()!=1) {
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_enabled).setBackgroundResource(R.drawable.shape_button);
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_enabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
		}else{
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_enabled).setBackgroundResource(R.drawable.shape_button_padding);
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_enabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.shapegreen));
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_settings).setVisibility(View.GONE);
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_plan).setVisibility(View.GONE);
		}
		((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_enabled).setOnClickListener(new View.OnClickListener() {
			// Each status button is first drawn from the stored status and only then given a
			// listener. A button is highlighted (padded shape, green text) only when the status
			// equals its value, and the two panels are hidden by status 1 or 0 and shown by status
			// 2. With a status outside 0 to 2, no button is highlighted and the panels keep the
			// layout's visibility.
			@Override
			public void onClick( View v ) {
				// Status 1 highlights this button, resets the other two to the plain shape and
				// white text, and hides both panels. Day fields are not cleared, so switching back
				// to plan shows them unchanged.
				userAlarmSettings.setStatus(1);
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_enabled).setBackgroundResource(R.drawable.shape_button_padding);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_enabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.shapegreen));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_disabled).setBackgroundResource(R.drawable.shape_button);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_disabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_plan).setBackgroundResource(R.drawable.shape_button);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_plan)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_settings).setVisibility(View.GONE);
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_plan).setVisibility(View.GONE);
			}
		});
		//------------------------------------------------------------------------------------------
		if(userAlarmSettings.getStatus()!=0) {
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_disabled).setBackgroundResource(R.drawable.shape_button);
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_disabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
		}else{
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_disabled).setBackgroundResource(R.drawable.shape_button_padding);
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_disabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.shapegreen));
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_settings).setVisibility(View.GONE);
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_plan).setVisibility(View.GONE);
		}
		((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_disabled).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Status 0 mirrors the enabled case. This button is highlighted, the others are
				// reset, and both panels are hidden. The working copy's times and the field texts
				// stay as they are.
				userAlarmSettings.setStatus(0);
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_enabled).setBackgroundResource(R.drawable.shape_button);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_enabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_disabled).setBackgroundResource(R.drawable.shape_button_padding);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_disabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.shapegreen));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_plan).setBackgroundResource(R.drawable.shape_button);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_plan)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_settings).setVisibility(View.GONE);
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_plan).setVisibility(View.GONE);
			}
		});
		//------------------------------------------------------------------------------------------
		if(userAlarmSettings.getStatus()!=2) {
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_plan).setBackgroundResource(R.drawable.shape_button);
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_plan)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
		}else{
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_plan).setBackgroundResource(R.drawable.shape_button_padding);
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_plan)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.shapegreen));
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_settings).setVisibility(View.VISIBLE);
			((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.panel_plan).setVisibility(View.VISIBLE);
		}
		((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.state_plan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Status 2 is the only value that makes panel_settings and panel_plan visible. The
				// settings-type spinner and the day fields can therefore be edited only while the
				// plan button is selected.
				userAlarmSettings.setStatus(2);
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_enabled).setBackgroundResource(R.drawable.shape_button);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_enabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_disabled).setBackgroundResource(R.drawable.shape_button);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_disabled)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_plan).setBackgroundResource(R.drawable.shape_button_padding);
				((TextView)((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.state_plan)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.shapegreen));
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_settings).setVisibility(View.VISIBLE);
				((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_plan).setVisibility(View.VISIBLE);
			}
		});
		//------------------------------------------------------------------------------------------
		final CustomSpinner spinnerSettings = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.autoalarm_settings);
		// Settings-type choices in display order: all days, work days, weekend, custom. Their
		// aliases 0, 2, 1 and 3 do not follow list order. The stored type is always the alias,
		// never the position, and is read back from the selected item's alias.
		ArrayList<PickerItem> alarmTypeOptions = new ArrayList<>();
		alarmTypeOptions.add(new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.auto_alarm_all_days),"0"));
		alarmTypeOptions.add(new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.auto_alarm_work_days),"2"));
		alarmTypeOptions.add(new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.auto_alarm_weekend),"1"));
		alarmTypeOptions.add(new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.auto_alarm_custom),"3"));
		setSpinnerOptions(spinnerSettings,alarmTypeOptions);
		// Preselects the stored type by alias. For example, type 1 selects the third entry,
		// weekend.
		setSpinnerValue(spinnerSettings,String.valueOf(userAlarmSettings.getSettingsType()),alarmTypeOptions);
		// The listener is attached 100 ms after the preselection, so that programmatic selection
		// does not run the branches below on load. If it did, type 1 would clear the Monday to
		// Friday fields, and types 0 and 2 would overwrite other days with Monday's text before
		// the user touched anything.
		Handler mHandlerSpinner = new Handler();
		mHandlerSpinner.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each branch rewrites day fields at once. Switching type therefore discards
				// values in days the new grouping clears; for example, moving from custom to work
				// days empties Saturday and Sunday.
				spinnerSettings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						// The type is stored on the working copy first, so the branches below and
						// the time-picker and long-click handlers all see the new grouping.
						// Integer.valueOf parses the alias, so every type alias must be numeric
						// text.
						userAlarmSettings.setSettingsType(Integer.valueOf(((PickerItem) parent.getItemAtPosition(position)).getAlias()));
						//--------------------------------------------------------------------------

						if(userAlarmSettings.getSettingsType()==0){
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.auto_alarm_all_days));
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.saturday));

							// Type 0, all days: Monday's panel stands for the whole week and is
							// relabelled. Monday's current start, end and activation are read,
							// written back to Monday, and copied into every other day's fields.
							// The save button reads all seven days from their fields whether they
							// are visible or not.
							String start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).getText().toString();
							String end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).getText().toString();
							// Reading Monday's selected item relies on the Monday spinner already
							// having its options. setSpinnerOptions gives it those synchronously
							// further down this method, before this delayed listener exists.
							PickerItem pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1)).getSelectedItem();
							String alias=pickerItem.getAlias();
							Logger.log("Active spinner value : "+alias);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).setText(end);
							setSpinnerValue((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1),alias,optionsActivation);

							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText(end);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.GONE);
						}else if(userAlarmSettings.getSettingsType()==1){
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.monday));
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.auto_alarm_weekend));

							// Type 1, weekend: Saturday's panel stands for Saturday and Sunday.
							// The Monday to Friday fields are emptied, so on save those days get
							// -1 on all four boundaries. Saturday's start and end are copied to
							// Sunday; for example, Saturday 09:00 to 18:00 becomes Sunday 09:00 to
							// 18:00.
							String start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).getText().toString();
							String end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).getText().toString();
							PickerItem pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1)).getSelectedItem();
							String alias=pickerItem.getAlias();
							Logger.log("Active spinner value : "+alias);

							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText("");

							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText(end);
							// Only Saturday's spinner is reapplied in this branch. Sunday's
							// activation is copied by the Saturday spinner listener further down
							// when Saturday's choice changes.
							setSpinnerValue((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1),alias,optionsActivation);

							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText(end);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.GONE);
						}else if(userAlarmSettings.getSettingsType()==2) {
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.auto_alarm_work_days));
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.saturday));

							// Type 2, work days: Monday's panel stands for Monday to Friday. Its
							// times go to Tuesday through Friday, and the Saturday and Sunday
							// fields are emptied, which setTimes later turns into -1 on all four
							// boundaries of those two days.
							String start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).getText().toString();
							String end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).getText().toString();
							PickerItem pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1)).getSelectedItem();
							String alias=pickerItem.getAlias();
							Logger.log("Active spinner value : "+alias);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).setText(end);
							setSpinnerValue((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1),alias,optionsActivation);

							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText(end);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText(start);
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText(end);

							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText("");
							((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText("");
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.GONE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.GONE);
						}else if(userAlarmSettings.getSettingsType()==3){
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.monday));
							((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.saturday));

							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.VISIBLE);
							((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.VISIBLE);
						}
						//--------------------------------------------------------------------------
					}
					// Nothing changes when the selection clears. Type 3, custom, in the branch
					// above likewise changes only labels and visibility. It leaves every day's
					// fields as they are, including values copied there by an earlier grouping.
					@Override public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}, 100);
		// Initial layout for the stored type. It uses the same labels and visibility as the
		// listener branches but copies and clears no field, because the day fields are filled
		// straight from the working copy below. A type outside 0 to 3 matches no branch and keeps
		// the layout's own visibility.
		if(userAlarmSettings.getSettingsType()==0){
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.auto_alarm_all_days));
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.saturday));

			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.GONE);
		}else if(userAlarmSettings.getSettingsType()==1){
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.monday));
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.auto_alarm_weekend));

			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.GONE);
		}else if(userAlarmSettings.getSettingsType()==2){
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.auto_alarm_work_days));
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.saturday));

			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.GONE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.GONE);
		}else if(userAlarmSettings.getSettingsType()==3){
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_monday)).setText(ActivityMD.getActivity().getString(R.string.monday));
			((TextView) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.label_saturday)).setText(ActivityMD.getActivity().getString(R.string.saturday));

			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_monday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_tuesday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_wednesday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_thursday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_friday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_saturday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.panel_sunday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_monday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_tuesday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_wednesday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_thursday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_friday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_saturday).setVisibility(View.VISIBLE);
			((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.label_sunday).setVisibility(View.VISIBLE);
		}
		//------------------------------------------------------------------------------------------
		final CustomSpinner mondayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1);
		// Each day follows the same steps: options, an activation choice from start2, field texts,
		// then time-picker handlers. A day whose start2 is not -1 was saved in the inverted form,
		// so its fields show end1 and start2, the inner edges of the two windows. For example, 0,
		// 28800, 61200, 86400 selects "2" and shows the texts for 28800 and 61200, the times that
		// were entered.
		setSpinnerOptions(mondayAlarmSpinner,optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(0).getStart2()!=-1) setSpinnerValue(mondayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(mondayAlarmSpinner,"1",optionsActivation);

		if(userAlarmSettings.getAlarmDays().get(0).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(0).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(0).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(0).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(0).getEnd1()));
		}
		// Same 100 ms delay as the settings-type spinner, so Monday's preselection above does not
		// copy its choice to other days while the screen loads.
		Handler mHandlerSpinner2 = new Handler();
		mHandlerSpinner2.postDelayed(new Runnable() {
			@Override
			public void run() {
				mondayAlarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						//--------------------------------------------------------------------------
						if(userAlarmSettings.getSettingsType()==0) {
							// Monday's activation drives the linked days. Under type 0 it is
							// copied to the six other days, and under type 2 to Tuesday through
							// Friday. Under types 1 and 3, a Monday change stays on Monday.
							PickerItem pickerItem = (PickerItem) ((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1)).getSelectedItem();
							String alias = pickerItem.getAlias();
							Logger.log("Active spinner value : " + alias);

							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1), alias, optionsActivation);
						}else if(userAlarmSettings.getSettingsType()==2){
							PickerItem pickerItem = (PickerItem) ((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1)).getSelectedItem();
							String alias = pickerItem.getAlias();
							Logger.log("Active spinner value : " + alias);

							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1), alias, optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1), alias, optionsActivation);

							// Under work days, Saturday and Sunday are forced to "1". Their fields
							// are empty in this grouping, so setTimes stores -1 for both days
							// whatever the choice; "1" only gives those spinners a fixed value.
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1), "1", optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1), "1", optionsActivation);
						}
						//--------------------------------------------------------------------------
					}
					@Override public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}, 100);
		// Monday's fields open a time picker on click and clear on long click. setClicker also
		// spreads both actions from Monday to the days the current type links to it.
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end));
		//------------------------------------------------------------------------------------------
		final CustomSpinner tuesdayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1);
		// Tuesday, Wednesday, Thursday, Friday and Sunday have no spinner listener; only Monday's
		// and Saturday's choices spread to other days. The AlarmDay list runs from Monday at index
		// 0 to Sunday at index 6, so Tuesday reads index 1.
		setSpinnerOptions(tuesdayAlarmSpinner,optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(1).getStart2()!=-1) setSpinnerValue(tuesdayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(tuesdayAlarmSpinner,"1",optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(1).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(1).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(1).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(1).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(1).getEnd1()));
		}
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end));
		//------------------------------------------------------------------------------------------
		final CustomSpinner wednesdayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1);
		setSpinnerOptions(wednesdayAlarmSpinner,optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(2).getStart2()!=-1) setSpinnerValue(wednesdayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(wednesdayAlarmSpinner,"1",optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(2).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(2).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(2).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(2).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(2).getEnd1()));
		}
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end));
		//------------------------------------------------------------------------------------------
		final CustomSpinner thursdayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1);
		setSpinnerOptions(thursdayAlarmSpinner,optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(3).getStart2()!=-1) setSpinnerValue(thursdayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(thursdayAlarmSpinner,"1",optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(3).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(3).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(3).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(3).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(3).getEnd1()));
		}
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end));
		//------------------------------------------------------------------------------------------
		final CustomSpinner fridayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1);
		setSpinnerOptions(fridayAlarmSpinner,optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(4).getStart2()!=-1) setSpinnerValue(fridayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(fridayAlarmSpinner,"1",optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(4).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(4).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(4).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(4).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(4).getEnd1()));
		}
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end));
		//------------------------------------------------------------------------------------------
		final CustomSpinner saturdayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1);
		setSpinnerOptions(saturdayAlarmSpinner,optionsActivation);
		// Saturday is index 5. Its fields are the weekend's source under type 1, both here and in
		// setClicker.
		if(userAlarmSettings.getAlarmDays().get(5).getStart2()!=-1) setSpinnerValue(saturdayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(saturdayAlarmSpinner,"1",optionsActivation);
		if(userAlarmSettings.getAlarmDays().get(5).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(5).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(5).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(5).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(5).getEnd1()));
		}
		// Saturday's listener is the weekend counterpart of Monday's, installed with the same
		// delay for the same reason. Only under type 1 does a Saturday change reach other
		// spinners; under other types it stays local.
		Handler mHandlerSpinner3 = new Handler();
		mHandlerSpinner3.postDelayed(new Runnable() {
			@Override
			public void run() {
				saturdayAlarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						//--------------------------------------------------------------------------
						if(userAlarmSettings.getSettingsType()==1) {
							PickerItem pickerItem = (PickerItem) ((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1)).getSelectedItem();
							String alias = pickerItem.getAlias();
							Logger.log("Active spinner value : " + alias);

							// Monday to Friday are set to "1" even though the weekend branch
							// emptied their fields. As with the weekend days under type 2, empty
							// fields make the choice irrelevant on save.
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1), "1", optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1), "1", optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1), "1", optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1), "1", optionsActivation);
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1), "1", optionsActivation);

							// Sunday takes Saturday's alias, so under type 1 both weekend days are
							// saved with the same single or inverted window.
							setSpinnerValue((CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1), alias, optionsActivation);
						}
						//--------------------------------------------------------------------------
					}
					@Override public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}, 100);
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end));
		//------------------------------------------------------------------------------------------
		final CustomSpinner sundayAlarmSpinner = (CustomSpinner) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1);
		setSpinnerOptions(sundayAlarmSpinner,optionsActivation);
		// Sunday is index 6, the last of the seven days that the save button reads.
		if(userAlarmSettings.getAlarmDays().get(6).getStart2()!=-1) setSpinnerValue(sundayAlarmSpinner,"2",optionsActivation);
		else setSpinnerValue(sundayAlarmSpinner,"1",optionsActivation);

		if(userAlarmSettings.getAlarmDays().get(6).getStart2()!=-1) {
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(6).getEnd1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(6).getStart2()));
		}else{
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(6).getStart1()));
			((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText(Helper.getSecondsAsText(userAlarmSettings.getAlarmDays().get(6).getEnd1()));
		}
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start));
		setClicker((EditText)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end));
		//------------------------------------------------------------------------------------------

		((ActivityMD)ActivityMD.getActivity()).findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Days are checked in order from Monday to Sunday. The first non-empty result from
				// setTimes shows a DialogMessage and returns, so no later day is converted and
				// UserAlarmsSettings.settings keeps its previous object. Days converted before the
				// failure are changed only on the working copy.
				String start,end;
				PickerItem pickerItem;
				String alias;

				// Each step reads the day's activation alias and both field texts, even for days
				// hidden by the settings type. Hidden days are saved from whatever the linked-day
				// copying or clearing left in them.
				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).getText().toString();
				// setTimes writes straight into the working copy's AlarmDay, so a passing day is
				// already converted when the next day is read.
				String result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(0));
				// Monday's message is shown exactly as setTimes returned it. From Tuesday on, the
				// localized day name is appended after " : ".
				if(!result.equals("")){
					new DialogMessage(result).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(1));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.tuesday)).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(1));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.tuesday)).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(2));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.wednesday)).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(3));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.thursday)).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(4));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.friday)).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(5));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.saturday)).show();
					return;
				}

				pickerItem=(PickerItem)((CustomSpinner)((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1)).getSelectedItem();
				alias=pickerItem.getAlias();
				start=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).getText().toString();
				end=((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).getText().toString();
				result=setTimes(alias,start,end, userAlarmSettings.getAlarmDays().get(6));
				if(!result.equals("")){
					new DialogMessage(result + " : "+ActivityMD.getActivity().getString(R.string.sunday)).show();
					return;
				}
				//------------------------------------------------------------------------------------
				//Store settings in memory
				UserAlarmsSettings.settings=userAlarmSettings;

				// From here the working copy and UserAlarmsSettings.settings are one object; the
				// next onShowing builds a fresh copy before any edit. The vehicles screen is shown
				// first, then refreshing starts, and a progress dialog opens for the connector.
				new ScreenVehicles().show();
				ActivityMD.startRefreshing();
				ConnectorSetUserAutoAlarmSettings connector = new ConnectorSetUserAutoAlarmSettings();
				// The dialog is indeterminate (last argument true) and is kept in the static
				// DialogVehicleOptions.progressDialog field rather than a local, so code outside
				// this method can reach it to dismiss it.
				DialogVehicleOptions.progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
				// The connector is created before the dialog but started only after it, so the
				// static dialog field already holds this dialog when the connector begins.
				connector.start();
				ApplicationMD.trackAction("INTERACTION","SETTING USER AUTOALARM SETTINGS");
			}
		});
	}
	//---------------------------------------------------------------------------------------------
	private static String setTimes(String state, String start, String end, AlarmDay alarmDay){
		// Converts one day's entered times into the AlarmDay's four second-of-day boundaries. It
		// returns an error text, or "" on success, and the save button treats any non-empty result
		// as failure. The AlarmDay is changed in place only on the success paths.
		try{
			// The HH:mm pattern reads 24-hour times such as "17:05". Date fields absent from the
			// pattern default to 1970-01-01.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.getDefault());
			// In GMT the parsed instant is exactly midnight plus the time, so getTime()/1000 is
			// seconds since midnight whatever the device's zone. For example, "08:30" parses to
			// 30600000 ms and is stored as 30600.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Both fields empty means no alarm for the day. All four boundaries become -1 whatever
			// the activation choice, which is how cleared and hidden days are saved.
			if(start.equals("") && end.equals("")){
				alarmDay.setStart1(-1);
				alarmDay.setEnd1(-1);
				alarmDay.setStart2(-1);
				alarmDay.setEnd2(-1);
			}else
			if(start.equals("") || end.equals("")) {
				// Exactly one empty field is rejected before any parsing, with the not-entered
				// message.
				return ActivityMD.getActivity().getString(R.string.auto_alarm_error_not_entered);
			}else {
				// Both texts are parsed before alarmDay is touched, so a parse failure or the
				// order check leaves the day unchanged.
				Date startDate = format.parse(start);
				Date endDate = format.parse(end);

				// Start must not be later than end; equal times pass. A window cannot cross
				// midnight, so 22:00 to 06:00 fails here.
				if(startDate.getTime()>endDate.getTime()){
					return ActivityMD.getActivity().getString(R.string.auto_alarm_error_start_time_bigger);
				}

				// Alias "1" stores one window and marks the second as unused. For example, 08:00
				// to 17:00 gives 28800, 61200, -1, -1.
				if(state.equals("1")){
					alarmDay.setStart1((int)(startDate.getTime()/1000));
					alarmDay.setEnd1((int)(endDate.getTime()/1000));
					alarmDay.setStart2(-1);
					alarmDay.setEnd2(-1);
				}else{
					//Inactive between the times: active from midnight to start and from end to midnight
					alarmDay.setStart1(0);
					// Any other alias stores the two outer windows. For example, 08:00 to 17:00
					// gives 0, 28800, 61200, 86400, and the display code recognises this form
					// because start2 is not -1.
					alarmDay.setEnd1((int)(startDate.getTime()/1000));
					alarmDay.setStart2((int)(endDate.getTime()/1000));
					// 24*60*60 is 86400 seconds, the end of the day.
					alarmDay.setEnd2(24*60*60);
				}
			}
		}catch (ParseException e){
			// A text that does not match HH:mm, such as "8.30", lands here. The message is fixed
			// English text rather than a string resource, and the day is left untouched.
			e.printStackTrace();
			return "Problem parsing time";
		}
		// The empty string is the success signal that the save button checks.
		return "";
	}
	//---------------------------------------------------------------------------------------------
	private void setClicker(final EditText editText){
		// A click opens a TimePickerDialog in 24-hour view (last argument true). The field's text
		// sets the starting time: two hour digits at 0 to 2 and two minute digits at 3 to 5, so
		// any non-empty text must follow the HH:mm shape. An empty field keeps the zero defaults
		// and starts at 00:00.
		editText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hour=0;
				int minute=0;
				// The clicked view is held in a final local so the dialog callback, which runs
				// later, writes into the same field.
				final View clickedView=v;
				String selectedTime=((EditText)v).getText().toString();
				if(!selectedTime.equals("")) {
					// For example, "07:45" gives hour 7 and minute 45.
					hour = Integer.valueOf(selectedTime.substring(0, 2));
					minute = Integer.valueOf(selectedTime.substring(3, 5));
				}
				// Launch Time Picker Dialog
				TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityMD.getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
								// The picked time becomes seconds of day and then text through the
								// same helper used when the screen was filled, so picked and
								// loaded times share one text form. For example, 07:45 gives
								// 7*3600 + 45*60 = 27900.
								int seconds=hourOfDay*60*60+minuteOfHour*60;
								String timeText=Helper.getSecondsAsText(seconds);
								((EditText)clickedView).setText(timeText);
								//-------------------------------------------------------------------
								//Copy the time to the days linked by the settings type
								//Monday start
								if(clickedView.getId()==R.id.monday_alarm1_start) {
									// Monday's start spreads like the settings-type branches: to
									// the six other days under type 0, to Tuesday through Friday
									// under type 2, and nowhere under types 1 and 3. Saturday's
									// fields below spread to Sunday only under type 1.
									if (userAlarmSettings.getSettingsType() == 0) {
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText(timeText);
									}else if (userAlarmSettings.getSettingsType() == 2) {
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText(timeText);
									}
								}
								//Monday end
								if(clickedView.getId()==R.id.monday_alarm1_end) {
									// Monday's end follows the same rule as Monday's start,
									// writing the end fields of the linked days.
									if (userAlarmSettings.getSettingsType() == 0) {
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText(timeText);
									}else if (userAlarmSettings.getSettingsType() == 2) {
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText(timeText);
										((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText(timeText);
									}
								}
								//Saturday start
								if(clickedView.getId()==R.id.saturday_alarm1_start && userAlarmSettings.getSettingsType()==1) {
									((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText(timeText);
								}
								//Saturday end
								if(clickedView.getId()==R.id.saturday_alarm1_end && userAlarmSettings.getSettingsType()==1) {
									((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText(timeText);
								}
								//-------------------------------------------------------------------
							}
						}, hour, minute, true);
				// show returns at once, and the field changes only in onTimeSet. A cancelled
				// dialog leaves the field as it was.
				timePickerDialog.show();
			}
		});
		//Quick reset with long click
		editText.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so the click listener does not also open a
			// picker. Only Monday's and Saturday's fields are matched below; a long press on any
			// other field changes nothing but is still consumed.
			@Override
			public boolean onLongClick(View v) {
				//-------------------------------------------------------------------------
				//Clear the field and the days linked by the settings type
				//Monday start
				if(v.getId()==R.id.monday_alarm1_start) {
					((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_start)).setText("");
					// Clearing spreads exactly like a picked time: type 0 empties the six other
					// days, and type 2 empties Tuesday through Friday. On save, a day with both
					// fields empty gets -1 everywhere, and a day with only one empty field reports
					// the not-entered error.
					if (userAlarmSettings.getSettingsType() == 0) {
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText("");
					}else if (userAlarmSettings.getSettingsType() == 2) {
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_start)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_start)).setText("");
					}
				}
				//Monday end
				if(v.getId()==R.id.monday_alarm1_end) {
					((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.monday_alarm1_end)).setText("");
					// Monday's end is cleared under the same rule, applied to the end fields of
					// the linked days.
					if (userAlarmSettings.getSettingsType() == 0) {
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText("");
					}else if (userAlarmSettings.getSettingsType() == 2) {
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.tuesday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.wednesday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.thursday_alarm1_end)).setText("");
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.friday_alarm1_end)).setText("");
					}
				}
				//Saturday start
				if(v.getId()==R.id.saturday_alarm1_start) {
					((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_start)).setText("");
					// Under type 1, the cleared Saturday field is mirrored to Sunday, keeping the
					// weekend pair in step as the time picker does.
					if (userAlarmSettings.getSettingsType() == 1) {
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_start)).setText("");
					}
				}
				//Saturday end
				if(v.getId()==R.id.saturday_alarm1_end) {
					((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.saturday_alarm1_end)).setText("");
					if (userAlarmSettings.getSettingsType() == 1) {
						((EditText) ((ActivityMD) ActivityMD.getActivity()).findViewById(R.id.sunday_alarm1_end)).setText("");
					}
				}
				//-------------------------------------------------------------------------
				return true;
			}
		});
	}
}
