/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap): keeps the map type,
 * traffic layer and listeners the app sets so that they can be read back.
 */
package com.google.android.gms.maps;

import android.view.View;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled = false;
	private View view;
	private OnCameraChangeListener onCameraChangeListener;

	public interface OnCameraChangeListener
	{
		void onCameraChange(com.google.android.gms.maps.model.CameraPosition position);
	}

	void setView(View view)
	{
		this.view = view;
	}

	public int getMapType()
	{
		return mapType;
	}

	public void setMapType(int mapType)
	{
		this.mapType = mapType;
	}

	public boolean isTrafficEnabled()
	{
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean trafficEnabled)
	{
		this.trafficEnabled = trafficEnabled;
	}

	public void clear()
	{
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		onCameraChangeListener = listener;
	}
}
