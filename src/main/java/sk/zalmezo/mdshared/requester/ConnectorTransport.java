/*
 * Fetches one transport by id on a worker thread and copies the server's fields into the matching
 * Transport already held under its vehicle in the shared Vehicle registry. The response names the
 * vehicle. That vehicle is looked up first, then the transport within it. The transport's scalar
 * fields are overwritten, and its destinations and orders are cleared and rebuilt from the
 * response arrays. Success is reported with message 59 carrying both ids, and a parse failure with
 * message 1.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.items.Destination;
import sk.zalmezo.mdshared.items.Transport;
import sk.zalmezo.mdshared.items.Vehicle;

public class ConnectorTransport extends Thread {
	/**
	 * The transport id is both sent to the server and used to find the stored transport under its
	 * vehicle.
	 */
	private String id;

	public ConnectorTransport(String id) {
		super();
		this.id = id;
	}

	@Override
	public void run() {
		getTransport();
	}

	private void getTransport() {
		RequestMD request = new RequestMD();
		request.setActionName("getTransport");
		String data = "{\"id\":\"" + id + "\"}";
		request.setData(data);
		RequesterMD requester = new RequesterMD();

		long time1 = System.currentTimeMillis();
		JSONObject answer = requester.requestMD(request);
		long time2 = System.currentTimeMillis();

		ApplicationFramework.trackSpeed("Request", "getTransport", time2
				- time1);

		// A null answer ends the method with no handler message at all.
		if (answer != null) {
			JSONObject transportsMap;
			String vehicleId;
			Vehicle vehicle;
			Transport transport;

			try {
				transportsMap = answer.getJSONObject("result")
						.getJSONObject("data").getJSONObject("transport");
				vehicleId = transportsMap.getString("vehicleId");

				vehicle = Vehicle.getVehicles().get(vehicleId);

				// If the vehicle or the transport is not already held locally, the method returns
				// without updating anything and without sending a message.
				if (vehicle == null)
					return;

				transport = vehicle.transports.getTransportsList().get(id);

				if (transport == null)
					return;

				// Server times are in seconds and are scaled to milliseconds, e.g. 1700 becomes
				// 1700000.
				transport.dateFrom.setValue(transportsMap.getLong("dateFrom") * 1000l);
				transport.dateTo.setValue(transportsMap.getLong("dateTo") * 1000l);
				transport.number.setValue(transportsMap.getString("number"));

				// Optional fields are written only when present and non-null, so a missing value
				// leaves the previous one in place.
				if (!transportsMap.isNull("customerName"))
					transport.customerName.setValue(transportsMap.getString("customerName"));

				transport.alarms.setValue(transportsMap.getInt("alarms"));

				if (!transportsMap.isNull("dispatcher"))
					transport.dispatcher.setValue(transportsMap.getString("dispatcher"));

				if (!transportsMap.isNull("driver"))
					transport.driver.setValue(transportsMap.getString("driver"));

				if (!transportsMap.isNull("driverNumber"))
					transport.driverNumber.setValue(transportsMap.getString("driverNumber"));

				if (!transportsMap.isNull("driver2"))
					transport.driver2.setValue(transportsMap.getString("driver2"));

				if (!transportsMap.isNull("driverNumber2"))
					transport.driverNumber2.setValue(transportsMap.getString("driverNumber2"));

				// Destinations are cleared before parsing. If a later entry fails to parse, the
				// entries already put stay, the ones after it are absent, and the fields set above
				// remain updated.
				transport.destinations.clear();
				// destinations

				JSONArray destinations = transportsMap.getJSONArray("destinations");
				Logger.log("Length = " + destinations.length());

				Destination destination;
				JSONObject destinationObject;
				for (int i = 0; i < destinations.length(); i++) {
					Logger.log("next");
					destinationObject = destinations.getJSONObject(i);

					destination = new Destination();
					destination.id.setValue(destinationObject.getString("id"));

					if (!destinationObject.isNull("remainingDistance"))
						destination.remainingDistance.setValue(destinationObject.getDouble("remainingDistance"));

					destination.name.setValue(destinationObject.getString("name"));

					if (!destinationObject.isNull("sta"))
						destination.sta.setValue(destinationObject.getLong("sta") * 1000l);

					if (!destinationObject.isNull("ata"))
						destination.ata.setValue(destinationObject.getLong("ata") * 1000l);

					if (!destinationObject.isNull("atd"))
						destination.atd.setValue(destinationObject.getLong("atd") * 1000l);

					destination.countryCode.setValue(destinationObject.getString("countryCode"));

					// Keyed by destination id, so a repeated id keeps only the last entry.
					transport.destinations.put(destination.id.getValue(), destination);
				}

				// orders

				transport.orders.clear();

				JSONArray orders = transportsMap.getJSONArray("orders");

				for (int i = 0; i < orders.length(); i++) {
					String order = orders.getString(i);
					transport.orders.add(order);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}

			// Reached only when parsing completed; both ids travel as text properties of the
			// message.
			HandlerMessage handlerMessage = new HandlerMessage(59);
			handlerMessage.setProperty(new PropertyText("vehicleId", vehicleId));
			handlerMessage.setProperty(new PropertyText("transportId", id));
			ActivityFramework.sendHandlerMessage(handlerMessage);
		}
	}
}
