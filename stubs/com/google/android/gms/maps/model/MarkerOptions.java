/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions): the options
 * the app chains, with the real defaults (anchor at the bottom centre).
 */
package com.google.android.gms.maps.model;

/**
 * Chained marker options keep only what the app sets, unlike the real Parcelable class, which also
 * has snippet, alpha, draggable, flat and visibility.
 */
public final class MarkerOptions
{
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private float zIndex = 0f;
	private float rotation = 0f;

	public MarkerOptions position(LatLng position)
	{
		if (position == null)
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v)
	{
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions zIndex(float zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions rotation(float rotation)
	{
		this.rotation = rotation;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public float getAnchorU()
	{
		return anchorU;
	}

	public float getAnchorV()
	{
		return anchorV;
	}

	public float getZIndex()
	{
		return zIndex;
	}

	public float getRotation()
	{
		return rotation;
	}
}
