/*
 * Uploads the user's weekly alarm schedule from the static UserAlarmsSettings.settings under
 * setUserAlarmSettings on a background thread. The JSON holds the user id, status, settings type
 * and seven day objects, each with two start/end windows. The reply picks a handler message from
 * the status. Afterwards the vehicle-options progress dialog is dismissed and a new
 * ConnectorVehicles thread is started. When no settings are loaded, it only dismisses the dialog
 * and returns.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.UserAlarmsSettings;
import sk.zalmezo.mdshared.ui.dialogs.DialogVehicleOptions;

/**
 * The Class ConnectorSetUserAutoAlarmSettings.
 */
public class ConnectorSetUserAutoAlarmSettings extends Thread{

	@Override
	public void run() {
		// The early exit still closes the dialog, so it does not stay open with nothing sent.
		if(UserAlarmsSettings.settings == null){
			DialogVehicleOptions.dismissProgressDialog();
			return;
		}

		String command = "{\"userId\":"+User.userId.getValue()+", ";
		command += "\"status\":"+UserAlarmsSettings.settings.getStatus()+", ";
		command += "\"settingsType\":"+UserAlarmsSettings.settings.getSettingsType()+", ";
		command += "\"settings\":{";
		
		// Keys run day1 to day7 while getAlarmDays is read at indexes 0 to 6, so that list needs
		// at least seven entries; this loop is outside the try, so a shorter list throws out of
		// run.
		for(int i = 1; i<= 7; i++){
			// A comma goes before every day except the first, giving day1 through day7 separated
			// by commas.
			if(i != 1){
				command += ", ";
			}
			
			// -1 means the time is not set and is sent as null
			command += "\"day"+i+"\":{";
			command += "\"alarmStart1\":"+(UserAlarmsSettings.settings.getAlarmDays().get(i-1).getStart1() == -1 ? "null" : UserAlarmsSettings.settings.getAlarmDays().get(i-1).getStart1())+", ";
			command += "\"alarmEnd1\":"+(UserAlarmsSettings.settings.getAlarmDays().get(i-1).getEnd1() == -1 ? "null" : UserAlarmsSettings.settings.getAlarmDays().get(i-1).getEnd1())+", ";
			command += "\"alarmStart2\":"+(UserAlarmsSettings.settings.getAlarmDays().get(i-1).getStart2() == -1 ? "null" : UserAlarmsSettings.settings.getAlarmDays().get(i-1).getStart2())+", ";
			command += "\"alarmEnd2\":"+(UserAlarmsSettings.settings.getAlarmDays().get(i-1).getEnd2() == -1 ? "null" : UserAlarmsSettings.settings.getAlarmDays().get(i-1).getEnd2());
			command += "}";
		}
		
		// Closes the settings object and then the outer object.
		command += "}}";
		
	    RequestMD request = new RequestMD();
		request.setActionName("setUserAlarmSettings");
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "setUserAlarmSettings", System.currentTimeMillis()-startTime);
		
	    try {
			if(response.getJSONObject("result").getString("result").equals("OK")){
				// Status 0 gives 35, status 2 gives 36, and any other status, e.g. 1, keeps 34.
				int message = 34;
				
				if(UserAlarmsSettings.settings.getStatus() == 0){
					message = 35;
				}
				else if(UserAlarmsSettings.settings.getStatus() == 2){
					message = 36;
				}
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(message));
			}
			else{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	    
	    // Runs after success, failure or exception in the reply handling alike.
	    DialogVehicleOptions.dismissProgressDialog();
	    // Starts a new ConnectorVehicles thread with false and 1 and does not wait for it.
	    new ConnectorVehicles(false, 1).start();
	}
}
