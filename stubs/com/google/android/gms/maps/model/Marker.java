/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker on the
 * stand-in GoogleMap, keeping what the app sets so that a test can read it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
	private final List<Marker> owner;
	private final LatLng position;
	private final String title;
	private BitmapDescriptor icon;
	private float anchorU;
	private float anchorV;
	private float zIndex;
	private final float rotation;

	/**
	 * Made by the stand-in GoogleMap from the options as they are now; owner is its marker list.
	 */
	public Marker(MarkerOptions options, List<Marker> owner)
	{
		if (options.getPosition() == null)
			throw new IllegalArgumentException("no position in MarkerOptions");
		this.owner = owner;
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
		zIndex = options.getZIndex();
		rotation = options.getRotation();
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public void setIcon(BitmapDescriptor icon)
	{
		this.icon = icon;
	}

	public void setAnchor(float u, float v)
	{
		anchorU = u;
		anchorV = v;
	}

	public void setZIndex(float zIndex)
	{
		this.zIndex = zIndex;
	}

	public float getZIndex()
	{
		return zIndex;
	}

	public float getRotation()
	{
		return rotation;
	}

	public void remove()
	{
		owner.remove(this);
	}

	/**
	 * Stand-in only: the current icon.
	 */
	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	/**
	 * Stand-in only: the current horizontal anchor.
	 */
	public float getAnchorU()
	{
		return anchorU;
	}

	/**
	 * Stand-in only: the current vertical anchor.
	 */
	public float getAnchorV()
	{
		return anchorV;
	}
}
