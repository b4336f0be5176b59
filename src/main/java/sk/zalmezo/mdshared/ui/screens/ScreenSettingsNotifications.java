/*
 * Lets the user switch general notifications on or off, pick their warning sound and switch
 * vibration, keeping the values in the shared SettingsApplication instance. onShowing loads the
 * shared sound-settings layout, and showSettings relabels it for notifications, paints the stored
 * state and wires the click handlers. Every toggle saves at once; changing the notify flag also
 * starts a ConnectorLoginOnly. The spinner listener is attached after a 100 ms delay and, on a
 * pick, stores the sound code, previews the matching warning sound outside a call and shows the
 * file row only for code "4".
 */
package sk.zalmezo.mdshared.ui.screens;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Files;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.requester.ConnectorLoginOnly;
import sk.zalmezo.mdshared.ui.components.CustomSpinner;

public class ScreenSettingsNotifications extends ScreenApplication {

	/**
	 * Obtained from ApplicationMD when the screen is built; all notification settings on this
	 * screen are read from and saved through it.
	 */
	private SettingsApplication settings;
	
	public ScreenSettingsNotifications() {
		super();
		settings = ApplicationMD.getSettingsApplication();
	}
	
	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_settings_notifications));
		// Must precede showSettings, which finds all its views in ActivityMD.getContentView(); the
		// layout also serves the messages screen, so labels are set afterwards.
		ActivityMD.setContent(R.layout.screen_settings_sound);
		showSettings();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back returns to ScreenSettings once the base handling is done.
		Screen.showScreen(ScreenSettings.class);
	}

	private void showSettings() {
		// Final so the listeners created below can use it after this method returns.
		final LinearLayout content = (LinearLayout)ActivityMD.getContentView();
		
		((TextView)content.findViewById(R.id.notify_text)).setText(ActivityMD.getActivity().getString(R.string.notify_notifications));
		((TextView)content.findViewById(R.id.notify_sound_text)).setText(ActivityMD.getActivity().getString(R.string.sound_notifications));
		
		// An empty stored path leaves the layout's own select_sound text; a stored path replaces
		// it.
		if (!settings.soundNotificationsCustom.getValue().equals("")){
			((TextView)content.findViewById(R.id.select_sound)).setText(settings.soundNotificationsCustom.getValue());
		}
		
		ImageView notify = (ImageView)content.findViewById(R.id.notify);
		// Only one of this block and the no_notify block runs; with notifications on, the sound
		// and vibrate rows are shown and the file row only for code "4".
		if (settings.notifyNotifications.getValue()){
			notify.setBackgroundResource(R.drawable.shape_border_selected_green);
			content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
			content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);
			if (settings.soundNotifications.getValue().equals("4")){
				content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
			} else {
				content.findViewById(R.id.select_sound).setVisibility(View.GONE);
			}
		}
		notify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clicking swaps the highlight to notify, reveals the dependent rows and saves the
				// flag last.
				content.findViewById(R.id.notify).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.no_notify).setBackgroundResource(0);
				
				content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
				content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);
				if (settings.soundNotifications.getValue().equals("4")){
					content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
				} else {
					content.findViewById(R.id.select_sound).setVisibility(View.GONE);
				}
				notifyNotifications();	
			}
		});
		
		ImageView no_notify = (ImageView)content.findViewById(R.id.no_notify);
		// With notifications off, every dependent row is hidden, even if code "4" is stored.
		if (!settings.notifyNotifications.getValue()){
			no_notify.setBackgroundResource(R.drawable.shape_border_selected_red);
			content.findViewById(R.id.notify_sound_box).setVisibility(View.GONE);
			content.findViewById(R.id.vibrate_box).setVisibility(View.GONE);
			content.findViewById(R.id.select_sound).setVisibility(View.GONE);
		}
		no_notify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content.findViewById(R.id.notify).setBackgroundResource(0);
				content.findViewById(R.id.no_notify).setBackgroundResource(R.drawable.shape_border_selected_red);
				content.findViewById(R.id.notify_sound_box).setVisibility(View.GONE);
				content.findViewById(R.id.vibrate_box).setVisibility(View.GONE);
				content.findViewById(R.id.select_sound).setVisibility(View.GONE);
				noNotifyNotifications();
			}
		});
		
		// Found through the activity, not through content like the rest of the views here.
		final CustomSpinner spinner = (CustomSpinner) ActivityMD.getActivity().findViewById(R.id.notify_sound);
		// Labels are shown; the codes "0" to "4" are what soundNotifications holds and what the
		// listener tests.
		ArrayList<ScreenApplication.PickerItem> sz = new ArrayList<>();
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_0), "0"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_1), "1"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_2), "2"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_3), "3"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_4), "4"));
		setSpinnerOptions(spinner, sz);
		// Sets the stored code before a listener is attached.
		setSpinnerValue(spinner, settings.soundNotifications.getValue(), sz);
		
		Handler d_handler = new Handler();
		// Waiting 100 ms before attaching means only picks after that are handled, not events
		// delivered earlier such as one following setSpinnerValue.
		d_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				
    				public void onItemSelected(AdapterView<?> parent, View view,
    						int position, long id) {
    					try{
    						// The selected item's code is saved first, so a failing preview does
    						// not lose the choice.
    						settings.soundNotifications.setValue(((ScreenApplication.PickerItem)parent.getItemAtPosition(position)).getAlias());
    						settings.save();
    						
    						Uri alarmSound = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.warning1);
    						if (settings.soundNotifications.getValue().equals("2")){
    							alarmSound = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.warning2);
    						} else if (settings.soundNotifications.getValue().equals("3")){
    							alarmSound = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.warning3);
    						} else if (settings.soundNotifications.getValue().equals("4")){
    							// Code "4" without a stored file leaves the URI null, so nothing
    							// is played.
    							if (settings.soundNotificationsCustom.getValue().equals("")){
    								alarmSound = null;
    							} else {
    								alarmSound = Uri.fromFile(new File(settings.soundNotificationsCustom.getValue()));
    							}
    						}
    						
    						// Plays only for a non-zero code with a URI while no call is off-hook
    						// or ringing; the Ringtone is kept in ApplicationMD.ringTone. Example:
    						// picking "3" while ringing saves "3" and stays silent.
    						if (!settings.soundNotifications.getValue().equals("0") && alarmSound != null && !(ApplicationMD.telephoneState == TelephonyManager.CALL_STATE_OFFHOOK || ApplicationMD.telephoneState == TelephonyManager.CALL_STATE_RINGING)){
    							ApplicationMD.ringTone = RingtoneManager.getRingtone(ApplicationMD.getApplication().getApplicationContext(), alarmSound); 
    							ApplicationMD.ringTone.play();
    						}
    					} catch(Exception e){
    						// Errors while saving or previewing are printed and swallowed so the
    						// row update below still happens.
    						e.printStackTrace();
    					}
    					
    					// Runs after the try, so the file row follows the stored code even after a
    					// failure.
    					if (settings.soundNotifications.getValue().equals("4")){
    						content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
    					} else {
    						content.findViewById(R.id.select_sound).setVisibility(View.GONE);
    					}
    				}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
    			});
            }
        }, 100);
		
		content.findViewById(R.id.select_sound).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new Dialog() {
					@Override
					public void onShowing(){
						super.onShowing();
						
						// Opens a file browser at the external storage directory; the last
						// argument is 4 here and 2 on the messages screen.
						Files files = new Files (ActivityMD.getActivity(), "", Environment.getExternalStorageDirectory().getAbsolutePath(), 4);
						dialog.setContentView(files.getView(ActivityMD.getActivity()));
					}
				}.show();
			}
		});

		ImageView vibrate = (ImageView)content.findViewById(R.id.vibrate);
		// Vibrate and no_vibrate only swap highlights and save; no other rows depend on them.
		if (settings.vibrateNotifications.getValue()){
			vibrate.setBackgroundResource(R.drawable.shape_border_selected_green);
		}
		vibrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content.findViewById(R.id.vibrate).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.no_vibrate).setBackgroundResource(0);
				vibrateNotifications();	
			}
		});
		
		ImageView no_vibrate = (ImageView)content.findViewById(R.id.no_vibrate);
		if (!settings.vibrateNotifications.getValue()){
			no_vibrate.setBackgroundResource(R.drawable.shape_border_selected_red);
		}
		no_vibrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content.findViewById(R.id.vibrate).setBackgroundResource(0);
				content.findViewById(R.id.no_vibrate).setBackgroundResource(R.drawable.shape_border_selected_red);
				noVibrateNotifications();
			}
		});
	}
	
	/**
	 * Saves the flag and starts a ConnectorLoginOnly; noNotifyNotifications mirrors this with
	 * false.
	 */
	public void notifyNotifications(){
		settings.notifyNotifications.setValue(true);
		settings.save();
		new ConnectorLoginOnly().start();
	}
	public void noNotifyNotifications(){
		settings.notifyNotifications.setValue(false);
		settings.save();
		new ConnectorLoginOnly().start();
	}
	
	/**
	 * Vibration is saved locally only, without starting any connector.
	 */
	public void vibrateNotifications (){
		settings.vibrateNotifications.setValue(true);
		settings.save();
	}
	public void noVibrateNotifications (){
		settings.vibrateNotifications.setValue(false);
		settings.save();
	}
	
}
