/*
 * Represents a day heading in the drive list. Its setters store the day's calendar date, total
 * kilometres, drive time and stand time. getView shows the weekday name, date, rounded kilometres
 * and drive duration, and clicking the row opens the screen of that day's drives.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.ui.screens.ScreenDayDrives;

public class DriveDay extends ListItem{

	public static final int VIEW_TYPE_DRIVE_DAY = 0;
	private static final long serialVersionUID = 1L;
	/**
	 * Must be set through setDay before getView runs, because getView reads it without a null
	 * check.
	 */
	private Calendar day;
	private double km;
	/**
	 * Milliseconds: getView divides by 1000 before formatting. standTime is stored but not shown
	 * here.
	 */
	private long driveTime;
	private long standTime;
	
	public DriveDay(){
		setViewType(VIEW_TYPE_DRIVE_DAY);
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_drive_day, parent, false);				
		}
		String day = "";
		String[] days = context.getResources().getStringArray(R.array.days_of_week);
		// Maps Calendar's constants onto an array ordered Monday to Sunday, so days_of_week needs
		// at least seven entries in that order.
		switch(this.day.get(Calendar.DAY_OF_WEEK)){
			case Calendar.MONDAY: day = days[0]; break;
			case Calendar.TUESDAY: day = days[1]; break;
			case Calendar.WEDNESDAY: day = days[2]; break;
			case Calendar.THURSDAY: day = days[3]; break;
			case Calendar.FRIDAY: day = days[4]; break;
			case Calendar.SATURDAY: day = days[5]; break;
			case Calendar.SUNDAY: day = days[6]; break;
		}
		((TextView)convertView.findViewById(R.id.name)).setText(day
				+ " " + this.day.get(Calendar.DAY_OF_MONTH)
				+ "." + (this.day.get(Calendar.MONTH) + 1)
				+ "." +  this.day.get(Calendar.YEAR));
		((TextView)convertView.findViewById(R.id.name)).setTypeface(null, Typeface.BOLD);
		// Rounds to two decimals. For example, 123.456 km becomes 12345.6, rounds to 12346, and
		// shows as 123.46.
		double roundedKM = (double)(Math.round(this.km * 100d)) / 100d;
		((TextView)convertView.findViewById(R.id.dayKm)).setText(roundedKM + " km / " + Drive.getDriveDuration(driveTime / 1000L));
		convertView.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// The screen receives the same Calendar instance this item holds, not a copy made
        		// here.
        		ScreenDayDrives sd = new ScreenDayDrives(DriveDay.this.day);
                sd.show();
            }
        });
		
		return convertView;
	}
	
	public Calendar getDay() {
		return day;
	}

	public void setDay(Calendar day) {
		this.day = day;
	}
	
	public double getKm() {
		return km;
	}

	public void setKm(double km) {
		this.km = km;
	}
	

	public long getDriveTime() {
		return driveTime;
	}

	public void setDriveTime(long driveTime) {
		this.driveTime = driveTime;
	}
	
	public long getStandTime() {
		return standTime;
	}

	public void setStandTime(long standTime) {
		this.standTime = standTime;
	}
	
	
}
