/*
 * Fetches the current user's alarm settings on a worker thread and stores them in the static
 * UserAlarmsSettings.settings. A no_user_settings error sets it to null. Otherwise the status, the
 * optional settings type and up to two start/end pairs for each of seven days are read. The
 * messages mode chosen at construction decides which handler message, if any, follows.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.items.AlarmDay;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.UserAlarmsSettings;

public class ConnectorUserAlarmSettings extends Thread {

	public static final int MESSAGES_ALL = 1;
	public static final int MESSAGES_NONE = 2;
	public static final int MESSAGES_INFORMATIONAL = 3;

	/**
	 * MESSAGES_ALL sends 33 on success and 1 on failure, MESSAGES_INFORMATIONAL sends 53 on
	 * success only, and MESSAGES_NONE sends nothing.
	 */
	private int messages = MESSAGES_NONE;

	public ConnectorUserAlarmSettings(int messages) {
		super();
		this.messages = messages;
	}

	@Override
	public void run() {
		getUserAlarmSettings();
	}

	private void getUserAlarmSettings() {
		RequestMD request = new RequestMD();
		request.setActionName("getUserAlarmSettings");
		String data = "{\"userId\":" + User.userId.getValue() + "}";
		request.setData(data);
		RequesterMD requester = new RequesterMD();

		long time1 = System.currentTimeMillis();
		JSONObject answer = requester.requestMD(request);
		long time2 = System.currentTimeMillis();

		ApplicationFramework.trackSpeed("Request", "getUserAlarmSettings",
				time2 - time1);

		// A null answer returns without a message in every mode and leaves the settings as they
		// were.
		if (answer == null)
			return;

		JSONObject result;
		JSONObject settings;
		JSONObject day;
		try {
			result = answer.getJSONObject("result");
			// no_user_settings still counts as success, so the success message below is sent with
			// settings null.
			if (result.getString("error").equals("no_user_settings"))
				UserAlarmsSettings.settings = null;
			else {
				settings = result.getJSONObject("settings");

				UserAlarmsSettings.settings = new UserAlarmsSettings();
				UserAlarmsSettings.settings.setStatus(result.getInt("status"));

				if (!result.isNull("settingsType"))
					UserAlarmsSettings.settings.setSettingsType(result
							.getInt("settingsType"));

				AlarmDay alarmDay;

				// Keys day1 to day7 map to list indexes 0 to 6, so the new settings object must
				// already hold seven AlarmDay entries.
				for (int i = 1; i <= 7; i++) {
					day = settings.getJSONObject("day" + i);

					alarmDay = UserAlarmsSettings.settings.getAlarmDays().get(
							i - 1);

					if (!day.isNull("alarmStart1"))
						alarmDay.setStart1(day.getInt("alarmStart1"));

					if (!day.isNull("alarmEnd1"))
						alarmDay.setEnd1(day.getInt("alarmEnd1"));

					if (!day.isNull("alarmStart2"))
						alarmDay.setStart2(day.getInt("alarmStart2"));

					if (!day.isNull("alarmEnd2"))
						alarmDay.setEnd2(day.getInt("alarmEnd2"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the settings are cleared, so no half-read object remains.
			UserAlarmsSettings.settings = null;

			if (messages == MESSAGES_ALL)
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			return;
		}

		if (messages == MESSAGES_ALL) {
			ActivityMD.sendHandlerMessage(new HandlerMessage(33));
		} else if (messages == MESSAGES_INFORMATIONAL) {
			ActivityMD.sendHandlerMessage(new HandlerMessage(53));
		}
	}
}
