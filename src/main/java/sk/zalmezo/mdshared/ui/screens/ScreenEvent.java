/*
 * Shows one event with its details and a map marker, then returns to the screen it was opened
 * from. For an unresolved event, onShowing shows a loading message and starts a connector instead
 * of drawing: ConnectorResolveEvent for type 1, and ConnectorAlarmResolutions for other types
 * after clearing eventResolutions. A resolved event is drawn at once. Going back resets the event
 * list and paging state that belong to the list screen being returned to.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.items.Event;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAlarmResolutions;
import sk.zalmezo.mdshared.requester.ConnectorResolveEvent;

public class ScreenEvent extends ScreenApplication {

	private Screen backScreen;
	private Event event;

	public ScreenEvent(Event event, Screen backScreen) {
		this.backScreen = backScreen;
		this.event = event;
	}

	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_event));

		// The tab is chosen by the exact class of backScreen, so any other class activates no tab.
		if (backScreen.getClass() == ScreenAllEvents.class) {
			tabAllEvents.activate();
		} else if (backScreen.getClass() == ScreenVehicleEvents.class) {
			showVehicleTabs();
			tabVehicleEvents.activate();
		}

		if (!event.isResolved.getValue()) {
			if (event.type.getValue() == 1) {
				ActivityMD.startRefreshing();
				ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
				// Type 1 events are sent for resolution with three empty strings.
				new ConnectorResolveEvent(event, "", "", "").start();
			} else {
				event.eventResolutions.clear();
				ActivityMD.startRefreshing();
				ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
				new ConnectorAlarmResolutions(event).start();
			}
		} else {
			draw();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Clears the global event list, sets the start back to 0, marks it unfinished and resets
		// alreadyShown before that screen is shown again.
		if (backScreen.getClass() == ScreenAllEvents.class) {
			Events.allEvents.clearEvents();
			Events.allEvents.setStart(0);
			Events.allEvents.setFinished(false);
			((ScreenAllEvents) backScreen).alreadyShown = false;
		}

		if (backScreen.getClass() == ScreenVehicleEvents.class) {
			Vehicle.getCurrentVehicle().events.clearEvents();
			Vehicle.getCurrentVehicle().events.setStart(0);
			Vehicle.getCurrentVehicle().events.setFinished(false);
			((ScreenVehicleEvents) backScreen).alreadyShown = false;
		}

		backScreen.show();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Refreshing re-runs show, so an unresolved event starts its connector again.
		show();
	}

	@Override
	public void onDrawing() {
		super.onDrawing();
		ActivityMD.setContent(event.getView(ActivityMD.getContentView()));

		new Map().getView(event.getContentView());

		SupportMapFragment mapFragment = (SupportMapFragment) ActivityMD.getActivity().getSupportFragmentManager().findFragmentById(R.id.map);

		// The map is drawn only when the map fragment and its view both exist.
		if (mapFragment != null && mapFragment.getView() != null) {
			drawMap();
		}

		ApplicationMD.trackScreen("EVENT");
	}

	private void drawMap() {
		if (Map.googleMap == null) {
			return;
		}

		// The coordinates 0,0 are taken as no position, so no marker is added.
		if (event.lat.getValue() == 0d && event.lng.getValue() == 0d) {
			return;
		}

		drawEvent();
	}

	private void drawEvent() {
		Map.initialise();

		final LatLng latLng = new LatLng(event.lat.getValue(), event.lng.getValue());
		// Type 0 events get the red alarm icon and all other types get the orange info icon,
		// scaled to a 20 dp square.
		int res = (event.type.getValue() == 0) ? R.drawable.event_alarm_red : R.drawable.event_info_orange;

		BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ActivityMD.getActivity().getResources(), res), (int) Helper.convertDpToPixel(20f), (int) Helper.convertDpToPixel(20f), false));

		Map.googleMap.addMarker(new MarkerOptions().icon(marker).position(latLng));

		// After 250 ms the camera animates to the marker at zoom 11. A failure there is printed
		// rather than thrown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11f));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 250);
	}
}
