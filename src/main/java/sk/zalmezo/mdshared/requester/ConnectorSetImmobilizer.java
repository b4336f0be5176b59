/*
 * Turns a vehicle's immobilizer on or off on a background thread, choosing the setImmobilizerOn or
 * setImmobilizerOff action from the enable flag and sending only the vehicle id. An empty error in
 * the reply posts message 29 for on or 30 for off, and an error or exception posts message 1. The
 * progress dialog in DialogVehicleOptions is dismissed after every outcome that returns normally.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogVehicleOptions;

/**
 * The Class ConnectorSetImmobilizer.
 */
public class ConnectorSetImmobilizer extends Thread{


	String vehicleId;
	boolean enable;
	
	/**
	 * Instantiates a new connector set immobilizer.
	 *
	 * @param vehicleId the vehicle id
	 * @param enable whether to switch the immobilizer on
	 */
	public ConnectorSetImmobilizer(String vehicleId, boolean enable){
		this.vehicleId = vehicleId;
		this.enable = enable;
	}
	
	public void run(){
		
		// The body carries only the quoted vehicle id, and the direction travels in the action
		// name.
		String command = "{\"vehicleId\":"+"\""+vehicleId+"\"";
		command += "}";

        RequestMD request = new RequestMD();
		
		if(enable)
			request.setActionName("setImmobilizerOn");
		else
			request.setActionName("setImmobilizerOff");
		
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    // Both directions are timed under the same setImmobilizer label.
	    ApplicationFramework.trackSpeed("Request", "setImmobilizer", System.currentTimeMillis()-startTime);
		
	    try {
	    	/** Set Immobilizer **/
			if(response.getJSONObject("result").getString("error").equals("")){	
				ActivityFramework.sendHandlerMessage(new HandlerMessage(enable?29:30));	
			}
			else{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	    
	    // This sits after the try, so the dialog closes whether the request succeeded, failed or
	    // threw; progressDialog must already be set before this thread runs.
	    DialogVehicleOptions.progressDialog.dismiss();
	}
}
