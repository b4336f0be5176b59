/*
 * Lets the user switch message notifications on or off, pick their sound and switch vibration,
 * reading and writing the shared SettingsApplication instance. onShowing loads the sound-settings
 * layout and then showSettings relabels its texts for messages, paints the stored state and wires
 * every click handler. Each toggle is saved at once through settings.save(), and changing the
 * notify flag also starts a ConnectorLoginOnly. The sound spinner gets its listener only after a
 * 100 ms delay; a pick saves the sound code, previews the matching sound unless a call is active,
 * and shows the custom-file row only for code "4".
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

public class ScreenSettingsMessages extends ScreenApplication {

	/**
	 * Taken once from ApplicationMD in the constructor; every handler below reads and writes
	 * message settings through this object and persists them with save().
	 */
	private SettingsApplication settings;
	
	public ScreenSettingsMessages() {
		super();
		settings = ApplicationMD.getSettingsApplication();
	}
	
	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_settings_messages));
		// The layout has to be in place before showSettings runs, because every view it touches is
		// looked up inside ActivityMD.getContentView(); the layout is generic, so showSettings
		// sets the message-specific labels.
		ActivityMD.setContent(R.layout.screen_settings_sound);
		showSettings();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the base back handling, the user is sent back to the main ScreenSettings list.
		Screen.showScreen(ScreenSettings.class);
	}

	private void showSettings() {
		// Declared final so that the anonymous listeners created below can capture it and reach
		// the same views later.
		final LinearLayout content = (LinearLayout)ActivityMD.getContentView();
		
		((TextView)content.findViewById(R.id.notify_text)).setText(ActivityMD.getActivity().getString(R.string.notify_messages));
		((TextView)content.findViewById(R.id.notify_sound_text)).setText(ActivityMD.getActivity().getString(R.string.sound_messages));
		
		
		// With no custom file stored, select_sound keeps the text the layout gives it; otherwise
		// it shows the stored file path.
		if (!settings.soundMessagesCustom.getValue().equals("")){
			((TextView)content.findViewById(R.id.select_sound)).setText(settings.soundMessagesCustom.getValue());
		}
		
		
		
		ImageView notify = (ImageView)content.findViewById(R.id.notify);
		// Initial paint: exactly one of this branch and the no_notify branch below runs, so the
		// rows depending on the flag end up either shown or hidden; the file row needs both notify
		// on and sound code "4".
		if (settings.notifyMessages.getValue()){
			notify.setBackgroundResource(R.drawable.shape_border_selected_green);
			content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
			content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);
			if (settings.soundMessages.getValue().equals("4")){
				content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
			} else {
				content.findViewById(R.id.select_sound).setVisibility(View.GONE);
			}
		}
		notify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The click highlights notify, clears the highlight on no_notify, reveals the
				// sound and vibrate rows and only then saves the flag.
				content.findViewById(R.id.notify).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.no_notify).setBackgroundResource(0);
				
				content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
				content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);
				if (settings.soundMessages.getValue().equals("4")){
					content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
				} else {
					content.findViewById(R.id.select_sound).setVisibility(View.GONE);
				}
				notifyMessages();
				
			}
		});
		
		ImageView no_notify = (ImageView)content.findViewById(R.id.no_notify);
		// When notifications are off, all three dependent rows are hidden, including select_sound,
		// whatever the stored sound code is.
		if (!settings.notifyMessages.getValue()){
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
				noNotifyMessages();
			}
		});
		
		// Looked up through the activity rather than through content, unlike the other views on
		// this screen.
		final CustomSpinner spinner = (CustomSpinner) ActivityMD.getActivity().findViewById(R.id.notify_sound);
		// Each item pairs a label with a code from "0" to "4"; the code, not the label, is what
		// soundMessages stores and what the listener below compares.
		ArrayList<ScreenApplication.PickerItem> sz = new ArrayList<>();
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_0), "0"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_1), "1"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_2), "2"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_3), "3"));
		sz.add (new ScreenApplication.PickerItem(ActivityMD.getActivity().getString(R.string.sound_4), "4"));
		setSpinnerOptions(spinner, sz);
		// The stored code is preselected before any selection listener exists.
		setSpinnerValue(spinner, settings.soundMessages.getValue(), sz);
		
		Handler d_handler = new Handler();
		// The listener is attached only after 100 ms, so it handles picks made after that point
		// and not events delivered earlier, such as one following the initial setSpinnerValue.
		d_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				
    				@Override
    				public void onItemSelected(AdapterView<?> parent, View view,
    						int position, long id) {
    					try{
    						// The picked code is stored and saved before any sound is built, so
    						// the choice is kept even if preview playback throws.
    						settings.soundMessages.setValue(((ScreenApplication.PickerItem)parent.getItemAtPosition(position)).getAlias());
    						settings.save();
    						
    						Uri alarmSound = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.message1);
    						if (settings.soundMessages.getValue().equals("2")){
    							alarmSound = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.message2);
    						} else if (settings.soundMessages.getValue().equals("3")){
    							alarmSound = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.message3);
    						} else if (settings.soundMessages.getValue().equals("4")){
    							// Code "4" with no chosen file gives a null URI, which suppresses
    							// the preview.
    							if (settings.soundMessagesCustom.getValue().equals("")){
    								alarmSound = null;
    							} else {
    								alarmSound = Uri.fromFile(new File(settings.soundMessagesCustom.getValue()));
    							}
    						}
    						
    						// Preview plays only for a non-zero code with a URI and while the
    						// phone is neither off-hook nor ringing; choosing "2" during a call
    						// saves it silently. The Ringtone is kept in ApplicationMD.ringTone.
    						if (!settings.soundMessages.getValue().equals("0") && alarmSound != null && !(ApplicationMD.telephoneState == TelephonyManager.CALL_STATE_OFFHOOK || ApplicationMD.telephoneState == TelephonyManager.CALL_STATE_RINGING)){
    							ApplicationMD.ringTone = RingtoneManager.getRingtone(ApplicationMD.getApplication().getApplicationContext(), alarmSound); 
    							ApplicationMD.ringTone.play();
    						}
    					} catch(Exception e){
    						// Any failure while saving or previewing is only printed, so the
    						// visibility update below still runs.
    						e.printStackTrace();
    					}
    					
    					// Outside the try block, so the file row follows the stored code even when
    					// the preview failed.
    					if (settings.soundMessages.getValue().equals("4")){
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
						
						// The file browser is rooted at the external storage directory; this
						// screen passes 2 as the last argument where the notifications screen
						// passes 4.
						Files files = new Files (ActivityMD.getActivity(), "", Environment.getExternalStorageDirectory().getAbsolutePath(), 2);
						dialog.setContentView(files.getView(ActivityMD.getActivity()));
					}
				}.show();
			}
		});

		ImageView vibrate = (ImageView)content.findViewById(R.id.vibrate);
		// The vibrate pair only changes highlights; unlike the notify pair it shows or hides no
		// other rows.
		if (settings.vibrateMessages.getValue()){
			vibrate.setBackgroundResource(R.drawable.shape_border_selected_green);
		}
		vibrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content.findViewById(R.id.vibrate).setBackgroundResource(R.drawable.shape_border_selected_green);
				content.findViewById(R.id.no_vibrate).setBackgroundResource(0);
				vibrateMessages();
			}
		});
		
		ImageView no_vibrate = (ImageView)content.findViewById(R.id.no_vibrate);
		if (!settings.vibrateMessages.getValue()){
			no_vibrate.setBackgroundResource(R.drawable.shape_border_selected_red);
		}
		no_vibrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content.findViewById(R.id.vibrate).setBackgroundResource(0);
				content.findViewById(R.id.no_vibrate).setBackgroundResource(R.drawable.shape_border_selected_red);
				noVibrateMessages();
			}
		});
	}
	
	/**
	 * Persists the flag and then starts a ConnectorLoginOnly; noNotifyMessages does the same with
	 * false.
	 */
	public void notifyMessages(){
		settings.notifyMessages.setValue(true);
		settings.save();
		new ConnectorLoginOnly().start();
	}
	public void noNotifyMessages(){
		settings.notifyMessages.setValue(false);
		settings.save();
		new ConnectorLoginOnly().start();
	}
	
	/**
	 * Vibration is only saved locally; no connector is started for it.
	 */
	public void vibrateMessages (){
		settings.vibrateMessages.setValue(true);
		settings.save();
	}
	public void noVibrateMessages (){
		settings.vibrateMessages.setValue(false);
		settings.save();
	}
	
}
