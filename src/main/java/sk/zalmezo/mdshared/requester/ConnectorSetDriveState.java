/*
 * Sets the private-drive flag for the current vehicle and driver on a background thread, and
 * copies the new value into the static Vehicle.privateDrive only when the result is OK. Message 66
 * is posted whenever the server reports no error, even if the result is not OK, while failures
 * only print a stack trace.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;

/**
 * The Class ConnectorSetDriveState.
 */
public class ConnectorSetDriveState extends Thread {

	/**
	 * The value sent as the flag and stored on success.
	 */
	boolean state;
	
	/**
	 * Instantiates a new connector set drive state.
	 *
	 * @param state the state
	 */
	public ConnectorSetDriveState(boolean state){
		this.state = state;
	}
	
	public void run(){
		// vehicleId is quoted, but driverId and value are written unquoted, e.g.
		// {"vehicleId":"12", "driverId":5, "value":true}.
		String command = "{\"vehicleId\":"+"\""+Vehicle.getCurrentVehicle().id.getValue()+"\", \"driverId\":"+User.driverId.getValue()+", \"value\":"+state;
		
		command += "}";
		
	    RequestMD request = new RequestMD();
		request.setActionName("setFlagPrivateDrive");
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "SetFlagPrivateDrive", System.currentTimeMillis()-startTime);
		
	    try {
	    	/** SetFlagPrivateDrive **/
			if(response.getJSONObject("result").getString("error").equals("")){
				if(response.getJSONObject("result").getString("result").equals("OK")){
					Vehicle.privateDrive = state;
				}
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(66));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	}
}
