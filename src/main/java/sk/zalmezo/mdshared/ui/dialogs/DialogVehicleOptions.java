/*
 * Builds a scrollable menu of actions for one vehicle each time the dialog is shown, adding a
 * group only when the vehicle's flags and the current user allow it. The groups are calling the
 * driver through an external dialer app, opening the message screen, immobilizer commands, driver
 * login or logout, and auto-alarm modes. Every link dismisses the dialog first, then starts a
 * connector thread or switches screen. Immobilizer and auto-alarm actions store their progress
 * dialog in one static field, which the static dismissProgressDialog closes later. A bold title is
 * inserted at the top only if at least one option was added.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.UserAlarmsSettings;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorLoginToVehicle;
import sk.zalmezo.mdshared.requester.ConnectorLogoutFromVehicle;
import sk.zalmezo.mdshared.requester.ConnectorSetImmobilizer;
import sk.zalmezo.mdshared.requester.ConnectorSetUserAutoAlarmSettings;
import sk.zalmezo.mdshared.requester.ConnectorStateImmobilizer;
import sk.zalmezo.mdshared.requester.ConnectorUserAlarmSettings;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

public class DialogVehicleOptions extends Dialog {

    /**
     * Captured by every click handler below, so phone numbers and the id are read from it at click
     * time, not when the menu was built.
     */
    private Vehicle vehicle;
    /**
     * Static and shared by all instances: each action that shows a progress dialog overwrites it,
     * so dismissProgressDialog only reaches the most recently shown one. It stays null until the
     * first such action.
     */
    public static ProgressDialog progressDialog = null;

    public DialogVehicleOptions(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public void onShowing() {
        super.onShowing();
        ScrollView scrollView = new ScrollView(ActivityMD.getActivity());
        LinearLayout linearLayout = new LinearLayout(ActivityMD.getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Set to true by each block that adds links; it decides whether the title header is
        // inserted at the end. The header-only blocks for immobilizer and driver do not set it
        // themselves.
        boolean hasOptions = false;

        // Both an empty value and the literal text "null" count as no number, so the business call
        // link is hidden in either case.
        if (!vehicle.driverTelephoneStaff.getValue().equals("") && !vehicle.driverTelephoneStaff.getValue().equals("null")) {
            final LinkHolder linkHolder = new LinkHolder();
            Link link = new Link() {
                @Override
                public void onClick() {
                    // The dialog is dismissed before any action, so the menu never stays open
                    // behind the dialer, the store page or a progress dialog.
                    dialog.dismiss();
                    try {
                        // When the dialer package is installed, the call goes out as a broadcast;
                        // otherwise its store page is opened. Any exception, such as no activity
                        // able to open the market URI, is only printed, and the click then does
                        // nothing.
                        if (Helper.appInstalled("sk.zalmezo.mddialer")) {
                            Logger.log("Going to call");
                            callToDriver(vehicle.driverTelephoneStaff.getValue());
                        } else {
                            ActivityMD.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sk.zalmezo.mddialer")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.call_business));
            link.setImageId(R.drawable.ic_phone);
            linkHolder.links.add(link);
            // Each group gets its own holder rendered into linearLayout, so the order of these
            // blocks is the order the groups appear in the menu.
            linkHolder.getView(linearLayout);
            hasOptions = true;
        }

        // Same rule and flow as the business number, but for the home number and with the
        // private-call label.
        if (!vehicle.driverTelephoneHome.getValue().equals("") && !vehicle.driverTelephoneHome.getValue().equals("null")) {
            final LinkHolder linkHolder = new LinkHolder();
            Link link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    try {
                        if (Helper.appInstalled("sk.zalmezo.mddialer")) {
                            Logger.log("Going to call");
                            callToDriver(vehicle.driverTelephoneHome.getValue());
                        } else {
                            ActivityMD.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sk.zalmezo.mddialer")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.call_private));
            link.setImageId(R.drawable.ic_phone);
            linkHolder.links.add(link);
            linkHolder.getView(linearLayout);
            hasOptions = true;
        }

        // Only vehicles with the communicator flag offer messaging.
        if (vehicle.communicator.getValue()) {
            final LinkHolder linkHolder = new LinkHolder();
            Link link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    // The vehicle is stored as the selected one before the screen is shown, so
                    // ScreenVehicleMessages can find it when it opens.
                    Vehicle.setSelectedVehicle(vehicle);
                    Screen.showScreen(ScreenVehicleMessages.class);
                    ApplicationMD.trackAction("INTERACTION", "SENDING MESSAGE TO VEHICLE");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.send_message));
            link.setImageId(R.drawable.ic_message);
            linkHolder.links.add(link);
            linkHolder.getView(linearLayout);
            hasOptions = true;
        }

        // The immobilizer group is a plain text header followed by three links that share one
        // holder.
        if (vehicle.immobilizer.getValue()) {
            TextView textView = new TextView(ActivityMD.getActivity());
            textView.setText(ActivityMD.getActivity().getResources().getText(R.string.immobilizer));
            textView.setTextSize(20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels in the order left, top, right, bottom: 20, 0, 5, 20. The same
            // values are used by the driver and auto-alarm headers.
            layoutParams.setMargins(20, 0, 5, 20);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.black));
            linearLayout.addView(textView);

            LinkHolder linkHolder = new LinkHolder();
            Link link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    ActivityMD.startRefreshing();
                    // An indeterminate progress dialog with an empty title; it is kept in the
                    // static field so dismissProgressDialog can close it.
                    progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
                    // The boolean selects the command: true here enables the immobilizer, and the
                    // next link passes false to disable it.
                    new ConnectorSetImmobilizer(vehicle.id.getValue(), true).start();
                    ApplicationMD.trackAction("INTERACTION", "ENABLING IMMOBILIZER");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.enable_immobilizer));
            link.setImageId(R.drawable.ic_immobilizer_locked);
            linkHolder.links.add(link);
            link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    ActivityMD.startRefreshing();
                    progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
                    new ConnectorSetImmobilizer(vehicle.id.getValue(), false).start();
                    ApplicationMD.trackAction("INTERACTION", "DISABLING IMMOBILIZER");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.disable_immobilizer));
            link.setImageId(R.drawable.ic_immobilizer_unlocked);
            linkHolder.links.add(link);
            link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    ActivityMD.startRefreshing();
                    progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
                    // Asks for the current immobilizer state instead of changing it; it shows the
                    // same progress dialog.
                    new ConnectorStateImmobilizer(vehicle.id.getValue()).start();
                    ApplicationMD.trackAction("INTERACTION", "STATE OF IMMOBILIZER");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.state_immobilizer));
            link.setImageId(R.drawable.ic_key);
            linkHolder.links.add(link);

            linkHolder.getView(linearLayout);
            hasOptions = true;
        }

        // This condition is the OR of the login and logout conditions below, so the header appears
        // exactly when one of those links does; keep the three in step. A driverId of 0 hides the
        // whole driver group.
        if ((!vehicle.loggedIn.getValue() && User.driverId.getValue() != 0 && vehicle.canLogin.getValue())
                || (vehicle.loggedIn.getValue() && User.driverId.getValue() != 0 && vehicle.canLogout.getValue())) {
            TextView textView = new TextView(ActivityMD.getActivity());
            textView.setText(ActivityMD.getActivity().getResources().getText(R.string.driver));
            textView.setTextSize(20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 0, 5, 20);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.black));
            linearLayout.addView(textView);
        }

        // Login is offered only when no driver is logged in, the user has a nonzero driverId and
        // the vehicle allows login.
        if (!vehicle.loggedIn.getValue() && User.driverId.getValue() != 0 && vehicle.canLogin.getValue()) {
            final LinkHolder linkHolder = new LinkHolder();
            Link link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    ActivityMD.startRefreshing();
                    // The driver id is turned into a String by concatenation, e.g. 42 becomes
                    // "42". No progress dialog is shown for login, only refreshing.
                    new ConnectorLoginToVehicle(vehicle.id.getValue(), User.driverId.getValue() + "").start();
                    ApplicationMD.trackAction("INTERACTION", "LOGIN TO VEHICLE");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.login_to_vehicle));
            link.setImageId(R.drawable.ic_login);
            linkHolder.links.add(link);
            linkHolder.getView(linearLayout);
            hasOptions = true;
        }

        // Logout mirrors login: it needs a logged-in state, a nonzero driverId and the canLogout
        // flag.
        if (vehicle.loggedIn.getValue() && User.driverId.getValue() != 0 && vehicle.canLogout.getValue()) {
            final LinkHolder linkHolder = new LinkHolder();
            Link link = new Link() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    ActivityMD.startRefreshing();
                    new ConnectorLogoutFromVehicle(vehicle.id.getValue(), User.driverId.getValue() + "").start();
                    ApplicationMD.trackAction("INTERACTION", "LOGOUT FROM VEHICLE");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.logout_from_vehicle));
            link.setImageId(R.drawable.ic_logout);
            linkHolder.links.add(link);
            linkHolder.getView(linearLayout);
            hasOptions = true;
        }

        // The auto-alarm group needs both autoAlarmConfig and autoAlarm to be true; if either is
        // false, nothing is added here.
        if (vehicle.autoAlarmConfig.getValue()) {
            if (vehicle.autoAlarm.getValue()) {
                TextView textView = new TextView(ActivityMD.getActivity());
                textView.setText(ActivityMD.getActivity().getResources().getText(R.string.auto_alarm));
                textView.setTextSize(20);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 0, 5, 20);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.black));
                linearLayout.addView(textView);

                // The three mode links need loaded settings to show and mark the current mode; if
                // settings is null, only the settings link below is shown.
                if (UserAlarmsSettings.settings != null) {
                    final LinkHolder linkHolder = new LinkHolder();
                    Link link = new Link() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            ActivityMD.startRefreshing();
                            // ConnectorSetUserAutoAlarmSettings takes no arguments, so the new
                            // status has to be written into the shared settings object before
                            // start(). Status 1 is used for enable, 0 for disable and 2 for plan.
                            UserAlarmsSettings.settings.setStatus(1);
                            progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
                            new ConnectorSetUserAutoAlarmSettings().start();
                            ApplicationMD.trackAction("INTERACTION", "ENABLING AUTOALARM");
                        }
                    };
                    link.setText(ActivityMD.getActivity().getString(R.string.enable_autoalarm));
                    link.setImageId(R.drawable.ic_alarm);
                    // The current status marks one link as selected, read when the menu is built.
                    // For example, a status of 2 selects only the plan link, and any other value
                    // selects none of the three.
                    link.setSelected(UserAlarmsSettings.settings.getStatus() == 1);
                    linkHolder.links.add(link);
                    link = new Link() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            ActivityMD.startRefreshing();
                            UserAlarmsSettings.settings.setStatus(0);
                            progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
                            new ConnectorSetUserAutoAlarmSettings().start();
                            ApplicationMD.trackAction("INTERACTION", "DISABLING AUTOALARM");
                        }
                    };
                    link.setText(ActivityMD.getActivity().getString(R.string.disable_autoalarm));
                    link.setImageId(R.drawable.ic_alarm);
                    link.setSelected(UserAlarmsSettings.settings.getStatus() == 0);
                    linkHolder.links.add(link);
                    link = new Link() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            ActivityMD.startRefreshing();
                            UserAlarmsSettings.settings.setStatus(2);
                            progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
                            new ConnectorSetUserAutoAlarmSettings().start();
                            ApplicationMD.trackAction("INTERACTION", "ENABLING AUTOALARM PLAN");
                        }
                    };
                    link.setText(ActivityMD.getActivity().getString(R.string.plan_autoalarm));
                    link.setImageId(R.drawable.ic_alarm);
                    link.setSelected(UserAlarmsSettings.settings.getStatus() == 2);
                    linkHolder.links.add(link);
                    linkHolder.getView(linearLayout);
                }

                // The settings link is always added inside this branch, so hasOptions becomes true
                // here even when settings is null.
                LinkHolder linkHolder = new LinkHolder();
                Link link = new Link() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        ActivityMD.startRefreshing();
                        // Unlike the mode links, this shows no progress dialog and only starts
                        // refreshing.
                        new ConnectorUserAlarmSettings(1).start();
                    }
                };
                link.setText(ActivityMD.getActivity().getString(R.string.auto_alarm_settings));
                link.setImageId(R.drawable.ic_alarm);
                linkHolder.links.add(link);
                linkHolder.getView(linearLayout);
                hasOptions = true;
            }
        }

        scrollView.addView(linearLayout);

        // The content is set before the title exists; the title is added afterwards into the same
        // linearLayout, so it still appears in the dialog.
        dialog.setContentView(scrollView);

        if (hasOptions) {
            TextView textView = new TextView(ActivityMD.getActivity());
            // The title is the ecv value, followed by " - " and the driver when the driver is not
            // empty; for example, ecv "ABC" and driver "D1" give "ABC - D1", while an empty driver
            // gives just "ABC".
            textView.setText(vehicle.ecv.getValue() + (!vehicle.driver.getValue().equals("") ? " - " + vehicle.driver.getValue() : ""));
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextSize(20);
            textView.setPadding(20, 20, 20, 20);
            // Index 0 puts the title above every group that was added earlier.
            linearLayout.addView(textView, 0);
        }
    }

    /**
     * Sends the number to the dialer app as a broadcast with a custom action and a "number" extra,
     * instead of starting an activity.
     */
    private void callToDriver(String number) {
        ApplicationMD.trackAction("INTERACTION", "CALLING DRIVER");
        final Intent intent = new Intent("sk.zalmezo.mddialer.intent.call");
        intent.putExtra("number", number);
        // This flag lets the broadcast also match receivers in apps that are in the stopped state,
        // such as a dialer that has not been opened since install.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // From API 26, implicit broadcasts are no longer delivered to most manifest-declared
        // receivers, so the intent is made explicit. The component is set to the first receiver
        // found, and the loop stops after that one. If none is found, the intent is sent
        // implicitly.
        if (Build.VERSION.SDK_INT >= 26) {
            List<ResolveInfo> receivers = ActivityMD.getActivity().getPackageManager().queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolveInfo : receivers) {
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                break;
            }
        }
        ActivityMD.getActivity().sendBroadcast(intent);
    }

    /**
     * Does nothing when no progress dialog was ever stored or the stored one is no longer showing.
     * The field is not cleared, so it keeps pointing at the last dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
