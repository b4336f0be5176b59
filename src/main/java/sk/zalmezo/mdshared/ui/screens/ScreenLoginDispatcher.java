/*
 * Dispatcher login form. onShowing checks FCM, clears the PHP session, hides the tabs and action
 * bar, inflates the form, wires the button and logo, and fills the fields from
 * SettingsLoginDispatcher. Pressing login saves the typed login, password and remember flag, then
 * moves to ScreenLoggingIn. With autoLogin on and complete remembered credentials, that move
 * happens as soon as the form is shown.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import sk.zalmezo.framework.fcm.Fcm;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsLoginDispatcher;
import sk.zalmezo.mdshared.requester.RequesterMD;

public class ScreenLoginDispatcher extends Screen {

    /**
     * Defaults to true; the boolean constructor lets a caller show the form without the automatic
     * jump to ScreenLoggingIn.
     */
    private boolean autoLogin = true;

    public ScreenLoginDispatcher() {

    }

    public ScreenLoginDispatcher(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public void onShowing(){
        Fcm.checkFcm();
        super.onShowing();

        hideTopTabs();
        hideBottomTabs();

        // Clears any earlier PHP session before a new login begins.
        RequesterMD.clearPhpSession();

        ActivityMD.getActivity().getSupportActionBar().hide();

        ActivityMD.setContent(R.layout.screen_login_dispatcher);

        setLoginButton();
        setLogo();
        loadLoginSettings();
    }

    private void setLoginButton() {
        Button button = (Button) ActivityMD.getActivity().findViewById(R.id.button_login);
        // Returns quietly when the layout has no login button, which leaves the form without a
        // click handler.
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMD.getActivity().hideKeyboard();
                // Settings are saved before the screen changes, so they already hold the typed
                // values when ScreenLoggingIn starts its requests.
                saveLoginSettings();
                showScreen(ScreenLoggingIn.class);
            }
        });
    }

    private void setLogo() {
        ((ImageView) ActivityMD.getActivity().findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDispecer();
            }
        });
    }

    /**
     * Opens the web address in whatever app handles ACTION_VIEW; any exception, such as there
     * being no matching activity, is only printed.
     */
    public static void showDispecer() {
        try {
            Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fleetportal.example"));
            ActivityMD.getActivity().startActivity(openURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLoginSettings() {
        SettingsLoginDispatcher settings = ApplicationMD.getSettingsLoginDispatcher();
        // The fields are filled only when remember is set, but the checkbox always shows the
        // stored flag.
        if (settings.rememberPassword.getValue()) {
            ((EditText) ActivityMD.getActivity().findViewById(R.id.login)).setText(settings.login.getValue());
            ((EditText) ActivityMD.getActivity().findViewById(R.id.password)).setText(settings.password.getValue());
        }
        ((CheckBox) ActivityMD.getActivity().findViewById(R.id.remember_login)).setChecked(settings.rememberPassword.getValue());

        if (autoLogin) {
            if (settings.rememberPassword.getValue()) {
                // Auto login needs autoLogin, the remember flag and a non-empty login and
                // password; otherwise the form waits for the button.
                if (!settings.login.getValue().equals("") && !settings.password.getValue().equals("")) {
                    showScreen(ScreenLoggingIn.class);
                }
            }
        }
    }

    private void saveLoginSettings() {
        SettingsLoginDispatcher settings = ApplicationMD.getSettingsLoginDispatcher();
        settings.login.setValue(((EditText) ActivityMD.getActivity().findViewById(R.id.login)).getText().toString());
        // Login and password are saved whatever the checkbox state; the remember flag only decides
        // whether loadLoginSettings refills them.
        settings.password.setValue(((EditText) ActivityMD.getActivity().findViewById(R.id.password)).getText().toString());
        settings.rememberPassword.setValue(((CheckBox) ActivityMD.getActivity().findViewById(R.id.remember_login)).isChecked());
        settings.save();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the activity, as on the logging-in screen.
        ActivityMD.getActivity().finish();
    }
}
