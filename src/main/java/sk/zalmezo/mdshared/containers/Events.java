/*
 * Holds events keyed by string in insertion order, with a start offset, a fixed count of 20, a
 * finished flag and a scroll position. It also holds a static table of event types shared across
 * the app. One shared instance, allEvents, is kept statically, and getEventItemsAsArrayList turns
 * the map's values into a list of rows.
 */
package sk.zalmezo.mdshared.containers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.items.Event;
import sk.zalmezo.mdshared.items.EventType;

public class Events {
    /**
     * Single shared instance; state set through it is visible to every user of the field.
     */
    public static Events allEvents = new Events();

    /**
     * Static, so one event-type table is shared by all instances, and setEventTypes replaces it
     * for all of them.
     */
    private static LinkedHashMap<String, EventType> eventTypes = new LinkedHashMap<String, EventType>();

    private int start = 0;
    private final int count = 20;

    private boolean finished = false;

    private LinkedHashMap<String, Event> events = new LinkedHashMap<String, Event>();

    public int lastScrollPosition = 0;

    /**
     * Empties the map and resets the scroll position, the offset and the finished flag together.
     */
    public void clearEvents() {
        this.events.clear();
        this.lastScrollPosition = 0;
        this.setStart(0);
        this.setFinished(false);
    }

    public int getStart() {
        return this.start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public LinkedHashMap<String, Event> getEventsList() {
        return this.events;
    }

    /**
     * Despite its name, this replaces the event map.
     */
    public void setDrives(LinkedHashMap<String, Event> events) {
        this.events = events;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Copies the event values in insertion order into a new list; the map itself is left
     * unchanged.
     */
    public ArrayList<ListItem> getEventItemsAsArrayList(){
        ArrayList<ListItem> eventItems = new ArrayList<ListItem>();

        Iterator<Map.Entry<String, Event>> iterator = this.events.entrySet().iterator();

        // Any exception is printed and the rows gathered so far are still returned, so the list
        // may be partial.
        try {
            while (iterator.hasNext()) {
                Event eventItem = iterator.next().getValue();

                eventItems.add(eventItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventItems;
    }
	
	/**
	 * Returns the shared static table itself, so changes made by callers affect every user.
	 */
	public static LinkedHashMap<String, EventType> getEventTypes() {
        return eventTypes;
    }

    public static void setEventTypes(LinkedHashMap<String, EventType> eventTypes) {
        Events.eventTypes = eventTypes;
    }

    public int getCount() {
        return this.count;
    }
}
