/*
 * Fetches the vehicles the user can log in to and stores them in the shared Messages vehicle map,
 * keyed by id. run calls the static getAccessibleVehicles on this thread and posts handler message
 * 39 only when it returns true. The static method can also be called directly and blocks until the
 * request returns.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;

public class ConnectorAccessibleVehicles extends Thread {

	@Override
	public void run() {
		if (ConnectorAccessibleVehicles.getAccessibleVehicles()) {
			ActivityFramework.sendHandlerMessage(new HandlerMessage(39));
		}
	}
	
	public static boolean getAccessibleVehicles() {

		RequestMD request = new RequestMD();

		request.setActionName("getAccessibleVehicles");
		request.setData("{}");

		RequesterMD requster = new RequesterMD();

		long tick = System.currentTimeMillis();

		JSONObject response = requster.requestMD(request);

		ApplicationFramework.trackSpeed("Request", "getAccessibleVehicles", System.currentTimeMillis() - tick);

		JSONArray vehicles;

		// A null response or a missing result or vehicles key throws inside this try, which posts
		// handler message 1 and returns false.
		try {

			vehicles = response.getJSONObject("result").getJSONArray("vehicles");

			Logger.log("Počet vozidiel: " + vehicles.length());

			// The map is cleared only after the vehicles array has been read, so a failed request
			// keeps the old entries.
			Messages.getVehiclesToLogin().clear();
			
			for (int i = 0; i < (vehicles.length()); i++) {
				JSONObject singleVehicle = vehicles.getJSONObject(i);

				Entity vehicle = new Entity();

				vehicle.id.setValue(singleVehicle.getString("id"));
				
				String description = singleVehicle.getString("description");
				
				// A JSON null description becomes an empty string, so no parenthesised suffix is
				// added.
				if (singleVehicle.isNull("description")) {
					description = "";
				}
				
				// Example: rn AB123 with description Van gives "AB123 (Van)"; with an empty
				// description the name is just "AB123".
				vehicle.name.setValue(singleVehicle.getString("rn") + (description.equals("") ? "" : " (" + singleVehicle.getString("description") + ")") );
				vehicle.code.setValue("0");
				
				Messages.getVehiclesToLogin().put(vehicle.id.getValue(), vehicle);
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}

		return false;

	}

}
