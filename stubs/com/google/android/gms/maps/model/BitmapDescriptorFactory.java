/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.BitmapDescriptorFactory),
 * whose real factories throw until Google Play services have initialised the maps SDK.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
	/**
	 * The bitmap is copied, as the real SDK hands it on at once: the app recycles it right after.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image)
	{
		if (image == null)
			throw new NullPointerException("image must not be null");
		Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
		return new BitmapDescriptor(image.copy(config, false), 0);
	}

	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(null, resourceId);
	}
}
