/*
 * Marks a message as unread on the server under setMessageAsUnread on a background thread. Only
 * after a reply with an empty error does it set the message's isReadable flag back to true, wait
 * half a second and post message 65. A null response, a non-empty error or an exception while
 * reading the reply posts nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Message;

public class ConnectorSetMessageAsUnread extends Thread {

	private Message message;
	
	public ConnectorSetMessageAsUnread(Message message){
		this.message =  message;
	}
	
	public void run(){
		// run delegates to setMessageAccepted, which issues the setMessageAsUnread action.
		setMessageAccepted();
	}

	private void setMessageAccepted() {
		RequestMD request = new RequestMD();
		request.setActionName("setMessageAsUnread");
		request.setData("{\"id\":\""+message.id.getValue()+"\"}");
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "setMessageAsUnread", System.currentTimeMillis()-startTime);
	    
	    if(response != null){
	    	try {
				if(response.getJSONObject("result").getString("error").equals("")){
					
					// Sets isReadable to true, the reverse of ConnectorSetMessageAsRead.
					message.isReadable.setValue(true);
					// The 500 ms pause delays message 65; an interruption lands in the catch after
					// the flag has already been set.
					Thread.sleep(500);
					ActivityFramework.sendHandlerMessage(new HandlerMessage(65));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    }
	}
}
