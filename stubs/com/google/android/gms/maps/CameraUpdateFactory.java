/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdateFactory), whose real
 * factories throw until Google Play services have initialised the maps SDK.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng, zoom, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(null, Float.NaN, bounds, padding);
	}
}
