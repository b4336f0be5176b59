/*
 * Builds the auto-alarm notification settings screen on the same sound layout as the alarm screen,
 * reading and writing the auto-alarm fields of the shared settings object. showSettings paints the
 * stored on/off and vibrate state, shows or hides the sound row, the vibrate row and the file
 * button, and then wires listeners that repaint and persist each change. A five-option sound
 * spinner is preselected from the stored alias and gets its selection listener 100 ms later; each
 * pick is saved and previewed. Unlike the alarm screen, the notification toggles here only save
 * the flag.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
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
import sk.zalmezo.mdshared.ui.components.CustomSpinner;

public class ScreenSettingsAutoAlarms extends ScreenApplication {

   /**
    * Obtained once per screen instance; all auto-alarm reads and saves use it.
    */
   private SettingsApplication settings = ApplicationMD.getSettingsApplication();

   /**
    * setContent must run before showSettings, which finds every view in the newly installed
    * content view.
    */
   @Override
   public void onShowing () {
      super.onShowing();

      this.setTitle(
         ApplicationMD.getApplication().getString(R.string.title_settings_autoalarms)
      );

      ActivityMD.setContent(R.layout.screen_settings_sound);

      this.showSettings();
   }

   /**
    * After the base handling, goes straight back to ScreenSettings.
    */
   @Override
   public void onBackPressed () {
      super.onBackPressed();

      Screen.showScreen(ScreenSettings.class);
   }

   /**
    * Overwrites the texts of the shared layout. The sound label reuses the alarm string, and only
    * the heading text is specific to auto alarms.
    */
   private void showSettings () {

      final LinearLayout   content = ActivityMD.getContentView();

      // Texty v okne
      TextView notifyText = (TextView) content.findViewById(R.id.notify_text);
      notifyText.setText(ActivityMD.getActivity().getString(R.string.notify_auto_alarms));

      TextView notifySoundText = (TextView) content.findViewById(R.id.notify_sound_text);
      // A stored custom path replaces the file button's label; an empty one leaves the layout
      // default.
      notifySoundText.setText(ActivityMD.getActivity().getString(R.string.sound_alarms));

      // Ak je nastavene file, nastav text
      if(!settings.soundAutoAlarmsCustom.getValue().equals(""))
         ((TextView) content.findViewById(R.id.select_sound)).setText(settings.soundAutoAlarmsCustom.getValue());


      // Notifikacie
      final ImageView notify = (ImageView) content.findViewById(R.id.notify);
      // Je notifikacia zapnuta?
      if(settings.notifyAutoAlarms.getValue()) {
         notify.setBackgroundResource(R.drawable.shape_border_selected_green);

         // While notifications are on, both rows show. The file button shows only when the stored
         // sound alias is "4".
         content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
         content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);
         // Zvuk z filu
         if(settings.soundAutoAlarms.getValue().equals("4"))
            content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
         else content.findViewById(R.id.select_sound).setVisibility(View.GONE);

      }

      // Mirrors the initial "on" painting and removes the red border from the other button by
      // setting background resource 0.
      notify.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.notify).setBackgroundResource(R.drawable.shape_border_selected_green);
            content.findViewById(R.id.no_notify).setBackgroundResource(0);

            content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
            content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);

            // Zvuk z filu
            if(settings.soundAutoAlarms.getValue().equals("4"))
               content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
            else content.findViewById(R.id.select_sound).setVisibility(View.GONE);

            notifyAutoAlarms();
         }
      });

      // When the flag is off, all three rows start hidden. Together with the branch above, exactly
      // one button starts highlighted.
      final ImageView notNotify = (ImageView) content.findViewById(R.id.no_notify);
      if(!settings.notifyAutoAlarms.getValue()) {
         notNotify.setBackgroundResource(R.drawable.shape_border_selected_red);

         content.findViewById(R.id.notify_sound_box).setVisibility(View.GONE);
         content.findViewById(R.id.vibrate_box).setVisibility(View.GONE);
         content.findViewById(R.id.select_sound).setVisibility(View.GONE);

      }

      // Hides every dependent row, including the file button, whatever alias is stored.
      notNotify.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.notify).setBackgroundResource(0);
            content.findViewById(R.id.no_notify).setBackgroundResource(R.drawable.shape_border_selected_red);

            content.findViewById(R.id.notify_sound_box).setVisibility(View.GONE);
            content.findViewById(R.id.vibrate_box).setVisibility(View.GONE);
            content.findViewById(R.id.select_sound).setVisibility(View.GONE);

            noNotifyAutoAlarms();
         }
      });

      // Vyber notifikacneho zvuku
      final CustomSpinner pickerNotifySound = (CustomSpinner) ActivityMD.getActivity().findViewById(R.id.notify_sound);

      // Aliases "0" to "4" are what soundAutoAlarms stores: "0" plays nothing, "1" to "3" select
      // alarm1 to alarm3, and "4" plays the custom file.
      ArrayList<PickerItem> notifySoundOptions = new ArrayList<>();
      notifySoundOptions.add(new PickerItem(
         ActivityMD.getActivity().getString(R.string.sound_0), "0")
      );
      notifySoundOptions.add(new PickerItem(
         ActivityMD.getActivity().getString(R.string.sound_1),
         "1"
      ));
      notifySoundOptions.add(new PickerItem(
         ActivityMD.getActivity().getString(R.string.sound_2),
         "2"
      ));
      notifySoundOptions.add(new PickerItem(
         ActivityMD.getActivity().getString(R.string.sound_3),
         "3"
      ));
      notifySoundOptions.add(new PickerItem(
         ActivityMD.getActivity().getString(R.string.sound_4),
         "4"
      ));

      setSpinnerOptions(pickerNotifySound, notifySoundOptions);
      // Preselection happens while no listener is attached yet.
      setSpinnerValue(pickerNotifySound, settings.soundAutoAlarms.getValue(), notifySoundOptions);


      // The delay means a selection callback delivered within the first 100 ms is not saved or
      // previewed; only callbacks after attachment run the code below.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            // Toto sa spusti az po 100ms odo spustenia
            pickerNotifySound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                  try {
                     // Saves the alias first; both the URI choice and the file button visibility
                     // read it back from settings.
                     settings.soundAutoAlarms.setValue(((PickerItem) parent.getItemAtPosition(pos)).getAlias());
                     settings.save();

                     Uri notification = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm1);
                     if (settings.soundAutoAlarms.getValue().equals("2"))
                        notification = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm2);
                     else if (settings.soundAutoAlarms.getValue().equals("3"))
                        notification = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm3);
                     else if (settings.soundAutoAlarms.getValue().equals("4")) {
                        // Alias "4" with no stored file yields a null URI, which skips playback.
                        if(settings.soundAutoAlarmsCustom.getValue().equals(""))
                           notification = null;
                        else notification = Uri.fromFile(new File(settings.soundAutoAlarmsCustom.getValue()));
                     }


                     // Plays only for a non-"0" alias with a URI while the phone is idle. The
                     // result is stored in the static ApplicationMD.ringTone, replacing any
                     // earlier one.
                     if (!settings.soundAutoAlarms.getValue().equals("0") && notification != null && ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_RINGING &&
                        ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        ApplicationMD.ringTone = RingtoneManager.getRingtone(ApplicationMD.getApplication().getApplicationContext(), notification);
                        ApplicationMD.ringTone.play();
                     }



                  } catch (Exception e) {
                     // Errors are printed and swallowed; the file button visibility below still
                     // updates because it sits after the catch.
                     e.printStackTrace();
                  }

                  // Zvuk z filu
                  if(settings.soundAutoAlarms.getValue().equals("4"))
                     content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
                  else content.findViewById(R.id.select_sound).setVisibility(View.GONE);

               }

               public void onNothingSelected(AdapterView<?> parent) {
               }

            });
         }
      }, 100);


      // Vyber filu
      content.findViewById(R.id.select_sound).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens a dialog showing the Files view, given the activity, an empty string, the
            // external storage root path and the value 5 (the alarm screen passes 3 here).
            new Dialog() {
               @Override
               public void onShowing() {
                  super.onShowing();

                  Files files = new Files(ActivityMD.getActivity(), "",
                                          Environment.getExternalStorageDirectory().getAbsolutePath(),
                                          5);

                  this.dialog.setContentView(files.getView(ActivityMD.getActivity()));
               }
            }.show();
         }
      });

      // Vibrovanie
      final ImageView vibrate = (ImageView) content.findViewById(R.id.vibrate);
      // Je vibrovanie zapnute?
      if(settings.vibrateAutoAlarms.getValue()) {
         vibrate.setBackgroundResource(R.drawable.shape_border_selected_green);

      }

      // Repaints only the vibrate pair and saves; no other view depends on this flag.
      vibrate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.vibrate).setBackgroundResource(R.drawable.shape_border_selected_green);
            content.findViewById(R.id.no_vibrate).setBackgroundResource(0);

            vibrateAutoAlarms();
         }
      });

      final ImageView noVibrate = (ImageView) content.findViewById(R.id.no_vibrate);
      if(!settings.vibrateAutoAlarms.getValue()) {
         noVibrate.setBackgroundResource(R.drawable.shape_border_selected_red);

      }

      // Highlights no_vibrate in red, clears vibrate, then stores false.
      noVibrate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.vibrate).setBackgroundResource(0);
            content.findViewById(R.id.no_vibrate).setBackgroundResource(R.drawable.shape_border_selected_red);

            noVibrateAutoAlarms();
         }
      });


   }


   /**
    * Only sets the flag and saves; unlike the alarm screen, no connector is started.
    */
   public void notifyAutoAlarms () {
      settings.notifyAutoAlarms.setValue(true);
      settings.save();
   }

   /**
    * Stores false and saves; the caller has already hidden the dependent rows.
    */
   public void noNotifyAutoAlarms () {
      settings.notifyAutoAlarms.setValue(false);
      settings.save();
   }


   /**
    * Saves the vibrate flag as true.
    */
   public void vibrateAutoAlarms () {
      settings.vibrateAutoAlarms.setValue(true);
      settings.save();
   }

   /**
    * Saves the vibrate flag as false.
    */
   public void noVibrateAutoAlarms () {
      settings.vibrateAutoAlarms.setValue(false);
      settings.save();
   }
}
