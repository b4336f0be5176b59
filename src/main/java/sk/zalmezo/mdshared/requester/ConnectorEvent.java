package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.items.Event;
import sk.zalmezo.mdshared.threads.EventLocationGetter;

/**
 * Connector which causes to retrieve event from server and store it in Events container
 */
public class ConnectorEvent extends Thread {

    /**
     * Id of event we want to retrieve from server
     */
    private String eventId;

    /**
     * Construct connector to retrieve event with specified ID
     *
     * @param eventId ID of event we want to retrieve from server
     */
    public ConnectorEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * This method runs in the separated thread
     */
    public void run() {
        getEvent();
    }

    /**
     * Tries to retrieve Event from server
     */
    private void getEvent() {
        RequestMD rt = new RequestMD();
        rt.setActionName("getEvent");
        // The event id is placed inside quotes without escaping, so it is sent as a JSON string
        // exactly as given.
        rt.setData("{\"id\":\"" + this.eventId + "\"}");

        RequesterMD requester = new RequesterMD();
        long time = System.currentTimeMillis();
        JSONObject result = requester.requestMD(rt);
        long elapsedTime = System.currentTimeMillis() - time;
        ApplicationFramework.trackSpeed("Request", "getEvent", elapsedTime);

        if (result != null) {
            try {
                // Parse the event and add it to the allEvents container
                JSONObject event = result.getJSONObject("result").getJSONObject("event");

                Event ph = new Event();
                ph.id.setValue(event.getString("id"));
                ph.eventId.setValue(event.getString("eventId"));
                ph.vehicleId.setValue(event.getString("vehicleId"));
                ph.rn.setValue(event.getString("rn"));
                ph.transportId.setValue(event.getString("transportId"));
                ph.transportNumber.setValue(event.getString("transportNumber"));
                ph.title.setValue(event.getString("title"));
                // The server sends seconds and the app stores milliseconds, e.g. 1700000000
                // becomes 1700000000000.
                ph.date.setValue(event.getLong("date") * 1000L);
                ph.description.setValue(event.getString("description"));

                // note, resolvedTime and position are optional. Each is read only when present and
                // not null, so otherwise it keeps its default.
                if (!event.isNull("note")) ph.note.setValue(event.getString("note"));

                ph.isResolved.setValue(event.getBoolean("isResolved"));
                if (!event.isNull("resolvedTime"))
                    ph.resolvedTime.setValue(event.getLong("resolvedTime") * 1000L);
                ph.solved.setValue(event.getString("solved"));
                ph.resolutionText.setValue(event.getString("resolutionText"));

                // Without a position, lat and lng stay unset, but place is still read as a
                // required field.
                if (!event.isNull("position")) {
                    JSONObject position = event.getJSONObject("position");
                    ph.lat.setValue(position.getDouble("lat"));
                    ph.lng.setValue(position.getDouble("lng"));
                }
                ph.place.setValue(event.getString("place"));
                ph.type.setValue(event.getInt("type"));

                // The map is keyed by id, so refetching an event replaces the earlier entry with
                // the same id.
                Events.allEvents.getEventsList().put(ph.id.getValue(), ph);

                // start thread resolving place locations of events
                new EventLocationGetter().start();
            } catch (Exception e) {
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }
            // The message carries the requested eventId, not the id read from the response.
            HandlerMessage msg = new HandlerMessage(28);
            msg.setProperty(new PropertyText("eventId", this.eventId));
            ActivityFramework.sendHandlerMessage(msg);
        }
    }

}
