/*
 * Requests data about the current vehicle's previous refuelling for a given time. It forwards the
 * fuel amount and address as handler message 54, carrying the properties "amount" and "address".
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.items.Vehicle;

public class ConnectorLastFuel extends Thread
{
	/**
	 * Sent as a bare JSON number in the request's time field.
	 */
	private int time;
	
	public ConnectorLastFuel(int time)
	{
		this.time = time;
	}
	
	@Override
	public void run()
	{
		getLastFuel();
	}
	
	private void getLastFuel()
	{
		RequestMD request = new RequestMD();		
		request.setActionName("getDataBeforeCreateRefueling");
		request.setData("{\"vehicle_id\":\"" + Vehicle.getCurrentVehicle().id.getValue() + "\", \"time\":" + time + "}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getDataBeforeCreateRefueling", System.currentTimeMillis() - start);
 		
		// A null response sends no message, and neither does any parse failure caught below.
		if(jsonData != null)
		{			
			try
			{
				// Parse data
				JSONObject jsonResult = jsonData.getJSONObject("result");
				// "place" may be null or missing when there is no previous refuelling; it is read
				// only with an amount.
				JSONObject data = jsonResult.optJSONObject("place");
				
				// These defaults, 0 and an empty address, are still sent when the server returns
				// no amount.
				double amount = 0;
				String newAddress = "";
				
				if(!jsonResult.isNull("amount_of_fuel"))
				{
					amount = jsonResult.getDouble("amount_of_fuel");
					newAddress = data.getString("fullAddress");
				}
				
				HandlerMessage msg = new HandlerMessage(54);
				msg.setProperty(new PropertyDouble("amount", amount));
				msg.setProperty(new PropertyText("address", newAddress));
				
				ActivityFramework.sendHandlerMessage(msg);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
