/*
 * Marks one transport destination as checked on the server under setDestinationChecked from a
 * background thread. Only a result equal to OK sets the local checked flag and posts message 62;
 * any other result, a null response or a malformed reply posts message 1.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.DestinationMV;

/**
 * The Class ConnectorSetTransportDestinationChecked.
 */
public class ConnectorSetTransportDestinationChecked extends Thread {

	/** The destination. */
	DestinationMV destination;
	
	/**
	 * Instantiates a new connector set transport destination checked.
	 *
	 * @param destination the destination
	 */
	public ConnectorSetTransportDestinationChecked(DestinationMV destination) {
		this.destination = destination;
	}
	
	public void run(){
		// Only the quoted destination id is sent, and the action name carries the meaning.
		String command = "{\"destinationId\":\""+destination.id.getValue()+"\"}";
		
	    RequestMD request = new RequestMD();
		request.setActionName("setDestinationChecked");
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "setDestinationChecked", System.currentTimeMillis()-startTime);
		
	    try {
			if(response.getJSONObject("result").getString("result").equals("OK")){
				// The flag is only ever set to true here; nothing in this class clears it.
				destination.checked.setValue(true);
				ActivityFramework.sendHandlerMessage(new HandlerMessage(62));
			}
			else{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from a null response or missing keys end as message 1, the same as a
			// non-OK result.
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	}
}
