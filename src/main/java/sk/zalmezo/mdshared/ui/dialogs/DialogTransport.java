/*
 * Builds a scrolling, read-only summary of one transport of one vehicle in code and sets it as the
 * dialog content. onShowing looks up the vehicle by id and then the transport within it, and
 * closes the dialog if either is missing. It then stacks rows in one vertical layout: transport
 * number, vehicle and driver, an optional tappable driver phone, customer, two rows per
 * destination, and the dispatcher last. Tapping the phone sends a call broadcast to a dialer app
 * if it is installed, or else opens that app's store listing.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Destination;
import sk.zalmezo.mdshared.items.Transport;
import sk.zalmezo.mdshared.items.Vehicle;

public class DialogTransport extends Dialog {
	/**
	 * Ids are kept rather than objects, so the vehicle and transport are looked up fresh each time
	 * the dialog shows.
	 */
	String vehicleId;
	String transportId;
	
	public DialogTransport(String vid, String tid) {
		vehicleId = vid;
		transportId = tid;
	}
	
	@Override
	public void onShowing() {
		super.onShowing();
		
		// A vehicle or transport missing at show time hides the dialog and builds nothing.
		Vehicle vehicle = Vehicle.getVehicles().get(vehicleId);	
		if(vehicle == null) {
			Dialog.hide();
			return;
		}
		
		Transport transport = vehicle.transports.getTransportsList().get(transportId);		
		if(transport == null) {
			Dialog.hide();
			return;
		}
		
		
		// mainLayout
		int padding = (int) Helper.convertDpToPixel(10);

		// The ScrollView holds a single vertical LinearLayout, super0Layout, to which every row is
		// added in display order.
		ScrollView mainLayout = new ScrollView(ActivityMD.getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setPadding(padding, padding, padding, padding);
		mainLayout.setLayoutParams(params);

		// inside mainLayout
		LinearLayout super0Layout = new LinearLayout(ActivityMD.getActivity());
		super0Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		super0Layout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(super0Layout);
		
		LinearLayout super1Layout = new LinearLayout(ActivityMD.getActivity());
		super1Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		super1Layout.setGravity(Gravity.CENTER_VERTICAL);
		super1Layout.setOrientation(LinearLayout.HORIZONTAL);
		super0Layout.addView(super1Layout);  // transport number row
			
		TextView number = new TextView(ActivityMD.getActivity());
		number.setText(transport.number.getValue());
		number.setTypeface(null, Typeface.BOLD);
		super1Layout.addView(number);
		
		LinearLayout super2Layout = new LinearLayout(ActivityMD.getActivity());
		super2Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		super2Layout.setGravity(Gravity.CENTER_VERTICAL);
		super2Layout.setOrientation(LinearLayout.HORIZONTAL);
		super0Layout.addView(super2Layout); // vehicle and driver row
			
		TextView ecv = new TextView(ActivityMD.getActivity());
		// The trailing space separates the ecv value from the driver name in the same row.
		ecv.setText(vehicle.ecv.getValue()+" ");
		super2Layout.addView(ecv);
		
		TextView driver = new TextView(ActivityMD.getActivity());
		driver.setText(vehicle.driver.getValue());
		super2Layout.addView(driver);
		
		
		// The phone row and its click handler exist only when the driver's phone value is not
		// empty.
		if( !vehicle.driverTelephoneStaff.getValue().equals("")) {
			LinearLayout super3Layout = new LinearLayout(ActivityMD.getActivity());
			super3Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			super3Layout.setGravity(Gravity.CENTER_VERTICAL);
			super3Layout.setOrientation(LinearLayout.HORIZONTAL);
			super0Layout.addView(super3Layout); // driver phone row
			
			TextView driverPhone = new TextView(ActivityMD.getActivity());
			driverPhone.setText(vehicle.driverTelephoneStaff.getValue());
			driverPhone.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.blue));
			driverPhone.setTypeface(null, Typeface.BOLD);
			super3Layout.addView(driverPhone);
			
			driverPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {	
	                // With the dialer installed, the action is tracked and the number is broadcast
	                // with FLAG_INCLUDE_STOPPED_PACKAGES, so the receiver also gets it when that
	                // app is in the stopped state.
	                if(Helper.appInstalled("sk.zalmezo.mddialer"))
	                {
						Logger.log("Going to call");
						ApplicationMD.trackAction("INTERACTION", "CALLING DRIVER");
				        Intent intent = new Intent("sk.zalmezo.mddialer.intent.call");
				        // The number is read from the vehicle at tap time, not when the row was
				        // built.
				        intent.putExtra("number", vehicle.driverTelephoneStaff.getValue());
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						ActivityMD.getActivity().sendBroadcast(intent);
	                }
	                else
	                {
	                	// Without the dialer, its store listing is opened instead; any failure,
	                	// such as no activity handling that URI, is only printed.
	                	ActivityMD.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sk.zalmezo.mddialer")));
	                }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		LinearLayout super4Layout = new LinearLayout(ActivityMD.getActivity());
		super4Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		super4Layout.setGravity(Gravity.CENTER_VERTICAL);
		super4Layout.setOrientation(LinearLayout.HORIZONTAL);
		super0Layout.addView(super4Layout); // customer row
			
		TextView customerName = new TextView(ActivityMD.getActivity());
		customerName.setText(transport.customerName.getValue());
		super4Layout.addView(customerName);


		Logger.log("Size = "+ transport.destinations.size());
		// Each destination adds two rows, name with flag and then times, in the map's iteration
		// order.
		Iterator<Map.Entry<String, Destination>> it = transport.destinations.entrySet().iterator();
	    while (it.hasNext()) {
			Logger.log("next");
	        Map.Entry<String, Destination> pairs = (Map.Entry<String, Destination>)it.next();
	        Destination destination = (Destination)pairs.getValue();

			// newAddress
			LinearLayout newAddress = new LinearLayout(ActivityMD.getActivity());
			newAddress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Padding on the top and sides only; the following time row supplies the bottom
			// padding, so a destination's two rows read as one block.
			newAddress.setPadding(padding, padding, padding, 0);
			newAddress.setGravity(Gravity.CENTER_VERTICAL);
			newAddress.setOrientation(LinearLayout.HORIZONTAL);
			super0Layout.addView(newAddress);
			
			// The flag drawable is found by name: a country code of "SK" looks up "flag_sk".
			// getIdentifier returns 0 when no such drawable exists, which falls back to
			// flag_undefined.
			int flagId = ActivityMD.getActivity().getResources().getIdentifier("flag_"+destination.countryCode.getValue().toLowerCase(Locale.getDefault()), "drawable", ActivityMD.getActivity().getPackageName());
			if(flagId == 0) flagId =  R.drawable.flag_undefined;
			
			ImageView flag = new ImageView(ActivityMD.getActivity());
			flag.setImageResource(flagId);			
			newAddress.addView(flag);
			
			TextView name = new TextView(ActivityMD.getActivity());
			LinearLayout.LayoutParams params_name = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params_name.setMargins(padding, 0, 0, 0);
			name.setLayoutParams(params_name);
			name.setTypeface(null, Typeface.BOLD);
			name.setText(destination.name.getValue());
			newAddress.addView(name);
			
			// secondAddress
			LinearLayout secondAddress = new LinearLayout(ActivityMD.getActivity());
			secondAddress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			secondAddress.setPadding(padding, 0, padding, padding);
			secondAddress.setGravity(Gravity.CENTER_VERTICAL);
			secondAddress.setOrientation(LinearLayout.HORIZONTAL);
			super0Layout.addView(secondAddress);
		
			TextView sta = new TextView(ActivityMD.getActivity());
			sta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			sta.setMaxLines(1);
			// The sta value is always shown, and exactly one green text follows it, picked below.
			sta.setText(Helper.getDateAsText(destination.sta.getValue()));
			secondAddress.addView(sta);
			
			// Priority order: a nonzero ata shows that time; otherwise a nonzero remaining
			// distance is shown, so 12 gives the left string then "12 km"; otherwise a dashed
			// placeholder appears. Zero counts as unset for both values.
			if(destination.ata.getValue() != 0) {
				TextView ata = new TextView(ActivityMD.getActivity());
				LinearLayout.LayoutParams params_ata = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params_ata.setMargins(padding  , 0, 0, 0);
				ata.setLayoutParams(params_ata);
				ata.setMaxLines(1);
				ata.setText(Helper.getDateAsText(destination.ata.getValue()));
				ata.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
				secondAddress.addView(ata);
			} else if(destination.remainingDistance.getValue() != 0) {
				TextView ata = new TextView(ActivityMD.getActivity());
				LinearLayout.LayoutParams params_ata = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params_ata.setMargins(padding  , 0, 0, 0);
				ata.setLayoutParams(params_ata);
				ata.setMaxLines(1);
				// The branch is chosen by the destination's remaining distance, and the text shows
				// that same distance.
				ata.setText(ActivityMD.getActivity().getString(R.string.left)+destination.remainingDistance.getValue()+" km");
				ata.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
				secondAddress.addView(ata);
			} else {
				TextView ata = new TextView(ActivityMD.getActivity());
				LinearLayout.LayoutParams params_ata = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params_ata.setMargins(padding  , 0, 0, 0);
				ata.setLayoutParams(params_ata);
				ata.setMaxLines(1);
				// Placeholder in date-time shape for when neither ata nor distance is set.
				ata.setText("--.--.---- --:--:--");
				ata.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
				secondAddress.addView(ata);
			}
	    }
		
		// fourth
		LinearLayout fourthLayout = new LinearLayout(ActivityMD.getActivity());
		fourthLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		fourthLayout.setPadding(padding, 0, padding, padding);
		fourthLayout.setGravity(Gravity.CENTER_VERTICAL);
		fourthLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView dispatcher = new TextView(ActivityMD.getActivity());
		dispatcher.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dispatcher.setMaxLines(1);
		dispatcher.setText(ActivityMD.getActivity().getString(R.string.dispatcher)+" : "+transport.dispatcher.getValue());
		fourthLayout.addView(dispatcher);	
		super0Layout.addView(fourthLayout);
			
		// The content is set only once the whole tree is built; the early returns above leave it
		// unset.
		dialog.setContentView(mainLayout);
	}	
}
