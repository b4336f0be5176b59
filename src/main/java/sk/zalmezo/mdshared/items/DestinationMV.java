/*
 * Renders one transport stop as a list row and wires its action buttons. getView reuses or
 * inflates the row, picks the state icon and hides the load or unload button according to the type
 * text, and shows planned and actual arrival and departure times. It also gives the load, unload
 * and CMR buttons a green border once data exists for them. Clicks open navigation, the CMR
 * dialog, or the loading dialog in one of two modes, or start the refresh indicator and a
 * connector for this item.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.requester.ConnectorSetTransportDestinationChecked;
import sk.zalmezo.mdshared.ui.dialogs.DialogTransportCmr;
import sk.zalmezo.mdshared.ui.dialogs.DialogTransportLoading;

public class DestinationMV extends ListItem{
	
	private static final long serialVersionUID = 1L;
	public PropertyText id = new PropertyText("id", "");
	public PropertyDouble remainingDistance = new PropertyDouble("remainingDistance", 0D);
	public PropertyText name = new PropertyText("name", "");
	/**
	 * The navigate button divides lat and lng by 100000 before building the geo URI, so a stored
	 * 4815000 yields 48.15.
	 */
	public PropertyDouble lat = new PropertyDouble("lat", 0D);
	public PropertyDouble lng = new PropertyDouble("lng", 0D);
	/**
	 * Compared against "loading" and "unloading" in getView. Any other text, including empty,
	 * shows the combined load/unload icon and hides neither button.
	 */
	public PropertyText type = new PropertyText("type", "");
    public PropertyLong sta = new PropertyLong("sta",0L);
    public PropertyLong ata = new PropertyLong("ata",0L);
	public PropertyLong std = new PropertyLong("std",0L);
	public PropertyLong atd = new PropertyLong("atd",0L);
	public PropertyText cmr = new PropertyText("cmr", "");
	public PropertyDouble unloadingQuantity = new PropertyDouble("unloadingQuantity", 0D);
	public PropertyDouble realUnloadingQuantity = new PropertyDouble("realUnloadingQuantity", 0D);
	public PropertyText unloadingNote = new PropertyText("unloadingNote", "");
	public PropertyDouble loadingQuantity = new PropertyDouble("loadingQuantity", 0D);
	public PropertyDouble realLoadingQuantity = new PropertyDouble("realLoadingQuantity", 0D);
	public PropertyText loadingNote = new PropertyText("loadingNote", "");
	/**
	 * Once true, getView hides the accept, CMR, load, unload and navigate buttons.
	 */
	public PropertyBoolean checked = new PropertyBoolean("checked", false);
	public PropertyDouble nextDestinationRoutedDistance = new PropertyDouble("nextDestinationRoutedDistance", 0D);
	public PropertyText countryCode = new PropertyText("countryCode", "");

	  @Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		  // Only a null convertView is inflated. A recycled row is refilled in place, so every
		  // field it shows is set again below.
		  if (convertView == null){
			  convertView = LayoutInflater.from(context).inflate(R.layout.item_destination, parent, false);	  
		  }  
		  
		  if(type.getValue().equals("loading")){			
			  ((ImageView)convertView.findViewById(R.id.state)).setImageResource(R.drawable.transports_load);
			  ((ImageView)convertView.findViewById(R.id.buttonUnload)).setVisibility(View.GONE);
		  }
		  else if(type.getValue().equals("unloading")){
			  ((ImageView)convertView.findViewById(R.id.state)).setImageResource(R.drawable.transports_unload);
			  ((ImageView)convertView.findViewById(R.id.buttonLoad)).setVisibility(View.GONE);
		  }
		  else{
			  ((ImageView)convertView.findViewById(R.id.state)).setImageResource(R.drawable.transports_load_unload);
		  }
		  
		  ((TextView)convertView.findViewById(R.id.location)).setText(name.getValue());
		  ((TextView)convertView.findViewById(R.id.arrivalDate1)).setText(Helper.getDateAsText(sta.getValue()));		  
		  // Zero means no actual arrival yet. The row then shows a dashed placeholder shaped like
		  // the date text instead of a formatted date.
		  if(ata.getValue()!=0L){
			  ((TextView)convertView.findViewById(R.id.arrivalDate2)).setText(Helper.getDateAsText(ata.getValue()));
		  }
		  else{
			  ((TextView)convertView.findViewById(R.id.arrivalDate2)).setText("--.--.---- --.--");
		  }
		  
		  ((TextView)convertView.findViewById(R.id.departureDate1)).setText(Helper.getDateAsText(std.getValue()));
		  // Same zero rule for the actual departure.
		  if(atd.getValue()!=0L){
			  ((TextView)convertView.findViewById(R.id.departureDate2)).setText(Helper.getDateAsText(atd.getValue()));
		  }
		  else{
			  ((TextView)convertView.findViewById(R.id.departureDate2)).setText("--.--.---- --.--");
		  }
		  
		  
		  // A checked stop keeps only its icon, location and dates; all five action buttons are
		  // set to GONE.
		  if(checked.getValue()){
			  ((ImageView)convertView.findViewById(R.id.buttonAccept)).setVisibility(View.GONE);
			  ((TextView)convertView.findViewById(R.id.buttonCmr)).setVisibility(View.GONE);
			  ((ImageView)convertView.findViewById(R.id.buttonLoad)).setVisibility(View.GONE);
			  ((ImageView)convertView.findViewById(R.id.buttonUnload)).setVisibility(View.GONE);
			  ((ImageView)convertView.findViewById(R.id.buttonNavigate)).setVisibility(View.GONE);
		  }
		  
		  // The load button turns green when there is a note or a nonzero real quantity. For
		  // example, an empty note with realLoadingQuantity 12.5 still turns it green, while an
		  // empty note with 0 does not.
		  if(!loadingNote.getValue().equals("") || realLoadingQuantity.getValue() != 0D){
			  ((ImageView)convertView.findViewById(R.id.buttonLoad)).setBackgroundResource(R.drawable.shape_border_selected_green);
		  }
		  else{
			  ((ImageView)convertView.findViewById(R.id.buttonLoad)).setBackgroundResource(R.drawable.shape_border);
		  }
		  
		  // Same rule for unloading, using the unloading note and the real unloading quantity.
		  if(!unloadingNote.getValue().equals("") || realUnloadingQuantity.getValue() != 0D){
			  ((ImageView)convertView.findViewById(R.id.buttonUnload)).setBackgroundResource(R.drawable.shape_border_selected_green);
		  }
		  else{
			  ((ImageView)convertView.findViewById(R.id.buttonUnload)).setBackgroundResource(R.drawable.shape_border);
		  }
		  
		  // Any non-empty CMR text turns the CMR button green.
		  if(!cmr.getValue().equals("")){
			  ((TextView)convertView.findViewById(R.id.buttonCmr)).setBackgroundResource(R.drawable.shape_border_selected_green);
		  }
		  else{
			  ((TextView)convertView.findViewById(R.id.buttonCmr)).setBackgroundResource(R.drawable.shape_border);
		  }
		  
		  ((ImageView)convertView.findViewById(R.id.buttonNavigate)).setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		Intent intent = new Intent(Intent.ACTION_VIEW);
	        		// The query carries the scaled coordinates. For example, lat 4815000 and lng
	        		// 1710000 give geo:0,0?q=48.15,17.1.
	        		intent.setData(Uri.parse("geo:0,0?q=" + lat.getValue()/100000D + "," + lng.getValue()/100000D));
	        		// The activity starts only when some installed app can handle the intent.
	        		// Without this check, startActivity would throw ActivityNotFoundException on a
	        		// device with no maps app.
	        		if (intent.resolveActivity(ActivityMD.getActivity().getPackageManager()) != null)
	        		{
	        			ActivityMD.getActivity().startActivity(intent);
	        		}
	            }
	        });
		  
		  ((ImageView)convertView.findViewById(R.id.buttonAccept)).setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		// Shows the refresh indicator first, then starts the connector with this item.
	        		// The checked flag itself is not changed here.
	        		ActivityMD.startRefreshing();
	        		new ConnectorSetTransportDestinationChecked(DestinationMV.this).start();
	            }
	        });
		  
		  ((TextView)convertView.findViewById(R.id.buttonCmr)).setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		DialogTransportCmr dialog = new DialogTransportCmr(DestinationMV.this);
	        		dialog.show();
	            }
	        });
		  
		  ((ImageView)convertView.findViewById(R.id.buttonLoad)).setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		// Passes true here, while the unload button passes false to the same dialog
	        		// class. Both pass this item.
	        		DialogTransportLoading dialog = new DialogTransportLoading(DestinationMV.this, true);
	        		dialog.show();
	            }
	        });
		  
		  ((ImageView)convertView.findViewById(R.id.buttonUnload)).setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		DialogTransportLoading dialog = new DialogTransportLoading(DestinationMV.this, false);
	        		dialog.show();
	            }
	        });
		  
		  return convertView;	    
	  }
	
	
}
