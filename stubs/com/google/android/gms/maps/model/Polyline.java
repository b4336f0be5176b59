/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Polyline): a line on the
 * stand-in GoogleMap, keeping its points, width and colour so that a test can read them.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline
{
	private final List<Polyline> owner;
	private final List<LatLng> points;
	/**
	 * Width and colour are fixed for the line's life, while the real Polyline can change them with
	 * setWidth and setColor.
	 */
	private final float width;
	private final int color;

	/**
	 * Made by the stand-in GoogleMap from the options as they are now; owner is its polyline list.
	 */
	public Polyline(PolylineOptions options, List<Polyline> owner)
	{
		this.owner = owner;
		points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
		width = options.getWidth();
		color = options.getColor();
	}

	public List<LatLng> getPoints()
	{
		return points;
	}

	public float getWidth()
	{
		return width;
	}

	public int getColor()
	{
		return color;
	}

	public void remove()
	{
		owner.remove(this);
	}
}
