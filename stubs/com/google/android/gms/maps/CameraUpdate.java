/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdate): a camera move,
 * turned into a CameraPosition by the stand-in GoogleMap once it knows the map's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	/**
	 * These limits are fixed here, while the real map's zoom limits vary with map type and place.
	 */
	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	/**
	 * Either a target with a zoom (NaN keeps the current zoom) or bounds with a padding in pixels.
	 */
	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding)
	{
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * A target keeps the tilt and bearing; bounds are centred (in Web-Mercator) at the largest zoom
	 * that fits them into the map less the padding, with tilt and bearing 0.
	 */
	CameraPosition resolve(CameraPosition current, int width, int height, float density)
	{
		if (bounds == null)
			return new CameraPosition(target, clampZoom(Float.isNaN(zoom) ? current.zoom : zoom), current.tilt, current.bearing);

		double west = bounds.southwest.longitude;
		double spanX = ((bounds.northeast.longitude - west) % 360.0 + 360.0) % 360.0 / 360.0;
		double south = Projection.mercatorY(bounds.southwest.latitude);
		double north = Projection.mercatorY(bounds.northeast.latitude);
		double world = Projection.worldSize(0f, density);
		double fit = MAX_ZOOM;
		if (spanX > 0)
			fit = Math.min(fit, log2(Math.max(1, width - 2 * padding) / (spanX * world)));
		if (south - north > 0)
			fit = Math.min(fit, log2(Math.max(1, height - 2 * padding) / ((south - north) * world)));
		double latitude = (south == north) ? bounds.southwest.latitude : Projection.latitudeOf((south + north) / 2);
		LatLng centre = new LatLng(latitude, west + spanX * 180.0);
		return new CameraPosition(centre, clampZoom((float) fit), 0f, 0f);
	}

	private static float clampZoom(float zoom)
	{
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private static double log2(double value)
	{
		return Math.log(value) / Math.log(2);
	}
}
