/*
 * Stores a CMR value for one transport destination on the server under setDestinationCmr from a
 * background thread. Success is judged by a result equal to OK, not by the error field. Only on OK
 * is the value copied into destination.cmr and message 63 posted; any other result or an exception
 * posts message 1.
 */
package sk.zalmezo.mdshared.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.DestinationMV;

/**
 * The Class ConnectorSetTransportCmr.
 */
public class ConnectorSetTransportCmr extends Thread
{
	/** The destination. */
	DestinationMV destination;
	
	/** The cmr. */
	String cmr;
	
	/**
	 * Instantiates a new connector set transport cmr.
	 *
	 * @param destination the destination
	 * @param cmr the cmr
	 */
	public ConnectorSetTransportCmr(DestinationMV destination, String cmr){
		this.destination = destination;
		this.cmr = cmr;
	}
	
	public void run(){
		// The cmr is JSON-escaped without the & replacement used for the notes elsewhere in this
		// package, and the destination id is quoted unescaped.
		String command = "{\"destinationId\":\""+destination.id.getValue()+"\", \"cmr\":\""+StringEscapeUtils.escapeJson(cmr)+"\"}";
		
	    RequestMD request = new RequestMD();
		request.setActionName("setDestinationCmr");
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "setDestinationCmr", System.currentTimeMillis()-startTime);
		
	    try {
			if(response.getJSONObject("result").getString("result").equals("OK")){
				// The local field changes only after the server confirms, so a failed call leaves
				// the old value in place.
				destination.cmr.setValue(cmr);
				ActivityFramework.sendHandlerMessage(new HandlerMessage(63));
			}
			else{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		} catch (Exception e) {
			// A null response or a missing result key throws and is reported as message 1.
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	}
}
