/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.Projection): maps positions to
 * screen pixels of the stand-in map with Web-Mercator math, the world being 256 dp wide at zoom 0,
 * the camera target at the centre of the map view and the bearing turning the map about it.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double scale;
	private final double bearing;

	/**
	 * A snapshot of the camera and the map size, as the real one is.
	 */
	Projection(CameraPosition camera, int width, int height, float density)
	{
		this.camera = camera;
		this.width = width;
		this.height = height;
		scale = worldSize(camera.zoom, density);
		bearing = Math.toRadians(camera.bearing);
	}

	/**
	 * Tilt is ignored here, while the real projection accounts for it, so points seen by a tilted
	 * camera land elsewhere.
	 */
	public Point toScreenLocation(LatLng location)
	{
		double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
		dx -= Math.floor(dx + 0.5); // the nearest copy of the world
		double px = dx * scale;
		double py = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * scale;
		return new Point((int) Math.round(width / 2.0 + px * Math.cos(bearing) + py * Math.sin(bearing)),
			(int) Math.round(height / 2.0 - px * Math.sin(bearing) + py * Math.cos(bearing)));
	}

	/**
	 * The box around the four screen corners.
	 */
	public VisibleRegion getVisibleRegion()
	{
		// Tilt is ignored here too, while under tilt the real visible region reaches farther at
		// the top of the screen.
		if (bearing == 0)
			return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
		return new VisibleRegion(LatLngBounds.builder().include(fromScreen(0, 0)).include(fromScreen(width, 0))
			.include(fromScreen(0, height)).include(fromScreen(width, height)).build());
	}

	private LatLng fromScreen(double x, double y)
	{
		double ox = x - width / 2.0;
		double oy = y - height / 2.0;
		double px = ox * Math.cos(bearing) - oy * Math.sin(bearing);
		double py = ox * Math.sin(bearing) + oy * Math.cos(bearing);
		double mx = mercatorX(camera.target.longitude) + px / scale;
		double my = mercatorY(camera.target.latitude) + py / scale;
		return new LatLng(latitudeOf(my), mx * 360.0 - 180.0);
	}

	static double worldSize(float zoom, float density)
	{
		return 256.0 * density * Math.pow(2, zoom);
	}

	static double mercatorX(double longitude)
	{
		return (longitude + 180.0) / 360.0;
	}

	/**
	 * 0 at the top of the world, 1 at the bottom.
	 */
	static double mercatorY(double latitude)
	{
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitudeOf(double mercatorY)
	{
		return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
	}
}
