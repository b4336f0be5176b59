/*
 * Builds the alarm notification settings screen on the shared sound layout, reading and writing
 * the alarm fields of the application-wide settings object. showSettings first paints the stored
 * state: green or red selection borders, and the visibility of the sound row, the vibrate row and
 * the file button. It then attaches click listeners that repaint those views and call the four
 * save methods. The sound spinner gets five options, is preselected from the stored alias, and
 * receives its selection listener only after a 100 ms delay; each later pick is saved and
 * previewed. Turning notifications on or off also starts a login-only connector after saving.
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
import sk.zalmezo.mdshared.requester.ConnectorLoginOnly;
import sk.zalmezo.mdshared.ui.components.CustomSpinner;

public class ScreenSettingsAlarms extends ScreenApplication {

   /**
    * Fetched once per screen instance; every read and every save on this screen goes through this
    * one object.
    */
   private SettingsApplication settings = ApplicationMD.getSettingsApplication();

   /**
    * Sets the title, installs the sound layout, then wires it; setContent has to come first
    * because showSettings looks up every view inside the content view it installs.
    */
   @Override
   public void onShowing () {
      super.onShowing();

      this.setTitle(
         ApplicationMD.getApplication().getString(R.string.title_settings_alarms)
      );

      ActivityMD.setContent(R.layout.screen_settings_sound);

      this.showSettings();
   }

   /**
    * After the base handling, always returns to ScreenSettings instead of relying on any back
    * stack.
    */
   @Override
   public void onBackPressed () {
      super.onBackPressed();

      Screen.showScreen(ScreenSettings.class);
   }

   /**
    * The layout is shared with the auto-alarm screen, so the texts, the initial state and all
    * listeners are set here for the alarm fields.
    */
   private void showSettings () {

      final LinearLayout   content = ActivityMD.getContentView();

      // Texty v okne
      TextView notifyText = (TextView) content.findViewById(R.id.notify_text);
      notifyText.setText(ActivityMD.getActivity().getString(R.string.notify_alarms));

      TextView notifySoundText = (TextView) content.findViewById(R.id.notify_sound_text);
      // The file button's own label is replaced only when a custom path is stored; with an empty
      // path the layout's default text stays.
      notifySoundText.setText(ActivityMD.getActivity().getString(R.string.sound_alarms));

      // Ak je nastavene file, nastav text
      if(!settings.soundAlarmsCustom.getValue().equals(""))
         ((TextView) content.findViewById(R.id.select_sound)).setText(settings.soundAlarmsCustom.getValue());


      // Notifikacie
      final ImageView notify = (ImageView) content.findViewById(R.id.notify);
      // Je notifikacia zapnuta?
      if(settings.notifyAlarms.getValue()) {
         notify.setBackgroundResource(R.drawable.shape_border_selected_green);

         // The sound and vibrate rows show only while notifications are on, and the file button
         // also needs alias "4", the option that plays a custom file.
         content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
         content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);
         // Zvuk z filu
         if(settings.soundAlarms.getValue().equals("4"))
            content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
         else content.findViewById(R.id.select_sound).setVisibility(View.GONE);

      }

      // Repeats the "on" painting and also clears the red border on the other button, since
      // resource 0 removes the background.
      notify.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.notify).setBackgroundResource(R.drawable.shape_border_selected_green);
            content.findViewById(R.id.no_notify).setBackgroundResource(0);

            content.findViewById(R.id.notify_sound_box).setVisibility(View.VISIBLE);
            content.findViewById(R.id.vibrate_box).setVisibility(View.VISIBLE);

            // Zvuk z filu
            if(settings.soundAlarms.getValue().equals("4"))
               content.findViewById(R.id.select_sound).setVisibility(View.VISIBLE);
            else content.findViewById(R.id.select_sound).setVisibility(View.GONE);

            // Runs after the views are updated, so the rows are already visible even if saving or
            // the connector fails.
            notifyAlarms();
         }
      });

      final ImageView notNotify = (ImageView) content.findViewById(R.id.no_notify);
      // This branch and the one above cover both values of the flag, so exactly one of the two
      // buttons starts with a border.
      if(!settings.notifyAlarms.getValue()) {
         notNotify.setBackgroundResource(R.drawable.shape_border_selected_red);

         content.findViewById(R.id.notify_sound_box).setVisibility(View.GONE);
         content.findViewById(R.id.vibrate_box).setVisibility(View.GONE);
         content.findViewById(R.id.select_sound).setVisibility(View.GONE);

      }

      // Hides all three rows no matter what sound alias is stored, then saves false.
      notNotify.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.notify).setBackgroundResource(0);
            content.findViewById(R.id.no_notify).setBackgroundResource(R.drawable.shape_border_selected_red);

            content.findViewById(R.id.notify_sound_box).setVisibility(View.GONE);
            content.findViewById(R.id.vibrate_box).setVisibility(View.GONE);
            content.findViewById(R.id.select_sound).setVisibility(View.GONE);

            noNotifyAlarms();
         }
      });

      // Vyber notifikacneho zvuku
      final CustomSpinner pickerNotifySound = (CustomSpinner) ActivityMD.getActivity().findViewById(R.id.notify_sound);

      // The second value of each item is the alias stored in soundAlarms: "0" never plays
      // anything, "1" plays alarm1, "2" alarm2, "3" alarm3, and "4" the custom file.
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
      // Preselects the stored alias before any selection listener exists.
      setSpinnerValue(pickerNotifySound, settings.soundAlarms.getValue(), notifySoundOptions);


      // Handler() binds to the looper of the thread running showSettings. The listener is attached
      // 100 ms after the preselection above, so a selection callback that arrives before then
      // finds no listener and neither saves nor plays.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         public void run() {
            // Toto sa spusti az po 100ms odo spustenia
            pickerNotifySound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                  try {
                     // The alias is saved first, so both the sound choice below and the file
                     // button visibility after the try block read the new value.
                     settings.soundAlarms.setValue(((PickerItem) parent.getItemAtPosition(pos)).getAlias());
                     settings.save();

                     Uri notification = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm1);
                     if (settings.soundAlarms.getValue().equals("2"))
                        notification = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm2);
                     else if (settings.soundAlarms.getValue().equals("3"))
                        notification = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm3);
                     else if (settings.soundAlarms.getValue().equals("4")) {
                        // With no stored path the URI becomes null, so picking "4" before choosing
                        // a file plays nothing.
                        if(settings.soundAlarmsCustom.getValue().equals(""))
                           notification = null;
                        else notification = Uri.fromFile(new File(settings.soundAlarmsCustom.getValue()));
                     }


                     // A preview plays only if the alias is not "0", a URI exists and the phone is
                     // neither ringing nor in a call. The Ringtone goes into the shared static
                     // ApplicationMD.ringTone, and each pick replaces it.
                     if (!settings.soundAlarms.getValue().equals("0") && notification != null && ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_RINGING &&
                        ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        ApplicationMD.ringTone = RingtoneManager.getRingtone(ApplicationMD.getApplication().getApplicationContext(), notification);
                        ApplicationMD.ringTone.play();
                     }



                  } catch (Exception e) {
                     // A failure in saving or playing is only printed; the visibility update below
                     // sits outside the try block, so it still runs.
                     e.printStackTrace();
                  }

                  // Zvuk z filu
                  if(settings.soundAlarms.getValue().equals("4"))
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
            // The dialog's content becomes the Files view, built from the activity, an empty
            // string, the external storage root path and the value 3.
            new Dialog() {
               @Override
               public void onShowing() {
                  super.onShowing();

                  Files files = new Files(ActivityMD.getActivity(), "",
                                          Environment.getExternalStorageDirectory().getAbsolutePath(),
                                          3);

                  this.dialog.setContentView(files.getView(ActivityMD.getActivity()));
               }
            }.show();
         }
      });

      // Vibrovanie
      final ImageView vibrate = (ImageView) content.findViewById(R.id.vibrate);
      // Je vibrovanie zapnute?
      if(settings.vibrateAlarms.getValue()) {
         vibrate.setBackgroundResource(R.drawable.shape_border_selected_green);
      }

      // The vibrate toggles only repaint their two buttons and save the flag; they change no
      // visibility and start no connector.
      vibrate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.vibrate).setBackgroundResource(R.drawable.shape_border_selected_green);
            content.findViewById(R.id.no_vibrate).setBackgroundResource(0);

            vibrateAlarms();
         }
      });

      final ImageView noVibrate = (ImageView) content.findViewById(R.id.no_vibrate);
      if(!settings.vibrateAlarms.getValue()) {
         noVibrate.setBackgroundResource(R.drawable.shape_border_selected_red);
      }

      // Clears the green border on vibrate and marks this button red, mirroring the listener
      // above.
      noVibrate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            content.findViewById(R.id.vibrate).setBackgroundResource(0);
            content.findViewById(R.id.no_vibrate).setBackgroundResource(R.drawable.shape_border_selected_red);

            noVibrateAlarms();
         }
      });


   }


   /**
    * Saves before starting the connector, so the connector runs with the flag already stored; the
    * same happens on every click, even if the value did not change.
    */
   public void notifyAlarms () {
      settings.notifyAlarms.setValue(true);
      settings.save();

      ConnectorLoginOnly connector = new ConnectorLoginOnly();
      connector.start();
   }

   /**
    * Same sequence as notifyAlarms with false: save, then start a new ConnectorLoginOnly.
    */
   public void noNotifyAlarms () {
      settings.notifyAlarms.setValue(false);
      settings.save();

      ConnectorLoginOnly connector = new ConnectorLoginOnly();
      connector.start();
   }


   /**
    * Saves the flag only; nothing else reacts to it on this screen.
    */
   public void vibrateAlarms () {
      settings.vibrateAlarms.setValue(true);
      settings.save();
   }

   public void noVibrateAlarms () {
      settings.vibrateAlarms.setValue(false);
      settings.save();
   }
}
