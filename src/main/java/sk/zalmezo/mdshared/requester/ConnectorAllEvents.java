/*
 * Loads a page of events for one vehicle or for all vehicles and stores them in the matching event
 * list. run first makes sure the event type names are cached through getEventNames, and it
 * requests events only when that succeeds. Parsed events go into the vehicle's events list when
 * vehicleId names a known vehicle, otherwise into Events.allEvents. An empty page marks that list
 * finished. On success it starts EventLocationGetter and posts handler message 23.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.items.Event;
import sk.zalmezo.mdshared.items.EventType;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.threads.EventLocationGetter;

public class ConnectorAllEvents extends Thread {

	private String vehicleId;
	private String eventTypeId;
	/**
	 * start and count are passed unchanged to the request as the paging offset and page size.
	 */
	private int start, count;
	private boolean resolvedEvents;
	
	public ConnectorAllEvents(String vehicleId, String eventTypeId, boolean resolvedEvents, int start, int count) {
		this.vehicleId = vehicleId;
		this.eventTypeId = eventTypeId;
		this.resolvedEvents = resolvedEvents;
		this.start = start;
		this.count = count;
	}
	
	@Override
	public void run() {

		if (ConnectorAllEvents.getEventNames()) {
			this.getAllEvents();
		}
		
	}
	
	public static boolean getEventNames() {

		// Types are fetched only while the cache is empty, so after one success later calls return
		// true without a request.
		if (Events.getEventTypes().size() == 0) {
			
			RequestMD request = new RequestMD();
	
			request.setActionName("getEventsName");
			request.setData("{}");
	
			RequesterMD requster = new RequesterMD();
			
			long tick = System.currentTimeMillis();
			
			JSONObject response = requster.requestMD(request);
			
			ApplicationFramework.trackSpeed("Request", "getEventsName", System.currentTimeMillis() - tick);
			
			JSONArray events;
	
			try {
	
				events = response.getJSONObject("result")
						.getJSONArray("events");
	
				Logger.log("Počet typov udalostí: " + events.length());
	
				for (int i = 0; i < (events.length()); i++) {
					JSONObject singleEvent = events.getJSONObject(i);
	
					EventType event = new EventType();
	
					event.id.setValue(singleEvent.getString("id"));
					event.name.setValue(singleEvent.getString("name"));
					event.code.setValue(singleEvent.getString("modulName"));
					
					Events.getEventTypes().put(event.id.getValue(), event);
	
				}
	
				return true;
	
			} catch (Exception e) {
				// A null response also ends up here and gives false; this method posts no handler
				// message.
				e.printStackTrace();
			}
	
			return false;

		}
		
		return true;
	}
	
	private void getAllEvents() {

		RequestMD request = new RequestMD();

		request.setActionName("getEvents");
		
		String filter = "";
		if (!this.resolvedEvents) {
			filter = ", \"filter\":\"unresolved\"";
		}
		
		String vehicles = "";
		if (!this.vehicleId.equals("")) {
			// vehicleId is inserted unquoted into the array, so it must already be valid JSON
			// array content; getAllVehicleIds supplies the content when no vehicle is chosen.
			vehicles = "\"vehiclesId\":[" + this.vehicleId + "]";
		} else {
			vehicles = "\"vehiclesId\":[" + Vehicle.getAllVehicleIds() + "]";
		}
		
		String eventType = "";
		if (!this.eventTypeId.equals("")) {
			eventType = ", \"filterId\":\"" + this.eventTypeId + "\"";
		}
		
		// v decides where parsed events are stored and which list is marked finished.
		Vehicle v = (Vehicle) Vehicle.getVehicles().get(this.vehicleId);
		
		if (v == null) {
			if (!this.vehicleId.equals("")) {
				// An unknown non-empty id posts message 1, but the request still runs and its
				// events go into Events.allEvents.
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
		} 
		
		// Example: vehicleId 5, unresolved only, eventTypeId 3, start 0, count 20 give
		// {"vehiclesId":[5], "filter":"unresolved", "filterId":"3", "start":0, "count":20}.
		request.setData("{" + vehicles + filter + eventType + ", \"start\":" + this.start + ", \"count\":" + this.count + "}");

		RequesterMD requster = new RequesterMD();
		
		JSONObject response = requster.requestMD(request);
		
		if (response == null) {
			// A null response ends the method without posting message 1 or 23.
			return;
		}

		JSONArray events;

		try {

			events = response.getJSONObject("result")
					.getJSONArray("events");

			Logger.log("Počet všetkých udalostí: " + events.length());
			
			// An empty page means there are no more events to page through.
			if (events.length() == 0) {
				if (v != null) {
					v.events.setFinished(true);
				} else {
					Events.allEvents.setFinished(true);
				}
			}
			
			for (int i = 0; i < (events.length()); i++) {
				JSONObject singleEvent = events.getJSONObject(i);

				Event event = new Event();

				event.id.setValue(singleEvent.getString("id"));
				event.eventId.setValue(singleEvent.getString("eventId"));
				event.vehicleId.setValue(singleEvent.getString("vehicleId"));
				event.rn.setValue(singleEvent.getString("rn"));
				event.transportId.setValue(singleEvent.getString("transportId"));
				event.transportNumber.setValue(singleEvent.getString("transportNumber"));
				event.title.setValue(singleEvent.getString("title"));
				// The server sends seconds, and the value is stored in milliseconds, e.g. 1700
				// becomes 1700000.
				event.date.setValue(singleEvent.getLong("date") * 1000);
				event.description.setValue(singleEvent.getString("description"));
				if (!singleEvent.isNull("note")) {
					event.note.setValue(singleEvent.getString("note"));
				}
				event.isResolved.setValue(singleEvent.getBoolean("isResolved"));
				if (!singleEvent.isNull("resolvedTime")) {
					event.resolvedTime.setValue(singleEvent.getLong("resolvedTime") * 1000);
				}
				event.solved.setValue(singleEvent.getString("solved"));
				
				// A literal "null" text in solved is stored as empty.
				if (event.solved.getValue().equals("null")) {
					event.solved.setValue("");
				}
				
				if (!singleEvent.isNull("resolutionText")) {
					event.resolutionText.setValue(singleEvent.getString("resolutionText"));
				}
				
				if (!singleEvent.isNull("position")) {
					JSONObject position = singleEvent.getJSONObject("position");
					event.lat.setValue(position.getDouble("lat"));
					event.lng.setValue(position.getDouble("lng"));
				}
				
				event.place.setValue(singleEvent.getString("place"));

				event.type.setValue(singleEvent.getInt("type"));

				// A failing put is logged and skipped, so the remaining events still load.
				try {
					if (v != null) {
						v.events.getEventsList().put(event.id.getValue(), event);
					} else {
						Events.allEvents.getEventsList().put(event.id.getValue(), event);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			}

			// Load event locations
			EventLocationGetter getter = new EventLocationGetter();
			// The getter runs on its own thread, so message 23 is posted without waiting for
			// locations.
			getter.start();
			
		} catch (Exception e2) {
			e2.printStackTrace();
			// A parse error posts message 1 and returns before 23, leaving the events parsed so
			// far in the list.
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			return;
		}

		ActivityFramework.sendHandlerMessage(new HandlerMessage(23));
		
	}

}
