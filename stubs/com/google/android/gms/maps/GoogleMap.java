/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap), which draws only
 * through Google Play services: keeps the map type, traffic layer, markers, polylines, camera and
 * listeners the app sets so that they can be read back, and lets a test click and move the map.
 * Camera animations end on the main looper, as the real ones do later.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	/** Map size used while the map view has not been laid out. */
	private static final int DEFAULT_WIDTH = 1080;
	private static final int DEFAULT_HEIGHT = 1920;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled = false;
	private boolean myLocationEnabled = false;
	private View view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0f, 0f);
	private OnCameraChangeListener onCameraChangeListener;
	private OnCameraMoveStartedListener onCameraMoveStartedListener;
	private OnCameraIdleListener onCameraIdleListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraMoveStartedListener
	{
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;

		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraIdleListener
	{
		void onCameraIdle();
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng latLng);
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

	public boolean isMyLocationEnabled()
	{
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		// This only stores the flag, while the real map throws SecurityException without a
		// location permission.
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * Removes the markers and polylines; the listeners stay, as on the real map.
	 */
	public void clear()
	{
		markers.clear();
		polylines.clear();
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	/**
	 * The camera moves when the main looper next runs, then the listeners hear of it.
	 */
	public void animateCamera(final CameraUpdate update)
	{
		// This may be called from any thread and always gets a size, while the real map throws
		// IllegalStateException off the main thread or for a bounds update before layout.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				moveCamera(update.resolve(camera, getWidth(), getHeight(), getDensity()), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
			}
		});
	}

	public Projection getProjection()
	{
		return new Projection(camera, getWidth(), getHeight(), getDensity());
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		onCameraChangeListener = listener;
	}

	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener)
	{
		onCameraMoveStartedListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener)
	{
		onCameraIdleListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}

	/**
	 * Stand-in only: the markers on the map, oldest first.
	 */
	public List<Marker> getMarkers()
	{
		return Collections.unmodifiableList(new ArrayList<>(markers));
	}

	/**
	 * Stand-in only: the polylines on the map, oldest first.
	 */
	public List<Polyline> getPolylines()
	{
		return Collections.unmodifiableList(new ArrayList<>(polylines));
	}

	/**
	 * Stand-in only: a tap on a marker. Unless the listener consumes it, the map centres on the
	 * marker by an animation, as the real one does by default (it shows no info window here).
	 */
	public void clickMarker(final Marker marker)
	{
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker))
			return;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				moveCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing), OnCameraMoveStartedListener.REASON_API_ANIMATION);
			}
		});
	}

	/**
	 * Stand-in only: a tap on the map away from any marker.
	 */
	public void clickMap(LatLng latLng)
	{
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(latLng);
	}

	/**
	 * Stand-in only: the user drags, pinches or turns the map to this camera; the listeners hear
	 * of it at once.
	 */
	public void moveCameraByUser(CameraPosition position)
	{
		moveCamera(position, OnCameraMoveStartedListener.REASON_GESTURE);
	}

	private void moveCamera(CameraPosition position, int reason)
	{
		if (onCameraMoveStartedListener != null)
			onCameraMoveStartedListener.onCameraMoveStarted(reason);
		camera = position;
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(position);
		if (onCameraIdleListener != null)
			onCameraIdleListener.onCameraIdle();
	}

	private boolean hasSize()
	{
		return view != null && view.getWidth() > 0 && view.getHeight() > 0;
	}

	private int getWidth()
	{
		return hasSize() ? view.getWidth() : DEFAULT_WIDTH;
	}

	private int getHeight()
	{
		return hasSize() ? view.getHeight() : DEFAULT_HEIGHT;
	}

	private float getDensity()
	{
		return view != null ? view.getResources().getDisplayMetrics().density : 1f;
	}
}
