/*
 * Shows the driver's PIN screen, which either pairs the device or logs the driver in as soon as
 * four characters are typed. When it is shown, it empties the bottom area, runs Fcm.checkFcm(),
 * hides the tabs and action bar, clears the PHP session in RequesterMD and installs the layout. A
 * TextWatcher on the PIN field then calls login(), which branches on the stored paired flag. An
 * unpaired device saves the typed code as pin and goes to ScreenLoggingIn. A paired one compares
 * it with userPin, and three wrong tries without a correct one in between wipe the pairing and
 * switch the screen back to pairing mode.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import sk.zalmezo.framework.fcm.Fcm;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;
import sk.zalmezo.mdshared.requester.RequesterMD;
import sk.zalmezo.mdshared.ui.dialogs.DialogBadLogin;
import sk.zalmezo.mdshared.ui.dialogs.DialogMessage;

public class ScreenLoginDriver extends Screen {
    // remaining wrong PIN attempts before the device gets unpaired
    private static int counter = 3;

    @Override
    public void onShowing() {
        ((LinearLayout)ActivityMD.getActivity().findViewById(R.id.applicationBottom)).removeAllViews();
        Fcm.checkFcm();
        super.onShowing();
        hideTopTabs();
        hideBottomTabs();
        RequesterMD.clearPhpSession();
        ActivityMD.getActivity().getSupportActionBar().hide();
        ActivityMD.setContent(R.layout.screen_login_driver);
        setLoginButton();
        setLogo();
        // Unpaired devices get the pairing hint and button label; login() switches the same two
        // views again when the wrong-PIN counter runs out.
        if(!ApplicationMD.getSettingsLoginDriver().paired.getValue()) {
            ((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).setHint(ActivityMD.getActivity().getString(sk.zalmezo.mdshared.R.string.pin_from_dispecer));
            ((Button) ActivityMD.getActivity().findViewById(R.id.button_login)).setText(ActivityMD.getActivity().getString(R.string.pair));
        }

        ((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s, and fires only at exactly four characters,
                // so a fifth character does not log in again, and the setText("") after a wrong
                // PIN (length 0) does not re-enter login().
                if(((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).getText().toString().length() == 4){
                    login();
                }
            }
        });
    }

    private void setLoginButton() {
        ((Button) ActivityMD.getActivity().findViewById(R.id.button_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setLogo(){
        ((ImageView) ActivityMD.getActivity().findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDispecer();
            }
        });
    }

    /**
     * Opens a fixed web address in whatever app handles ACTION_VIEW; any failure, such as no app
     * able to open it, is only printed.
     */
    public static void showDispecer(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fleet-portal.example"));
            ActivityMD.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Finishing the activity ends it from the login screen instead of going back to an earlier
        // screen.
        ActivityMD.getActivity().finish();
    }

    private void login(){
        ActivityMD.getActivity().hideKeyboard();
        SettingsLoginDriver settingsLoginDriver = ApplicationMD.getSettingsLoginDriver();
        if (((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).getText().toString().equals("")){
            Toast toast = Toast.makeText(ActivityMD.getActivity(),ActivityMD.getActivity().getString(R.string.pin_must_be_entered),Toast.LENGTH_SHORT);
            toast.show();
        } else {
            if(settingsLoginDriver.paired.getValue()){
                if(settingsLoginDriver.userPin.getValue().equals(((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).getText().toString())){
                    // The counter is static, so failed attempts add up across showings of this
                    // screen until a correct PIN or the unpairing resets it to 3.
                    counter = 3;
                    showScreen(ScreenLoggingIn.class);
                } else {
                    (new DialogBadLogin()).show();
                    ((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).setText("");
                    // Worked count: from 3, three wrong PINs take it to 2, 1 and 0; at 0 it goes
                    // back to 3 and the pairing is wiped.
                    counter--;
                    if(counter <= 0){
                        counter = 3;
                        // Clearing paired and userPin and saving them makes the next four-digit
                        // entry take the unpaired branch, where it is stored as pin for pairing.
                        settingsLoginDriver.paired.setValue(false);
                        settingsLoginDriver.userPin.setValue("");
                        settingsLoginDriver.save();
                        ((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).setHint(ActivityMD.getActivity().getString(sk.zalmezo.mdshared.R.string.pin_from_dispecer));
                        ((Button) ActivityMD.getActivity().findViewById(R.id.button_login)).setText(ActivityMD.getActivity().getString(R.string.pair));
                        new DialogMessage(ActivityMD.getActivity().getString(R.string.device_unpaired)).show();
                    }
                }
            } else {
                // Unpaired: the typed code is stored in pin, not userPin, and saved before
                // ScreenLoggingIn takes over.
                settingsLoginDriver.pin.setValue(((EditText) ActivityMD.getActivity().findViewById(R.id.pin)).getText().toString());
                settingsLoginDriver.save();
                showScreen(ScreenLoggingIn.class);
            }
        }
    }
}
