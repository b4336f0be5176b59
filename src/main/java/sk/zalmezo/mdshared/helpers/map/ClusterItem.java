/*
 * Defines what a map cluster entry exposes: its geographic position, title, snippet, vehicle and
 * screen point.
 */
package sk.zalmezo.mdshared.helpers.map;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import sk.zalmezo.mdshared.items.Vehicle;

public interface ClusterItem {
	LatLng getPosition();
	String getTitle();
	String getSnippet();
	Vehicle getVehicle();
	Point getScreenXY();
}
