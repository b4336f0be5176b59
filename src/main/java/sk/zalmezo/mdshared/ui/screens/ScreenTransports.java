/*
 * Shows the transports view for a date range. Showing the screen builds a Transports component,
 * starts the refresh indicator and requests transports for the range held in the static
 * Transports.dateFrom and Transports.dateTo, and a refresh repeats that request. Drawing places
 * the component, or a no-vehicles notice in dispatcher mode, and back returns to the vehicles
 * screen.
 */
package sk.zalmezo.mdshared.ui.screens;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorTransports;
import sk.zalmezo.mdshared.ui.components.Transports;

public class ScreenTransports extends ScreenApplication {
	
	private Transports transports;
	
	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_transports));
		tabTransports.activate();
		hideBottomTabs();
		transports = new Transports();
		ActivityMD.startRefreshing();
		new ConnectorTransports(Transports.dateFrom.getTimeInMillis(), 
				Transports.dateTo.getTimeInMillis()).start();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		new ConnectorTransports(Transports.dateFrom.getTimeInMillis(), 
				Transports.dateTo.getTimeInMillis()).start();
	}
	
	@Override
	public void onDrawing() {
		super.onDrawing();
		ApplicationMD.trackScreen("TRANSPORTS");
		// With no vehicles outside dispatcher mode nothing is set, so whatever content was on
		// screen stays.
		if(Vehicle.getVehiclesAsArrayList().size()==0) {
			if(ApplicationMD.isModeDispatcher()) {
				ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.no_vehicles)));
			}
		} else {
			ActivityMD.setContent(transports);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Screen.showScreen(ScreenVehicles.class);
	}

}
