/*
 * Embeds a Google map fragment inside a container layout and adds buttons that cycle the map type
 * and toggle traffic. getView(parent) first checks Google Play services and shows the platform
 * error dialog when they are unavailable. Otherwise it either inflates the map fragment layout and
 * requests the map asynchronously with the activity as callback, or moves an existing fragment
 * view into this container. Both button handlers act on the static googleMap and do nothing while
 * it is null.
 */
package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ui.Component;

public class Map extends Component
{
	public static GoogleMap googleMap;

	public Map() {
		super(R.layout.component_map_container);
	}

	@Override
	public View getView(ViewGroup parent) {
		super.getView(parent);
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ActivityFramework.getActivity());

		if (status != ConnectionResult.SUCCESS) {  // Google Play Services are not available
			int requestCode = 1001;
			GooglePlayServicesUtil.getErrorDialog(status, ActivityFramework.getActivity(), requestCode).show();

		} else { // Google Play Services are available
			SupportMapFragment frag = (SupportMapFragment) ActivityFramework.getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
			// Reusing a fragment that already has a view keeps a single map fragment with id
			// R.id.map instead of inflating another. Its view is detached from its old parent
			// first, because a view may have only one parent.
			if(frag==null || frag.getView()==null) {
				ActivityFramework.getActivity().getLayoutInflater().inflate(R.layout.component_map, ((LinearLayout) view.findViewById(R.id.for_map)), true);
				frag = (SupportMapFragment) ActivityFramework.getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
				frag.getMapAsync(ActivityFramework.getActivity());
			} else {
				if(frag.getView().getParent()!=null)
					((LinearLayout)frag.getView().getParent()).removeView(frag.getView());
				((LinearLayout)view.findViewById(R.id.for_map)).removeAllViews();
				((LinearLayout)view.findViewById(R.id.for_map)).addView(frag.getView());
			}

			view.findViewById(R.id.icon_switch_map_type).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (googleMap != null) {
						// Cycles satellite to hybrid to normal, and any other type to satellite.
						// The icon then shows ic_no_satellite while satellite imagery is on.
						if(googleMap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE) {
							googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						} else if(googleMap.getMapType()==GoogleMap.MAP_TYPE_HYBRID) {
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						} else {
							googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						}
						((ImageView)(Map.this.view.findViewById(R.id.icon_switch_map_type))).setImageResource(
								googleMap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE || googleMap.getMapType()==GoogleMap.MAP_TYPE_HYBRID  ?
								R.drawable.ic_no_satellite : R.drawable.ic_satellite);
					}
				}
			});

			view.findViewById(R.id.icon_switch_map_traffic).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if (googleMap != null) {
						if(googleMap.isTrafficEnabled()) {
							googleMap.setTrafficEnabled(false);
						} else {
							googleMap.setTrafficEnabled(true);
						}
					}
				}
			});
		}
		return view;
	}

	/**
	 * Clears markers and shapes and removes the camera-change listener on the shared map, if a map
	 * exists.
	 */
	public static void initialise() {
		if (googleMap != null) {
			googleMap.clear();
			googleMap.setOnCameraChangeListener(null);
		}
	}
}
