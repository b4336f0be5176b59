/*
 * Mutable holder for alarm settings: a status taken from the three STATUS constants, a settings
 * type, and a list of AlarmDay entries. One shared instance can be kept in the static settings
 * field.
 */
package sk.zalmezo.mdshared.items;

import java.util.ArrayList;

public class UserAlarmsSettings {

	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_ENABLED = 1;
	public static final int STATUS_PLAN = 2;
	
	private int status = STATUS_DISABLED;
	private int settingsType = 0;
	private ArrayList<AlarmDay> alarmDays;
	
	public static UserAlarmsSettings settings;
	
	/**
	 * Starts with seven default AlarmDay entries, so indexes 0 to 6 work before any list is set.
	 */
	public UserAlarmsSettings() {
		this.alarmDays = new ArrayList<>();
		for (int i=0; i<7; i++) {
			this.alarmDays.add(new AlarmDay());
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<AlarmDay> getAlarmDays() {
		return alarmDays;
	}

	/**
	 * Stores the given list as is; its size is not checked.
	 */
	public void setAlarmDays(ArrayList<AlarmDay> alarmDays) {
		this.alarmDays = alarmDays;
	}

	public int getSettingsType() {
		return settingsType;
	}

	public void setSettingsType(int settingsType) {
		this.settingsType = settingsType;
	}
	
}
