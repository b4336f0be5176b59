/*
 * Holds one transport's fields as named properties: its time span, customer, dispatcher, two
 * driver slots, alarm count, distances and collision and time-difference values. It also carries
 * its destinations keyed by string, its order ids and an optional rectangle.
 */
package sk.zalmezo.mdshared.items;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;

public class Transport {

    public PropertyText id = new PropertyText("id", "");
    public PropertyLong dateFrom = new PropertyLong("dateFrom", 0);
    public PropertyLong dateTo = new PropertyLong("dateTo", 0);
    public PropertyText number = new PropertyText("number", "");
    public PropertyBoolean finished = new PropertyBoolean("finished", false);
    public PropertyText customerName = new PropertyText("customerName", "");
    public PropertyText dispatcher = new PropertyText("dispatcher", "");
    public PropertyText driver = new PropertyText("driver", "");
    public PropertyText driverNumber = new PropertyText("driverNumber", "");
    public PropertyText driver2 = new PropertyText("driver2", "");
    public PropertyText driverNumber2 = new PropertyText("driverNumber2", "");
    public PropertyInt alarms = new PropertyInt("alarms", 0);
    public PropertyDouble distance = new PropertyDouble("distance", 0.0d);
    public PropertyDouble routeDistance = new PropertyDouble("routeDistance", 0.0d);
    public PropertyBoolean real = new PropertyBoolean("real", false);
    public PropertyLong collisionNext = new PropertyLong("collisionNext", 0);
    public PropertyLong collisionPrev = new PropertyLong("collisionPrev", 0);
    public PropertyLong timeDifference = new PropertyLong("timeDifference", 0);
    /**
     * A `LinkedHashMap`, so iterating destinations follows the order in which they were inserted.
     */
    public LinkedHashMap<String, Destination> destinations = new LinkedHashMap<>();
    public ArrayList<String> orders = new ArrayList<>();
    /**
     * Stays null until something assigns it.
     */
    public Rect rect;
}
