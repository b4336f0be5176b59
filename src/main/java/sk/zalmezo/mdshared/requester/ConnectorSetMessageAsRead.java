/*
 * Marks a message as read on the server under setMessageAsRead on a background thread. Only after
 * a reply with an empty error does it clear the message's isReadable flag locally, wait half a
 * second and post message 40. A null response, a non-empty error or an exception while reading the
 * reply posts nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Message;

public class ConnectorSetMessageAsRead extends Thread {

	private Message message;
	
	public ConnectorSetMessageAsRead(Message message){
		this.message =  message;
	}
	
	public void run(){
		setMessageReceived();
	}

	private void setMessageReceived() {
		RequestMD request = new RequestMD();
		request.setActionName("setMessageAsRead");
		// The id is sent as a quoted string without escaping.
		request.setData("{\"id\":\""+message.id.getValue()+"\"}");
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "setMessageAsRead", System.currentTimeMillis()-startTime);
	    
	    if(response != null){
	    	try {
				if(response.getJSONObject("result").getString("error").equals("")){
					
					// Sets isReadable to false, the opposite of what ConnectorSetMessageAsUnread
					// sets.
					message.isReadable.setValue(false);
					// The 500 ms pause delays the handler message; an interruption lands in the
					// catch after the flag has already changed.
					Thread.sleep(500);
					ActivityFramework.sendHandlerMessage(new HandlerMessage(40));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    }
	}
}
