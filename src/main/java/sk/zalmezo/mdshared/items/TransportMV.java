/*
 * Renders one transport as a list row and holds a static list of transports. getView fills in the
 * number and customer, derives a state icon from the destinations, and shows the first destination
 * not yet checked. Tapping the row opens ScreenTransportMV for this transport. When the derived
 * state is done and the showVisitedTransports setting is off, getView returns null instead of a
 * view.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.ui.screens.ScreenTransportMV;

public class TransportMV extends ListItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Static list shared across the app; getView neither reads nor changes it.
	 */
	public static ArrayList<TransportMV> transports = new ArrayList<TransportMV>();
	
	public PropertyText id = new PropertyText("id", "");
	public PropertyLong dateFrom = new PropertyLong("dateFrom", 0L);
	public PropertyLong dateTo = new PropertyLong("dateTo", 0L);
	public PropertyText number = new PropertyText("number", "");
	public PropertyText driversNote = new PropertyText("driversNote", "");
	public PropertyDouble routedDistance = new PropertyDouble("routedDistance", 0.0);
	public PropertyText customerName = new PropertyText("customerName", "");
	public PropertyText unit = new PropertyText("unit", "");
	
	/**
	 * Iteration follows insertion order, so the first entry counts as the first stop, and the loop
	 * that picks the closest destination depends on that order.
	 */
	public LinkedHashMap<String, DestinationMV> destinations = new LinkedHashMap<>();

	@Override
	public View getView(Context mContext, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transport, parent, false);
		}
		
		((TextView) convertView.findViewById(R.id.number)).setText(number.getValue());
		((TextView) convertView.findViewById(R.id.number)).setSelected(true);
		
		((TextView) convertView.findViewById(R.id.company)).setText(this.customerName.getValue());
		((TextView) convertView.findViewById(R.id.company)).setSelected(true);
		
		long nowTime = System.currentTimeMillis();
		
		// allChecked starts true, so a transport with no destinations counts as done and gets the
		// done icon.
		boolean allChecked = true;
		boolean anyChecked = false;
		boolean staProblem = false;
		
		boolean first  = true;
		
		for (Map.Entry<String, DestinationMV> entry : this.destinations.entrySet()) {
			DestinationMV dest = entry.getValue();
			if (!dest.checked.getValue()) {
				allChecked = false;
			}
			if (dest.checked.getValue()) {
				anyChecked = true;
			}
			// A destination also counts as started when its cmr, loadingNote or unloadingNote is
			// not empty, even if it is not checked.
			if (!dest.cmr.getValue().equals("")) {
				anyChecked = true;
			}
			if (!dest.loadingNote.getValue().equals("")) {
				anyChecked = true;
			}
			if (!dest.unloadingNote.getValue().equals("")) {
				anyChecked = true;
			}
			
			// Only the first destination is compared with the current time: if its sta is already
			// past, the transport counts as running even when nothing is checked.
			if (first) {
				if (nowTime > dest.sta.getValue()) {
					staProblem = true;
				}
			}
			
			first = false;
		}
		
		// Priority is done when every destination is checked, else running when the first sta has
		// passed or any destination shows progress, else new. Example: three destinations with
		// only the first checked gives running.
		int stateImage = R.drawable.transports_new;
		if (allChecked) {
			stateImage = R.drawable.transports_done;
		} else {
			if (staProblem || anyChecked) {
				stateImage = R.drawable.transports_running;
			} else {
				stateImage = R.drawable.transports_new;
			}
		}
		
		((ImageView) convertView.findViewById(R.id.state)).setImageResource(stateImage);
		
		// First unchecked destination, or the last one if all are checked
		DestinationMV closest = null;
		// closest stays null only when the map is empty, which leads to the branch that hides the
		// location, sta and distance labels.
		for (Map.Entry<String, DestinationMV> entry : this.destinations.entrySet()) {
			closest = entry.getValue();
			if (!closest.checked.getValue()) {
				break;
			}
		}
		
		// Example: country code SK and name Nitra give the location text "(SK) Nitra"; the
		// distance line puts the localized left string before the remaining distance and " km".
		if (closest != null) {
			((TextView) convertView.findViewById(R.id.location)).setText("(" + closest.countryCode.getValue() + ") " + closest.name.getValue());
			((TextView) convertView.findViewById(R.id.location)).setSelected(true);
			
			((TextView) convertView.findViewById(R.id.sta)).setText("STA: " + Helper.getDateAsText(closest.sta.getValue()));
			((TextView) convertView.findViewById(R.id.sta)).setSelected(true);
			
			((TextView) convertView.findViewById(R.id.left)).setText(ActivityMD.getActivity().getString(R.string.left) + " " + closest.remainingDistance.getValue() + " km");
			((TextView) convertView.findViewById(R.id.left)).setSelected(true);
		} else {
			((TextView) convertView.findViewById(R.id.location)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.sta)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.left)).setVisibility(View.GONE);
		}

		boolean showDone = ApplicationMD.getSettingsApplication().showVisitedTransports.getValue();

		final int finalStateImage = stateImage;
		// The detail screen receives this exact instance through TransportMV.this.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ScreenTransportMV(TransportMV.this).show();
			}
		});
		
		// Hide visited transports
		if (finalStateImage == R.drawable.transports_done && !showDone) {
			// Callers of getView must accept a null row here.
			return null;
		}

		return convertView;
	}

}
