/*
 * Downloads all transports for one vehicle on a worker thread and stores them as new TransportMV
 * objects in the static TransportMV.transports list. getTransports sends the request, replaces the
 * list with an empty one, and calls processTransports for each array entry. Each call builds a
 * TransportMV with its destinations and appends it. Message 60 reports success, message 1 any
 * parse failure, and a null answer sends nothing.
 */
package sk.zalmezo.mdshared.requester;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.DestinationMV;
import sk.zalmezo.mdshared.items.TransportMV;

public class ConnectorTransportsMV extends Thread {

	/**
	 * The vehicle id is inserted into the request unquoted, so its text must itself be a valid
	 * JSON value, for example a number.
	 */
	private String vehicleId;

	public ConnectorTransportsMV(String vehicleId) {
		super();
		this.vehicleId = vehicleId;
	}

	@Override
	public void run() {
		getTransports();
	}

	private void getTransports() {
		RequestMD request = new RequestMD();
		request.setActionName("getVehiclesTransports");
		String data = "{\"vehicleId\":" + vehicleId + "}";
		request.setData(data);
		RequesterMD requester = new RequesterMD();

		long time1 = System.currentTimeMillis();
		JSONObject answer = requester.requestMD(request);
		long time2 = System.currentTimeMillis();

		ApplicationFramework.trackSpeed("Request", "getVehiclesTransports",
				time2 - time1);

		if (answer != null) {
			JSONObject result;
			JSONArray transports;

			try {
				result = answer.getJSONObject("result");

				transports = result.getJSONObject("data").getJSONArray("transports");

				// The list is replaced only after result and data have parsed, so a malformed
				// envelope leaves the earlier list in place. Once replaced, a failure midway
				// leaves the transports parsed so far, in response order.
				TransportMV.transports = new ArrayList<TransportMV>();

				for (int i = 0; i < transports.length(); i++) {
					processTransports(transports.getJSONObject(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}

			ActivityFramework.sendHandlerMessage(new HandlerMessage(60));
		}
	}

	/**
	 * Builds a new TransportMV rather than updating an existing one, so values from earlier
	 * downloads never carry over. A missing required key throws and stops the whole batch.
	 */
	private void processTransports(JSONObject transportObject)
			throws JSONException {

		TransportMV transport;
		transport = new TransportMV();
		transport.id.setValue(transportObject.getString("id"));
		// Seconds from the server become milliseconds: 1000 becomes 1000000.
		transport.dateFrom.setValue(transportObject.getLong("dateFrom") * 1000l);
		transport.dateTo.setValue(transportObject.getLong("dateTo") * 1000l);
		transport.number.setValue(transportObject.getString("number"));

		// Optional keys are read only when present and non-null; the new object keeps its defaults
		// for the rest.
		if (!transportObject.isNull("driversNote"))
			transport.driversNote
					.setValue(transportObject.getString("driversNote"));

		transport.routedDistance.setValue(transportObject
				.getDouble("routedDistance"));

		if (!transportObject.isNull("customerName"))
			transport.customerName.setValue(transportObject
					.getString("customerName"));

		if (!transportObject.isNull("unit"))
			transport.unit.setValue(transportObject.getString("unit"));

		// destinations is required, and an empty array gives a transport with no destinations.
		JSONArray destinations = transportObject.getJSONArray("destinations");

		DestinationMV destination;
		JSONObject destinationObject;
		for (int i = 0; i < destinations.length(); i++) {
			destinationObject = destinations.getJSONObject(i);

			destination = new DestinationMV();
			destination.id.setValue(destinationObject.getString("id"));

			destination.remainingDistance.setValue(destinationObject
					.getDouble("remainingDistance"));

			destination.name.setValue(destinationObject.getString("name"));

			// Coordinates, remainingDistance, type and countryCode are required for every
			// destination.
			destination.lat.setValue(destinationObject.getDouble("lat"));
			destination.lng.setValue(destinationObject.getDouble("lng"));

			destination.type.setValue(destinationObject.getString("type"));
			destination.name.setValue(destinationObject.getString("name"));

			if (!destinationObject.isNull("sta"))
				destination.sta.setValue(destinationObject.getLong("sta") * 1000l);

			if (!destinationObject.isNull("ata"))
				destination.ata.setValue(destinationObject.getLong("ata") * 1000l);

			if (!destinationObject.isNull("std"))
				destination.std.setValue(destinationObject.getLong("std") * 1000l);

			if (!destinationObject.isNull("atd"))
				destination.atd.setValue(destinationObject.getLong("atd") * 1000l);

			if (!destinationObject.isNull("cmr"))
				destination.cmr.setValue(destinationObject.getString("cmr"));

			if (!destinationObject.isNull("unloadingQuantity"))
				destination.unloadingQuantity.setValue(destinationObject
						.getDouble("unloadingQuantity"));

			if (!destinationObject.isNull("realUnloadingQuantity"))
				destination.realUnloadingQuantity.setValue(destinationObject
						.getDouble("realUnloadingQuantity"));

			if (!destinationObject.isNull("unloadingNote"))
				destination.unloadingNote.setValue(destinationObject
						.getString("unloadingNote"));

			if (!destinationObject.isNull("loadingQuantity"))
				destination.loadingQuantity.setValue(destinationObject
						.getDouble("loadingQuantity"));

			if (!destinationObject.isNull("realLoadingQuantity"))
				destination.realLoadingQuantity.setValue(destinationObject
						.getDouble("realLoadingQuantity"));

			if (!destinationObject.isNull("loadingNote"))
				destination.loadingNote.setValue(destinationObject
						.getString("loadingNote"));

			if (!destinationObject.isNull("checked"))
				destination.checked.setValue(destinationObject
						.getBoolean("checked"));

			destination.countryCode.setValue(destinationObject
					.getString("countryCode"));

			// Keyed by destination id, so a repeated id keeps the last one parsed.
			transport.destinations.put(destination.id.getValue(), destination);
		}

		// A transport is added only after all its destinations have parsed, so a failing transport
		// never appears in the list.
		TransportMV.transports.add(transport);
	}
}
