/*
 * Sends feedback text typed by the user to the server's createBugtracker action on its own thread.
 * It reports the result as a handler message: 8 when the server answers result 1, and 1 for any
 * other answer or a parse failure.
 */
package sk.zalmezo.mdshared.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;

public class ConnectorFeedback extends Thread
{
	private String text = "";

	public ConnectorFeedback(String text)
	{
		this.text = text;
	}

	@Override
	public void run()
	{
		sendFeedback();
	}

	private void sendFeedback()
	{
		RequestMD request = new RequestMD();
		request.setActionName("createBugtracker");
		// Ampersands become "%26" first. escapeJson then escapes quotes, backslashes and control
		// characters, so the text stays a single JSON string value.
		request.setData("{\"content\":\"" + StringEscapeUtils.escapeJson(text.replace("&", "%26")) + "\"}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "createBugTracker", System.currentTimeMillis() - start);
		
		// A null response sends no message at all.
		if (jsonData != null)
		{			
			try 
			{	
				// Parse data
				int resault = jsonData.getJSONObject("result").getInt("result");
				
				if(resault == 1)
				{
					ActivityMD.sendHandlerMessage(new HandlerMessage(8));
				}
				else
				{
					ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				}	
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		}
	}
}
