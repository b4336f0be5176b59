/*
 * Shows a stand time as a list row of view type 2. getView formats standTime from milliseconds
 * through Drive.getDriveDuration and prefixes the result with a space.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.R;

public class DrivePause extends ListItem{

	public static final int VIEW_TYPE_DRIVE_PAUSE = 2;	
	private static final long serialVersionUID = 1L;
	/**
	 * Milliseconds: for example, 5400000 shows as " 01:30".
	 */
	private long standTime;

	public DrivePause(){
		setViewType(VIEW_TYPE_DRIVE_PAUSE);
	}
	
	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_drive_pause, parent, false);	
		}

		((TextView)convertView.findViewById(R.id.stand_time)).setText(" " + Drive.getDriveDuration(standTime / 1000L));
		
		return convertView;
	}
	
	public long getStandTime() {
		return standTime;
	}

	public void setStandTime(long standTime) {
		this.standTime = standTime;
	}

}
