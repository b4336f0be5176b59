/*
 * Displays the details of one TransportMV inside a scrollable view and lets the user refresh or go
 * back to the list. onShowing sets the title and calls draw; onDrawing rebuilds the whole content
 * from the transport's current field values. Fixed rows for the number and the time range come
 * first, then optional rows for customer, driver's note and routed distance, and last one view per
 * destination. onRefresh starts a ConnectorTransportMV for the same transport object.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Scroller;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.DestinationMV;
import sk.zalmezo.mdshared.items.TransportMV;
import sk.zalmezo.mdshared.requester.ConnectorTransportMV;

public class ScreenTransportMV extends ScreenApplication {

	/**
	 * The transport whose values each drawing reads; onRefresh hands this same object to the
	 * connector.
	 */
	public TransportMV transport;
	
	public ScreenTransportMV(TransportMV transport) {
		super();
		this.transport = transport;
	}

	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_transport));
		draw();
	}

	@Override
	public void onRefresh(){
		super.onRefresh();
		// The refresh indicator is switched on before the connector is started.
		ActivityMD.startRefreshing();
		new ConnectorTransportMV(transport).start();
	}
	
	@Override
	public void onDrawing() {
		super.onDrawing();
		ApplicationMD.trackScreen("TRANSPORT MV");
		
		// A new Scroller replaces the whole content, so each redraw starts empty instead of adding
		// to views from an earlier drawing.
		Scroller scroller = new Scroller();
		ActivityMD.setContent(scroller);
		
		TextView number = new TextView(ActivityMD.getActivity());
		// Every row is a label, a space and the value, with a 5 dp bottom margin converted to
		// pixels, text size 15 and black text.
		number.setText(ActivityMD.getActivity().getString(R.string.transport_number) + " " + transport.number.getValue());
		LinearLayout.LayoutParams ln = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ln.setMargins(0,0,0,(int)Helper.convertDpToPixel(5));
		number.setLayoutParams(ln);
		number.setTextSize(15);
		number.setTextColor(Color.BLACK);
		scroller.getContentView().addView(number);
		
		TextView time = new TextView(ActivityMD.getActivity());
		// Both dates are formatted with Helper.getDateAsText and joined with " - ".
		time.setText(ActivityMD.getActivity().getString(R.string.transport_time) + " " + Helper.getDateAsText(transport.dateFrom.getValue()) + " - " + Helper.getDateAsText(transport.dateTo.getValue()));
		LinearLayout.LayoutParams ln1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ln1.setMargins(0,0,0,(int)Helper.convertDpToPixel(5));
		time.setLayoutParams(ln1);
		time.setTextSize(15);
		time.setTextColor(Color.BLACK);
		scroller.getContentView().addView(time);
		
		// An empty customer name leaves the row out; the driver's note below is treated the same
		// way.
		if (!transport.customerName.getValue().equals("")){
			TextView customer = new TextView(ActivityMD.getActivity());
			customer.setText(ActivityMD.getActivity().getString(R.string.transport_customer) + " " + transport.customerName.getValue());
			LinearLayout.LayoutParams ln2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ln2.setMargins(0,0,0,(int)Helper.convertDpToPixel(5));
			customer.setLayoutParams(ln2);
			customer.setTextSize(15);
			customer.setTextColor(Color.BLACK);
			scroller.getContentView().addView(customer);
		}
		
		if (!transport.driversNote.getValue().equals("")){
			TextView notee = new TextView(ActivityMD.getActivity());
			notee.setText(ActivityMD.getActivity().getString(R.string.transport_note) + " " + transport.driversNote.getValue());
			LinearLayout.LayoutParams lne = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lne.setMargins(0,0,0,(int)Helper.convertDpToPixel(5));
			notee.setLayoutParams(lne);
			notee.setTextSize(15);
			notee.setTextColor(Color.BLACK);
			scroller.getContentView().addView(notee);
		}
		
		// A distance of zero leaves the row out; otherwise " km" is appended, so 120 shows as the
		// label followed by "120 km".
		if (!(transport.routedDistance.getValue() == 0)){
			TextView routed_distance = new TextView(ActivityMD.getActivity());
			routed_distance.setText(ActivityMD.getActivity().getString(R.string.transport_routed_distance) + " " + transport.routedDistance.getValue() + " km");
			LinearLayout.LayoutParams lnrd = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lnrd.setMargins(0,0,0,(int)Helper.convertDpToPixel(5));
			routed_distance.setLayoutParams(lnrd);
			routed_distance.setTextSize(15);
			routed_distance.setTextColor(Color.BLACK);
			scroller.getContentView().addView(routed_distance);
		}
		
		// Destination views follow the iteration order of transport.destinations, one per entry;
		// the keys themselves are not shown.
		for (Map.Entry<String, DestinationMV> entry : transport.destinations.entrySet()) {
			DestinationMV destination = entry.getValue();
			// Each view is built with no view to reuse and with the scroller's content as its
			// parent.
			scroller.getContentView().addView(destination.getView(ActivityMD.getActivity(), null, scroller.getContentView()));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the base handling, back returns to the ScreenTransportsMV list.
		Screen.showScreen(ScreenTransportsMV.class);
	}
}
