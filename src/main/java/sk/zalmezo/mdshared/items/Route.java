/*
 * Holds a route's start, end, ordered via points and encoded path text.
 */
package sk.zalmezo.mdshared.items;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Route {
    public LatLng start;
    public LatLng end;
    public ArrayList<LatLng> viapoints = new ArrayList<>();
    public String route;

}
