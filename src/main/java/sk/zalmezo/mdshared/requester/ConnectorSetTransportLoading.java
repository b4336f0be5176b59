/*
 * Saves the real loading or unloading quantity and a note for one transport destination from a
 * background thread. The constructor parses the amount string to a double and uses NaN as a
 * marker; run checks that first and posts message 1 without sending anything. Otherwise the
 * loading flag picks both the action and the JSON keys. On an OK result, the matching quantity and
 * note fields of the destination are updated and message 63 posted.
 */
package sk.zalmezo.mdshared.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.DestinationMV;

/**
 * The Class ConnectorSetTransportLoading.
 */
public class ConnectorSetTransportLoading extends Thread {

	/** The destination. */
	DestinationMV destination;
	
	/** The loading. */
	boolean loading;
	
	/** The amount. */
	double amount;
	
	/** The note. */
	String note;
	
	/**
	 * Instantiates a new connector set transport loading.
	 *
	 * @param destination the destination
	 * @param loading the loading
	 * @param amount the amount
	 * @param note the note
	 */
	public ConnectorSetTransportLoading(DestinationMV destination, boolean loading, String amount, String note){
		this.destination = destination;
		this.loading = loading;
		// Double.valueOf throws NumberFormatException for text such as "12,5" or an empty string,
		// and NullPointerException for null; the catch handles both.
		try{
			// If amount cannot be parsed, the field is set to NaN and nothing is sent.
			this.amount = Double.valueOf(amount);
		}catch(Exception e){
			e.printStackTrace();
			this.amount = Double.NaN;
		}
		
		this.note = note;
	}
	
	public void run(){
		String command = null;
		
		// NaN never equals itself, hence isNaN; the input text "NaN" also parses to NaN and is
		// rejected here.
		if(Double.isNaN(amount)){
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			return;
		}
		
	    RequestMD request = new RequestMD();
		
		if(loading){
			// amount is written with Java's double formatting, e.g. 12 becomes 12.0; the note gets
			// & replaced by %26 and is JSON-escaped.
			command = "{\"destinationId\":\""+destination.id.getValue()+"\", \"realLoadingQuantity\":"+amount+", \"loadingNote\":\""+StringEscapeUtils.escapeJson(note.replace("&", "%26"))+"\"}";
			request.setActionName("saveDestinationLoading");
		}
		else{
			command = "{\"destinationId\":\""+destination.id.getValue()+"\", \"realUnloadingQuantity\":"+amount+", \"unloadingNote\":\""+StringEscapeUtils.escapeJson(note.replace("&", "%26"))+"\"}";
			request.setActionName("saveDestinationUnloading");
		}
		
		
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    // Loading and unloading are both timed under the saveDestinationLoading label.
	    ApplicationFramework.trackSpeed("Request", "saveDestinationLoading", System.currentTimeMillis()-startTime);
		
	    try {
			if(response.getJSONObject("result").getString("result").equals("OK")){
				if(loading){
					// The stored note is the raw text, not the %26-replaced form that was sent.
					destination.realLoadingQuantity.setValue(amount);
					destination.loadingNote.setValue(note);
				}
				else{
					destination.realUnloadingQuantity.setValue(amount);
					destination.unloadingNote.setValue(note);
				}
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(63));
			}
			else{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	}
}
