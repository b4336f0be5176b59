/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.BitmapDescriptor): a marker
 * image, kept as a bitmap or a drawable resource id so that a test can read it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId)
	{
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/**
	 * Stand-in only: the copy made by fromBitmap, or null for a resource.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * Stand-in only: the id given to fromResource, or 0 for a bitmap.
	 */
	public int getResourceId()
	{
		return resourceId;
	}
}
