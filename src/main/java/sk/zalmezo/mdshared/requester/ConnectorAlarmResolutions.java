/*
 * Loads the possible resolutions for one alarm event on a background thread and adds them to that
 * event's eventResolutions map, keyed by resolution id. The event is given in the constructor, and
 * run makes a single request.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Event;

public class ConnectorAlarmResolutions extends Thread {

	private Event event;

	public ConnectorAlarmResolutions(Event event) {
		this.event = event;
	}

	@Override
	public void run() {
		this.getAlarmResolutions();
	}

	public void getAlarmResolutions() {

		RequestMD request = new RequestMD();

		request.setActionName("getAlarmResolutions");
		// The eventId is inserted into the JSON text by concatenation, e.g. 42 gives
		// {"alarmId":"42"}.
		request.setData("{\"alarmId\":\"" + this.event.eventId.getValue() + "\"}");

		RequesterMD requster = new RequesterMD();

		long tick = System.currentTimeMillis();

		JSONObject response = requster.requestMD(request);

		ApplicationFramework.trackSpeed("Request", "getAlarmResolutions", System.currentTimeMillis() - tick);

		JSONArray resolutions;

		try {

			resolutions = response.getJSONObject("result").getJSONArray("resolutions");

			Logger.log("Počet riešení alarmu : " + resolutions.length());

			for (int i = 0; i < (resolutions.length()); i++) {
				JSONObject singleResolution = resolutions.getJSONObject(i);

				Entity resolution = new Entity();

				resolution.id.setValue(singleResolution.getString("id"));
				resolution.name.setValue(singleResolution.getString("text"));
				
				// put replaces an entry with the same id, so repeated loads update entries rather
				// than duplicate them; the map is not cleared first.
				this.event.eventResolutions.put(resolution.id.getValue(), resolution);

			}

		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
		
		// Sent after both success and failure, so listeners get 26 even after message 1.
		ActivityFramework.sendHandlerMessage(new HandlerMessage(26));

	}

}
