/*
 * Fetches the vehicle groups from the server on its own thread, rebuilds the local groups from the
 * response and saves them through the application's group settings. A successful load sends
 * handler message 51 only when the caller asked for a dialog. A parse failure always sends message
 * 1.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.items.Group;

public class ConnectorGroups extends Thread
{
	/**
	 * Chooses whether message 51 follows a successful load.
	 */
	private boolean showDialog = false;
	
	public ConnectorGroups(boolean showDialog)
	{
		this.showDialog = showDialog;
	}
	
	@Override
	public void run()
	{
		getGroups();
	}
	
	private void getGroups()
	{
		RequestMD request = new RequestMD();		
		request.setActionName("getGroups");
		request.setData("{}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getGroups", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		if(jsonData != null)
		{			
			try
			{
				// Parse data
				jsonValues = jsonData.getJSONObject("result").getJSONArray("groups");
				
				Logger.log("ConnectorGroups > Groups count : " + jsonValues.length());
				
				// Existing groups are cleared before the new ones are parsed, so the server list
				// replaces the local one rather than merging with it. A failure partway through
				// leaves only the groups read so far and skips the save.
				Group.clearGroups();
				
				for(int i = 0; i < jsonValues.length(); i++)
				{
					JSONObject jsonValue = jsonValues.getJSONObject(i);
					
					Group group = new Group();
					// Group ids are read as integers, and each vehicle entry is read as a string
					// id.
					group.id.setValue(jsonValue.getInt("id"));			
					group.name.setValue(jsonValue.getString("name"));
					
					JSONArray jsonValues2 = jsonValue.getJSONArray("vehicles");
					for(int j = 0; j < jsonValues2.length(); j++)
					{
						String item = jsonValues2.getString(j);
						
						group.addVehicle(item);
					}
				}
				
				ApplicationMD.settingsGroups.save();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}
			
			if(showDialog)
			{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(51));
			}
		}
	}
}
