/*
 * Asks the server for the private-drive flag of the current vehicle and driver. It stores the
 * returned state and visibility in static fields of Vehicle and then sends handler message 66.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;

public class ConnectorGetDriveState extends Thread
{
	public ConnectorGetDriveState()
	{
		
	}
	
	@Override
	public void run()
	{
		String data = "{\"vehicleId\":\"" + Vehicle.getCurrentVehicle().id.getValue() + "\", ";
		// driverId is written unquoted and vehicleId quoted. Vehicle.getCurrentVehicle() must be
		// set before the thread starts, because this runs outside the try.
		data += "\"driverId\":" + User.driverId.getValue();
		data += "}";
		
		RequestMD request = new RequestMD();
		request.setActionName("getFlagPrivateDrive");
		request.setData(data);
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getFlagPrivateDrive", System.currentTimeMillis() - start);
		
		try
		{
			// The fields are updated only when error is an empty string. Any other error, a
			// missing key or a null response leaves them unchanged and sends no message.
			if(jsonData.getJSONObject("result").getString("error").equals(""))
			{
				boolean state = jsonData.getJSONObject("result").getBoolean("state");
				boolean visible = jsonData.getJSONObject("result").getBoolean("visible");
				
				Vehicle.privateDrive = state;
				Vehicle.privateDriveVisible = visible;
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(66));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
