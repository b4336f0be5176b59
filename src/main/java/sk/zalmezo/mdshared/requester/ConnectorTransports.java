/*
 * Loads the transport board for a time window on a worker thread and writes it into the shared
 * Vehicle registry. The window is sent in seconds. Each response vehicle id already in the
 * registry gets its transport list rebuilt. Then every registry vehicle's transportState is reset
 * to empty and set again from the vehicles section. Message 58 reports success and message 1 any
 * parse failure.
 */
package sk.zalmezo.mdshared.requester;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Transport;
import sk.zalmezo.mdshared.items.Vehicle;

public class ConnectorTransports extends Thread {

	/**
	 * Window bounds in milliseconds, as given by the caller.
	 */
	private long dateFrom;
	private long dateTo;

	public ConnectorTransports(long dateFrom, long dateTo) {
		super();
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}

	@Override
	public void run() {
		getTransports();
	}

	private void getTransports() {
		RequestMD request = new RequestMD();
		request.setActionName("getTransportBoard");
		// Integer division turns milliseconds into whole seconds and drops the remainder: 1699999
		// gives 1699.
		String data = "{\"from\":" + dateFrom / 1000l + ", \"to\":" + dateTo / 1000l + "}";
		request.setData(data);
		RequesterMD requester = new RequesterMD();

		long time1 = System.currentTimeMillis();
		JSONObject answer = requester.requestMD(request);
		long time2 = System.currentTimeMillis();

		ApplicationFramework.trackSpeed("Request", "getTransportBoard", time2 - time1);

		if (answer != null) {
			JSONObject transportsMap;

			JSONObject result;

			try {
				result = answer.getJSONObject("result");

				transportsMap = result.getJSONObject("data").getJSONObject("transports");

				Iterator<String> it = transportsMap.keys();
				String key;
				JSONArray transports;
				while (it.hasNext()) {
					key = it.next();
					// Vehicle ids not in the registry are skipped, and registry vehicles missing
					// from the response keep the transports they had.
					if (Vehicle.getVehicles().containsKey(key)) {
						transports = transportsMap.getJSONArray(key);
						processVehicleTransports(key, transports);
					}
				}

				// The reset runs before the state loop so that a vehicle absent from the vehicles
				// section ends with an empty state rather than the previous one.
				Iterator<Map.Entry<String, Vehicle>> vehicleIt = Vehicle.getVehicles().entrySet().iterator();
				Map.Entry<String, Vehicle> vm;

				while (vehicleIt.hasNext()) {
					vm = vehicleIt.next();
					vm.getValue().transportState.setValue("");
				}

				JSONObject vehicles = result.getJSONObject("data").getJSONObject("vehicles");
				String vehicleId;
				// names() returns null for an empty object, in which case no state is set.
				for (int i = 0; vehicles.names() != null && i < vehicles.names().length(); i++) {
					vehicleId = vehicles.names().getString(i);
					if (Vehicle.getVehicles().containsKey(vehicleId)) {
						Vehicle.getVehicles().get(vehicleId).transportState.setValue(vehicles.getJSONObject(vehicleId).getString("state"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}

			ActivityFramework.sendHandlerMessage(new HandlerMessage(58));
		}
	}

	/**
	 * Called only for ids present in the registry, so the lookup is not null here. The existing
	 * list is cleared first and then refilled from the array, keyed by transport id.
	 */
	private void processVehicleTransports(String vehicleId, JSONArray transports) throws JSONException {
		Vehicle vehicle = Vehicle.getVehicles().get(vehicleId);

		vehicle.transports.clearTransports();

		JSONObject transportObject;
		Transport transport;
		for (int i = 0; i < transports.length(); i++) {
			transportObject = transports.getJSONObject(i);
			transport = new Transport();
			transport.id.setValue(transportObject.getString("id"));
			transport.dateFrom.setValue(transportObject.getLong("dateFrom") * 1000l);
			transport.dateTo.setValue(transportObject.getLong("dateTo") * 1000l);
			transport.number.setValue(transportObject.getString("number"));
			transport.finished.setValue(transportObject.getBoolean("finished"));

			if (!transportObject.isNull("customerName"))
				transport.customerName.setValue(transportObject.getString("customerName"));

			transport.alarms.setValue(transportObject.getInt("alarms"));
			transport.distance.setValue(transportObject.getDouble("distance"));
			transport.routeDistance.setValue(transportObject.getDouble("routeDistance"));
			// real is true only when the field's text equals "1".
			transport.real.setValue(transportObject.getString("real").equals("1"));

			if (!transportObject.isNull("collisionNext"))
				transport.collisionNext.setValue(transportObject.getLong("collisionNext") * 1000l);

			if (!transportObject.isNull("collisionPrev"))
				transport.collisionPrev.setValue(transportObject.getLong("collisionPrev") * 1000l);

			// Like the other times, timeDifference is scaled from seconds to milliseconds; an
			// absent or null key leaves the new Transport's default.
			if (!transportObject.isNull("timeDifference"))
				transport.timeDifference.setValue(transportObject.getLong("timeDifference") * 1000l);

			vehicle.transports.getTransportsList().put(transport.id.getValue(), transport);
		}
	}
}
