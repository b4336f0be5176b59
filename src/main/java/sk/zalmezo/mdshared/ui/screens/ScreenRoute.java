/*
 * Displays one route on a Google map and lets the user open its start or end point in an external
 * map app. onShowing first checks Google Play services: if they are unavailable it shows the error
 * dialog, otherwise it installs the Map content and draws once the map fragment has a view.
 * onDrawing decodes the route into a polyline and adds START and STOP markers. It also collects
 * every point into the static ScreenMap.boundsBuilder and, after a short delay, animates the
 * camera to fit those points. Back navigation returns to the screen passed to the constructor.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.List;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Route;
import sk.zalmezo.mdshared.items.Vehicle;

public class ScreenRoute extends ScreenApplication {
	private Route route;

	/**
	 * Screen to return to on back; onBackPressed casts it to ScreenApplication, so it must be one.
	 */
	private Screen backScreen;

	public ScreenRoute(Route route, Screen backScreen) {
		this.route = route;
		this.backScreen = backScreen;
	}

	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_route));
		hideBottomTabs();
		if (Vehicle.isVehicleSelected())
			showVehicleTabs();
		tabMap.activate();
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ActivityMD.getActivity());
		if (result != ConnectionResult.SUCCESS) {
			// Request code 1001 identifies this Play services resolution dialog; the map is not
			// built on this path.
			final Dialog PBdialog = GooglePlayServicesUtil.getErrorDialog(result, ActivityMD.getActivity(), 1001);
			PBdialog.show();
		} else {
			ActivityMD.setContent(new Map());
			SupportMapFragment mapFragment = (SupportMapFragment) ActivityMD.getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
			// Drawing is skipped while the fragment or its view is missing, because there is no
			// map to draw on yet.
			if ((mapFragment != null) && (mapFragment.getView() != null))
				draw();
		}
	}

	@Override
	public void onDrawing() {
		super.onDrawing();
		// Nothing can be added until the GoogleMap instance exists, so an early call simply does
		// nothing.
		if (Map.googleMap == null)
			return;
		Map.initialise();

		// The builder is a static shared with ScreenMap, so it is replaced here to keep points
		// from an earlier drawing out of the camera bounds.
		ScreenMap.boundsBuilder = LatLngBounds.builder();
		// route.route holds a Google encoded polyline; an empty string decodes to an empty list,
		// which leaves the builder with no points.
		List<LatLng> decodedList = PolyUtil.decode(route.route);
		
		PolylineOptions options = new PolylineOptions();
		options.width(5);
		options.color(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.blue));

		for (LatLng point: decodedList) {
			options.add(point);
			ScreenMap.boundsBuilder.include(point);
		}

		Logger.log("Pridavam polyline");
		Map.googleMap.addPolyline(options);
		// Markers are added after the polyline, so a failure here (for example a null start or
		// end) still leaves the line on the map.
		try {
			// The title carries a geo URI rather than display text, e.g. start 48.1,17.1 gives
			// "geo:0,0?q=48.1,17.1", which the click listener opens.
			Map.googleMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("START", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.map_green))))
				.position(route.start)
				.title("geo:0,0?q=" + route.start.latitude + "," + route.start.longitude)
			);
			Map.googleMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("STOP", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red))))
				.position(route.end)
				.title("geo:0,0?q=" + route.end.latitude + "," + route.end.longitude)
			);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Launch maps
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(marker.getTitle()));
				// Without this check startActivity would throw ActivityNotFoundException on a
				// device with no app for geo URIs.
				if (intent.resolveActivity(ActivityMD.getActivity().getPackageManager()) != null) {
					ActivityMD.getActivity().startActivity(intent);
				}
				// Returning true consumes the click, so the map's default marker behaviour does
				// not run.
				return true;
			}
		});

		// prehliadanie suradnic poloziek
		Handler handler = new Handler();
		// The 250 ms delay gives the map time to lay out; newLatLngBounds with padding fails on a
		// map that has no size yet.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// build() throws when no point was included (empty route), and the camera update
				// can fail before layout; both are caught so drawing never crashes here.
				try {
					Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(ScreenMap.boundsBuilder.build(), (int) Helper.convertDpToPixel(50)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, (long) 250);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		((ScreenApplication) backScreen).alreadyShown = false;
		backScreen.show();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}
}
