/*
 * Represents one drive in a logbook list and formats drive durations. getView fills a row with the
 * driver, start and end clock times, destination, and distance with duration. It adds an optional
 * note, drive mark, average consumption, average speed and additional-device time, and hides each
 * optional block whose value is still the -1000 default. A long click opens a note dialog or an
 * approved-drive message, but only for users with the logbook edit privilege; a short click opens
 * the drive screen. The static getDriveDuration also formats the times in day and pause rows.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.ui.dialogs.DialogDriveNote;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;
import sk.zalmezo.mdshared.ui.screens.ScreenDrive;

public class Drive extends ListItem {

	public static Drive currentDrive;
    public static long dataTime;

    private static final long serialVersionUID = 1L;
    /**
     * Differs from DriveDay's 0 and DrivePause's 2, so each of the three item kinds reports its
     * own view type.
     */
    public static final int VIEW_TYPE_DRIVE = 1;

    public PropertyBoolean first = new PropertyBoolean("first", false);
    public PropertyText id = new PropertyText("id", "");
    public PropertyText driver = new PropertyText("driver", "");
    public PropertyText placeFrom = new PropertyText("placeFrom", "");
    public PropertyText placeTo = new PropertyText("placeTo", "");
    public PropertyText route = new PropertyText("route", "");
    public PropertyLong dateTimeFrom = new PropertyLong("dateTimeFrom", 0L);
    public PropertyLong dateTimeTo = new PropertyLong("dateTimeTo", 0L);
    public PropertyDouble distance = new PropertyDouble("distance", 0D);
    public PropertyDouble tacho = new PropertyDouble("tacho", 0D);
    public PropertyLong standTime = new PropertyLong("standTime", 0L);
    public PropertyText note = new PropertyText("note", "");
    /**
     * A default of -1000 marks a value not supplied. getView hides the drive mark, average
     * consumption, average speed and additional-device blocks while their fields still hold it.
     */
    public PropertyDouble driveMark = new PropertyDouble("driveMark", -1000D);
    public PropertyDouble consumption = new PropertyDouble("consumption", -1000D);
    public PropertyDouble averageConsumption = new PropertyDouble("averageConsumption", -1000D);
    public PropertyDouble averageSpeed = new PropertyDouble("averageSpeed", -1000D);
    /**
     * Held in seconds: getAdditionalDeviceDuration and getView pass it straight to
     * getDriveDuration without dividing by 1000.
     */
    public PropertyLong additionalDevice = new PropertyLong("additionalDevice", -1000L);
    public PropertyDouble maxSpeed = new PropertyDouble("maxSpeed", -1000D);
    public PropertyLong engineHours = new PropertyLong("engineHours", -1000L);
    public PropertyDouble phmState = new PropertyDouble("phmState", -1000D);
    public PropertyBoolean approved = new PropertyBoolean("approved", false);
    
    public Graphs graphs = null;

    /**
     * Null unless assigned. When set, its milliseconds replace the to-minus-from difference in
     * getDriveDuration().
     */
    public PropertyLong length;

	public Drive(){
		setViewType(VIEW_TYPE_DRIVE);
	}
	
	/**
	 * Converts milliseconds to seconds before formatting. For example, dateTimeFrom 0 and
	 * dateTimeTo 5400000 give 5400 s, which shows as 01:30.
	 */
	public String getDriveDuration(){
		if(length == null){
			return getDriveDuration((dateTimeTo.getValue() - dateTimeFrom.getValue()) / 1000L);
		}
		else{
			return getDriveDuration((length.getValue()) / 1000L);
		}
	}

    public String getAdditionalDeviceDuration() {
        return getDriveDuration(additionalDevice.getValue());
    }
	
	/**
	 * Formats seconds as optional whole days plus zero-padded hours and minutes, and drops the
	 * leftover seconds. Thirty or more days collapse to the "> 1 month" text from resources. For
	 * example, 97500 s is 1 day, then 11100 s remain, giving 3 h; 97500 % 3600 = 300 gives 5 min,
	 * so the result is "1d 03:05".
	 */
	public static String getDriveDuration(long seconds){
		long ds = seconds / 60L / 60L / 24L;

        if(ds >= 30){
            return "> 1 " + ApplicationMD.getApplication().getResources().getString(R.string.month);
        }

		String innerDuration = "";
        if(ds > 0){
            innerDuration = ds + "d ";
        }

        // Taking the remainder after whole days keeps hours below 24 whenever days are printed
        // separately.
        long hours = seconds % (60L * 60L * 24L);
        hours = hours / 60L / 60L;

        innerDuration = innerDuration + ((hours < 10) ? "0" : "") + hours + ":";

        // The remainder modulo one hour gives the minutes regardless of how many days or hours
        // precede them.
        long minutes = seconds % (60L * 60L);
        minutes = minutes / 60L;

        innerDuration = innerDuration + ((minutes < 10) ? "0" : "") + minutes;

        return innerDuration;
    }

    /**
     * Unlike getDriveDuration, hours are not reduced by days, and a comma separates hours from
     * minutes. For example, 97500 s gives "27,05".
     */
    public static String getEngineHours(long seconds){

        long ds = seconds / 60L / 60L / 24L;
        long hours = seconds / 60L / 60L;

        String innerDuration =  ((hours < 10) ? "0" : "") + hours + ",";

        long minutes = seconds % (60L * 60L);
        minutes = minutes / 60L;

        innerDuration = innerDuration + ((minutes < 10) ? "0" : "") + minutes;

        return innerDuration;
    }
    
    
    
    @Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_drive, parent, false);		
		}
		
		// A final local lets the long-click listener reach this item.
		final Drive currentDrive = Drive.this;
		
		// Both calendars use the Slovak locale and the default time zone to split the stored
		// millisecond times into clock hours and minutes.
		Calendar from = Calendar.getInstance(new Locale("sk"));
    	from.setTimeInMillis(dateTimeFrom.getValue());
        
        Calendar to = Calendar.getInstance(new Locale("sk"));  
        to.setTimeInMillis(dateTimeTo.getValue());
        
        // The long-click listener is attached only when the user holds the logbook edit privilege.
        if(User.hasPrivilege("logbook", "edit")){
        	convertView.setOnLongClickListener(new View.OnLongClickListener() {
    	        @Override
    	        public boolean onLongClick(View view)
    	        {
    	        	// Approved drives only show a message; unapproved ones open the note editor.
    	        	// Returning true consumes the long press, so Android does not also deliver the
    	        	// short click.
    	        	if(approved.getValue()){
    	        		new DialogMessage(ApplicationMD.getApplication().getString(R.string.approved_drive)).show();
    	        	}
    	        	else{
    	        		new DialogDriveNote(currentDrive).show();
    	        	}
    	            return true;
    	        }
    	    });
        }
		
		String driverName = driver.getValue();
		// The literal text "null" stands for a drive without a driver and is replaced by a
		// localized label.
		if(driverName.equals("null")){
			driverName = context.getResources().getString(R.string.no_driver);
		}
		
		((TextView)convertView.findViewById(R.id.driver)).setText(driverName);
        ((TextView)convertView.findViewById(R.id.driver)).setSelected(true);
        
		// Hours and minutes are zero-padded by hand, so 7:05 becomes "07:05".
		String hours = (from.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "" ;
		hours += from.get(Calendar.HOUR_OF_DAY);
		String minutes = (from.get(Calendar.MINUTE) < 10) ? "0" : "" ;
		minutes += from.get(Calendar.MINUTE);		
		
		String driveFrom = hours + ":" + minutes;      	              
        ((TextView)convertView.findViewById(R.id.dateFrom)).setText(driveFrom);
        
        hours = (to.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "" ;
		hours += to.get(Calendar.HOUR_OF_DAY);
		minutes = (to.get(Calendar.MINUTE) < 10) ? "0" : "" ;
		minutes += to.get(Calendar.MINUTE);		
		
		String driveTo = hours + ":" + minutes;      	              
		((TextView)convertView.findViewById(R.id.dateTo)).setText(driveTo);        		
        		
        // The stand-time box is always hidden in this row.
        convertView.findViewById(R.id.stand_time_box).setVisibility(View.INVISIBLE);
		
    	((TextView)convertView.findViewById(R.id.locationTo)).setText(placeTo.getValue());
    	((TextView)convertView.findViewById(R.id.locationTo)).setSelected(true);
        
        
        ((TextView)convertView.findViewById(R.id.distance)).setText(distance.getValue() + " km / " + getDriveDuration());
        
        if(!note.getValue().equals("")){
        	((TextView)convertView.findViewById(R.id.note)).setText(context.getResources().getString(R.string.note) + " " + note.getValue());
        	((TextView)convertView.findViewById(R.id.note)).setVisibility(View.VISIBLE);
        }
        else{
        	((TextView)convertView.findViewById(R.id.note)).setVisibility(View.GONE);
        }
        
        // Marks below 2 get the good background, marks from 2 up to but not including 4 get the
        // average background, and 4 or more get the bad one. For example, 3.5 counts as average.
        if(Drive.this.driveMark.getValue() != -1000D){
        	convertView.findViewById(R.id.drive_style).setVisibility(View.VISIBLE);
        	((TextView)convertView.findViewById(R.id.drive_style)).setText("" + this.driveMark.getValue());
            
        	if(this.driveMark.getValue() < 2){
                convertView.findViewById(R.id.drive_style).setBackgroundResource(R.drawable.mark_good);
            }
            else if(this.driveMark.getValue() < 4){
                convertView.findViewById(R.id.drive_style).setBackgroundResource(R.drawable.mark_average);
            }
            else{
                convertView.findViewById(R.id.drive_style).setBackgroundResource(R.drawable.mark_bad);
            }
        }
        else{
        	convertView.findViewById(R.id.drive_style).setVisibility(View.GONE);
        }

        // Zero is also treated as missing for average consumption. The #0.0 pattern always prints
        // one decimal digit, using the default locale's separator.
        if(Drive.this.averageConsumption.getValue() != -1000D && Drive.this.averageConsumption.getValue() != 0D){
            convertView.findViewById(R.id.average_consumption).setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#0.0");
            ((TextView)convertView.findViewById(R.id.average_consumption_value)).setText(df.format(Drive.this.averageConsumption.getValue()) + " l/100 km");
        }
        else{
        	convertView.findViewById(R.id.average_consumption).setVisibility(View.GONE);
        }

        if(Drive.this.averageSpeed.getValue() != -1000D){
            convertView.findViewById(R.id.average_speed).setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#0.0");
            ((TextView)convertView.findViewById(R.id.average_speed_value)).setText(df.format(Drive.this.averageSpeed.getValue()) + " km/h");

            // Each of the three branches sets the same green colour, so the vehicle's goes flag
            // and first do not change the result.
            if(Vehicle.getCurrentVehicle() != null && Vehicle.getCurrentVehicle().goes.getValue()){
                if(first.getValue()){
                    ((TextView)convertView.findViewById(R.id.average_speed_value)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
                }
                else{
                    ((TextView)convertView.findViewById(R.id.average_speed_value)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
                }
            }
            else{
                ((TextView)convertView.findViewById(R.id.average_speed_value)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
            }
        }
        else{
            convertView.findViewById(R.id.average_speed).setVisibility(View.GONE);
        }

        // Zero also hides this block. The value is formatted as seconds, not milliseconds.
        if (Drive.this.additionalDevice.getValue() != -1000L && Drive.this.additionalDevice.getValue() != 0L) {
            convertView.findViewById(R.id.additional_device).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.additional_device_value)).setText(Drive.getDriveDuration(Drive.this.additionalDevice.getValue()));
        }
        else{
            convertView.findViewById(R.id.additional_device).setVisibility(View.GONE);
        }

    	// A short click always opens the drive screen for this item.
    	convertView.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		ScreenDrive sd = new ScreenDrive(Drive.this);
                sd.show();
            }
        });
		
		return convertView;
	}
	
   

}
