/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.VisibleRegion): what the
 * stand-in Projection reports as shown on screen.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion
{
	/**
	 * This holds only the bounds, while the real class also carries the four corner points.
	 */
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds)
	{
		this.latLngBounds = latLngBounds;
	}
}
