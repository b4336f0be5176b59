/*
 * Refreshes one TransportMV object in place from the server's getTransport response on a worker
 * thread. getTransport builds and sends the request, times it, and hands the transport JSON to
 * processTransports. processTransports overwrites the id, dates, number and distance, sets
 * optional fields only when present, and rebuilds the destinations map. Message 61 reports success
 * and message 1 any parse failure; a null answer sends nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.DestinationMV;
import sk.zalmezo.mdshared.items.TransportMV;

public class ConnectorTransportMV extends Thread {

	/**
	 * The object passed in is mutated directly, so whoever holds it sees the new values, including
	 * a partial update if parsing stops midway.
	 */
	private TransportMV transport;

	public ConnectorTransportMV(TransportMV transport) {
		super();
		this.transport = transport;
	}

	@Override
	public void run() {
		getTransport();
	}

	private void getTransport() {
		RequestMD request = new RequestMD();
		request.setActionName("getTransport");
		// The id value is concatenated without quotes, so it is sent as a bare JSON token and its
		// text must itself form a valid JSON value, such as a number.
		String data = "{\"id\":" + transport.id.getValue() + "}";
		request.setData(data);
		RequesterMD requester = new RequesterMD();

		long time1 = System.currentTimeMillis();
		JSONObject answer = requester.requestMD(request);
		long time2 = System.currentTimeMillis();

		ApplicationFramework.trackSpeed("Request", "getTransport", time2 - time1);

		if (answer != null) {
			JSONObject transportsMap;

			try {
				transportsMap = answer.getJSONObject("result").getJSONObject("data").getJSONObject("transport");
				processTransports(transportsMap);
			} catch (Exception e) {
				e.printStackTrace();
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}

			ActivityFramework.sendHandlerMessage(new HandlerMessage(61));
		}
	}

	/**
	 * Throws when any required key is missing or has the wrong type; getTransport turns any
	 * exception into message 1.
	 */
	private void processTransports(JSONObject transportObject) throws JSONException {

		transport.id.setValue(transportObject.getString("id"));
		// Dates arrive in seconds and are stored in milliseconds, e.g. 42 becomes 42000.
		transport.dateFrom.setValue(transportObject.getLong("dateFrom") * 1000l);
		transport.dateTo.setValue(transportObject.getLong("dateTo") * 1000l);
		transport.number.setValue(transportObject.getString("number"));

		// An optional key that is absent or null leaves that field's earlier value unchanged,
		// whereas a missing required key throws.
		if (!transportObject.isNull("driversNote"))
			transport.driversNote.setValue(transportObject.getString("driversNote"));

		transport.routedDistance.setValue(transportObject.getDouble("routedDistance"));

		if (!transportObject.isNull("customerName"))
			transport.customerName.setValue(transportObject.getString("customerName"));

		if (!transportObject.isNull("unit"))
			transport.unit.setValue(transportObject.getString("unit"));

		// Clearing first means the map ends up holding only destinations from this response.
		transport.destinations.clear();

		JSONArray destinations = transportObject.getJSONArray("destinations");

		DestinationMV destination;
		JSONObject destinationObject;
		for (int i = 0; i < destinations.length(); i++) {
			destinationObject = destinations.getJSONObject(i);

			destination = new DestinationMV();
			destination.id.setValue(destinationObject.getString("id"));

			// remainingDistance, lat, lng, type and countryCode are required here; a missing one
			// throws and aborts the whole refresh.
			destination.remainingDistance.setValue(destinationObject.getDouble("remainingDistance"));

			destination.name.setValue(destinationObject.getString("name"));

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
				destination.unloadingQuantity.setValue(destinationObject.getDouble("unloadingQuantity"));

			if (!destinationObject.isNull("realUnloadingQuantity"))
				destination.realUnloadingQuantity.setValue(destinationObject.getDouble("realUnloadingQuantity"));

			if (!destinationObject.isNull("unloadingNote"))
				destination.unloadingNote.setValue(destinationObject.getString("unloadingNote"));

			if (!destinationObject.isNull("loadingQuantity"))
				destination.loadingQuantity.setValue(destinationObject.getDouble("loadingQuantity"));

			if (!destinationObject.isNull("realLoadingQuantity"))
				destination.realLoadingQuantity.setValue(destinationObject.getDouble("realLoadingQuantity"));

			if (!destinationObject.isNull("loadingNote"))
				destination.loadingNote.setValue(destinationObject.getString("loadingNote"));

			if (!destinationObject.isNull("checked"))
				destination.checked.setValue(destinationObject.getBoolean("checked"));

			destination.countryCode.setValue(destinationObject.getString("countryCode"));

			// A repeated destination id replaces the earlier entry.
			transport.destinations.put(destination.id.getValue(), destination);
		}
	}
}
