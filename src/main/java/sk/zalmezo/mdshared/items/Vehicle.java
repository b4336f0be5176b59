/*
 * Keeps a static registry of Vehicle objects keyed by id, in insertion order, along with a
 * selected and a zoomed vehicle that several methods read and change. Each Vehicle holds its
 * server-fed state as named properties and turns that state into views: a list row, small map
 * labels and arrows, and a larger bubble bitmap. getView's click handlers and the menu links
 * returned by getDriverMenu write the shared selection, open screens and dialogs, or start
 * connector requests. getVehiclesAsArrayList filters the registry through Group and, in driver
 * mode, also rewrites the selected vehicle. Because of that, calling it changes state and is not
 * just a read.
 */
package sk.zalmezo.mdshared.items;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Drives;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.containers.Transports;
import sk.zalmezo.mdshared.requester.ConnectorGetDriveState;
import sk.zalmezo.mdshared.requester.ConnectorLogoutFromVehicle;
import sk.zalmezo.mdshared.requester.ConnectorSetDriveState;
import sk.zalmezo.mdshared.requester.ConnectorTransportsMV;
import sk.zalmezo.mdshared.requester.ConnectorUserAlarmSettings;
import sk.zalmezo.mdshared.ui.dialogs.DialogImmobilizer;
import sk.zalmezo.mdshared.ui.dialogs.DialogVehicleOptions;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenExpenses;
import sk.zalmezo.mdshared.ui.screens.ScreenLogBook;
import sk.zalmezo.mdshared.ui.screens.ScreenMap;
import sk.zalmezo.mt.screens.surveys.ScreenSurveys;

/**
 * One tracked vehicle, shown as a ListItem row, plus static helpers that manage the shared
 * collection of vehicles and the selection.
 */
public class Vehicle extends ListItem {
    /**
     * These values are matched against the category property by getImageResourceByCategory. Any
     * other value, 2 and 3 included, falls through to the truck icon.
     */
    public static final int CATEGORY_PERSONAL = 0;
    public static final int CATEGORY_VAN = 1;
    public static final int CATEGORY_TRACTOR = 4;
    public static final int CATEGORY_BUS = 5;

    private static final long serialVersionUID = 1L;
    /**
     * Keyed by id.getValue() at insertion time. LinkedHashMap keeps insertion order, so the
     * filtered list and the id string follow the order vehicles were added. Re-adding an id
     * replaces the old object but keeps the entry's original position.
     */
    private static LinkedHashMap<String, Vehicle> vehicles = new LinkedHashMap<>();
    /**
     * Shared across all instances. getCurrentVehicle gives it priority over zoomedVehicle, and
     * getVehiclesAsArrayList resets it in driver mode.
     */
    private static Vehicle selectedVehicle;
    private static Vehicle zoomedVehicle;
    public static boolean accessToTransports;

    /**
     * Returns the live map, not a copy, so callers that add or remove entries change the registry
     * itself.
     */
    public static LinkedHashMap<String, Vehicle> getVehicles() {
        return vehicles;
    }

    /**
     * Selection and zoom are reset along with the map so neither keeps pointing at a vehicle that
     * is no longer registered.
     */
    public static void clearVehicles() {
        vehicles.clear();
        setSelectedVehicle(null);
        setZoomedVehicle(null);
    }

    /**
     * The id must be set before this call. The key is read once, so changing id afterwards does
     * not re-key the entry.
     */
    public static void addVehicle(Vehicle vehicle) {
        vehicles.put(vehicle.id.getValue(), vehicle);
    }

    public static boolean isVehicleSelected() {
        return selectedVehicle != null;
    }

    public static Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public static void setSelectedVehicle(Vehicle selectedVehicle) {
        Vehicle.selectedVehicle = selectedVehicle;
    }

    public static boolean isVehicleZoomed() {
        return zoomedVehicle != null;
    }

    public static Vehicle getZoomedVehicle() {
        return zoomedVehicle;
    }

    public static void setZoomedVehicle(Vehicle zoomedVehicle) {
        Vehicle.zoomedVehicle = zoomedVehicle;
    }

    /**
     * Selected wins over zoomed. Returns null when neither is set, so callers must null-check.
     */
    public static Vehicle getCurrentVehicle() {
        Vehicle currentVehicle = null;
        if (isVehicleSelected()) {
            currentVehicle = getSelectedVehicle();
        } else if (isVehicleZoomed()) {
            currentVehicle = getZoomedVehicle();
        }
        return currentVehicle;
    }

    /**
     * Key in the vehicles map and the identifier passed to the transports and logout connectors.
     */
    public PropertyText id = new PropertyText("id", "");
    public PropertyText ecv = new PropertyText("ecv", "");
    public PropertyText ecvTrailer = new PropertyText("ecvTrailer", "");
    public PropertyText description = new PropertyText("description", "");
    /**
     * Chooses between the speed and stand-time displays and between the green and blue marker
     * colors.
     */
    public PropertyBoolean goes = new PropertyBoolean("goes", false);
    public PropertyBoolean outsideSlovakia = new PropertyBoolean("outsideSlovakia", false);
    public PropertyBoolean noGps = new PropertyBoolean("noGps", false);
    public PropertyBoolean engineIdle = new PropertyBoolean("engineIdle", false);
    public PropertyBoolean doorOpen = new PropertyBoolean("doorOpen", false);
    public PropertyBoolean motoExt = new PropertyBoolean("motoExt", false);
    public PropertyBoolean trailer = new PropertyBoolean("trailer", false);
    public PropertyBoolean panic = new PropertyBoolean("panic", false);
    /**
     * Shown verbatim as the update time in both the list row and the bubble.
     */
    public PropertyText lastActualisation = new PropertyText("lastActualisation", "");
    /**
     * The single value "$" is rendered as the private-drive string in the list row, but not in the
     * bubble.
     */
    public PropertyText location = new PropertyText("location", "");
    public PropertyDouble lat = new PropertyDouble("lat", 0);
    public PropertyDouble lng = new PropertyDouble("lng", 0);
    public PropertyDouble prevLat = new PropertyDouble("prev_lat", 0);
    public PropertyDouble prevLng = new PropertyDouble("prev_lng", 0);
    public PropertyDouble bearing = new PropertyDouble("bearing", 0);
    public PropertyDouble speed = new PropertyDouble("speed", 0);
    /**
     * Compared against System.currentTimeMillis() / 1000, so it is in epoch seconds. 0 means no
     * recorded run.
     */
    public PropertyLong lastRun = new PropertyLong("lastRun", 0L);
    public PropertyText temperatureText = new PropertyText("temperatureText", "");
    /**
     * -1 hides the fuel text and icon. Any other value is shown with an "l" suffix.
     */
    public PropertyDouble fuelLevel = new PropertyDouble("fuelLevel", 0);
    public PropertyBoolean communicator = new PropertyBoolean("communicator", false);
    public PropertyInt category = new PropertyInt("category", 0);
    public PropertyText driver = new PropertyText("driver", "");
    public PropertyText driverStatus = new PropertyText("driverStatus", "");
    public PropertyText driverTimeStatus = new PropertyText("driverTimeStatus", "");
    public PropertyText driver2 = new PropertyText("driver2", "");
    public PropertyText driver2Status = new PropertyText("driver2Status", "");
    public PropertyText driver2TimeStatus = new PropertyText("driver2TimeStatus", "");
    /**
     * Both phone fields count as absent when empty or equal to the literal text "null".
     */
    public PropertyText driverTelephoneHome = new PropertyText("driverTelephoneHome", "");
    public PropertyText driverTelephoneStaff = new PropertyText("driverTelephoneStaff", "");
    public PropertyBoolean immobilizer = new PropertyBoolean("immobilizer", false);
    public PropertyBoolean immobilizerState = new PropertyBoolean("immobilizerState", false);
    /**
     * Colors the first driver's name green when true and gray when false. In driver mode it
     * decides which vehicle getVehiclesAsArrayList keeps.
     */
    public PropertyBoolean loggedIn = new PropertyBoolean("loggedIn", false);
    public PropertyBoolean canLogin = new PropertyBoolean("canLogin", false);
    public PropertyBoolean canLogout = new PropertyBoolean("canLogout", false);
    public PropertyBoolean autoAlarm = new PropertyBoolean("autoAlarm", false);
    public PropertyBoolean autoAlarmConfig = new PropertyBoolean("autoAlarmConfig", false);
    public PropertyBoolean autoAlarmState = new PropertyBoolean("autoAlarmState", false);
    public PropertyBoolean hasAccessToTransports = new PropertyBoolean("hasAccessToTransports", false);
    public PropertyText transportState = new PropertyText("transportState", "");

    /**
     * Not assigned anywhere in this class.
     */
    public Marker marker;
    public Drives drives = new Drives();
    public Expenses expenses = new Expenses();
    public Messages messages = new Messages();
    public Events events = new Events();
    public Transports transports = new Transports();
    /**
     * Appended in parentheses to the messages menu label when non-zero.
     */
    public int unreadMessages;
    public int unreadEvents;
    /**
     * Static, so it holds the link from the most recent getDriverMenu call, whichever vehicle
     * built it.
     */
    public static Link linkPrivateDrive;
    /**
     * The private-drive link sends the opposite of this value, so it must reflect the current
     * state when the link is clicked.
     */
    public static boolean privateDrive;
    /**
     * Read only when the menu is built. Changing it later does not affect an existing link until
     * setVisible is called on it.
     */
    public static boolean privateDriveVisible = false;
    /**
     * Replaced only when a menu adds the auto-alarm link. Otherwise it keeps the link from an
     * earlier menu.
     */
    public static Link linkAutoAlarm;
    public static long dataTime;

    /**
     * Builds a new LatLng from the current lat and lng on each call, so later property changes are
     * not reflected in earlier results.
     */
    public LatLng getLatLng() {
        return new LatLng(lat.getValue(), lng.getValue());
    }

    /**
     * Formats the time since lastRun as "[Nd ]HH:MM". 0 yields the no-driving string, and 30 or
     * more days yields "> 1" plus the month string.
     */
    private String getStandTime() {
        String standTimeString = "";
        if (lastRun.getValue() == 0) {
            return ApplicationMD.getApplication().getResources().getString(R.string.no_driving);
        }
        // Example: 100000 seconds since the last run gives 1 day. The remaining 13600 seconds give
        // 3 hours and then 26 minutes, so the result is "1d 03:26".
        long standTime = (System.currentTimeMillis() / 1000L) - lastRun.getValue();
        long standTimeD = standTime / (24 * 3600);
        // The cutoff is checked before any formatting, so 30 days or more never shows hours or
        // minutes.
        if (standTimeD >= 30) {
            return "> 1 " + ApplicationMD.getApplication().getResources().getString(R.string.month);
        }
        // A zero day count is omitted, so the result starts directly with the hours, e.g. "00:05".
        if (standTimeD > 0) {
            standTimeString += standTimeD + "d ";
        }
        // The remainder after whole days feeds the hour step, and the remainder after hours feeds
        // the minute step.
        standTime %= (24 * 3600);
        long standTimeH = standTime / 3600;
        // Pads a single digit to two, e.g. 3 becomes "03". Minutes are padded the same way below.
        if (standTimeH < 10) {
            standTimeString += "0";
        }
        standTimeString += standTimeH + ":";
        standTime %= 3600;
        long standTimeM = standTime / 60;
        if (standTimeM < 10) {
            standTimeString += "0";
        }
        standTimeString += standTimeM;
        return standTimeString;
    }

    /**
     * While moving, speed is a double, so concatenation prints it with a decimal, e.g. "54.0
     * km/h". When stopped, it shows the stand time instead.
     */
    public String getSpeedText() {
        if (goes.getValue()) {
            return speed.getValue() + " km/h";
        }
        return getStandTime();
    }

    /**
     * Starts from the truck icon, so any category not listed in the switch keeps it.
     */
    public int getImageResourceByCategory() {
        int resourceId = R.drawable.ic_truck;
        switch (category.getValue()) {
            case CATEGORY_PERSONAL: {
                resourceId = R.drawable.ic_car;
                break;
            }
            case CATEGORY_VAN: {
                resourceId = R.drawable.ic_van;
                break;
            }
            case CATEGORY_BUS: {
                resourceId = R.drawable.ic_bus;
                break;
            }
            case CATEGORY_TRACTOR: {
                resourceId = R.drawable.ic_tractor;
                break;
            }
        }
        return resourceId;
    }

    /**
     * Fills a list row from this vehicle's properties, reusing convertView when the list supplies
     * one. Every optional element is explicitly shown or hidden, because a recycled row still
     * carries the previous vehicle's visibility and listeners.
     */
    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        View v = convertView;
        // The layout is picked from the orientation only when inflating. A recycled row keeps the
        // layout it was first created with.
        if (v == null) {
            LayoutInflater specialInflater = LayoutInflater.from(context);
            if (ActivityMD.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                v = specialInflater.inflate(R.layout.item_vehicle_portrait, parent, false);
            } else {
                v = specialInflater.inflate(R.layout.item_vehicle_landscape, parent, false);
            }
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
            v.setLayoutParams(params);
        }
        // With a trailer plate the row reads "ecv (trailer)". Otherwise it shows the vehicle plate
        // alone.
        if (!ecvTrailer.getValue().equals("")) {
            ((TextView) v.findViewById(R.id.ecv)).setText(ecv.getValue() + " (" + ecvTrailer.getValue() + ")");
        } else {
            ((TextView) v.findViewById(R.id.ecv)).setText(ecv.getValue());
        }
        ((TextView) v.findViewById(R.id.description)).setText(description.getValue());
        ((TextView) v.findViewById(R.id.description)).setSelected(true);

        // "$" in place of a location marks a private drive
        if (location.getValue().equals("$")) {
            ((TextView) v.findViewById(R.id.location)).setText(ActivityMD.getActivity().getString(R.string.private_drive));
        } else {
            ((TextView) v.findViewById(R.id.location)).setText(location.getValue());
        }
        ((TextView) v.findViewById(R.id.location)).setSelected(true);

        ((ImageView) v.findViewById(R.id.outsideSlovakia)).setVisibility(View.GONE);

        // This flag and the ones below set both VISIBLE and GONE, so a recycled row never keeps a
        // stale icon.
        if (noGps.getValue()) {
            ((ImageView) v.findViewById(R.id.noGps)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.noGps)).setVisibility(View.GONE);
        }
        if (doorOpen.getValue()) {
            ((ImageView) v.findViewById(R.id.openDoor)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.openDoor)).setVisibility(View.GONE);
        }
        if (motoExt.getValue()) {
            ((ImageView) v.findViewById(R.id.additionalDevice)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.additionalDevice)).setVisibility(View.GONE);
        }

        if (trailer.getValue()) {
            ((ImageView) v.findViewById(R.id.trailer)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.trailer)).setVisibility(View.GONE);
        }
        // Exactly one of the speed pair and the stopped pair is visible. getSpeedText then returns
        // speed or stand time to match the branch.
        if (goes.getValue()) {
            ((TextView) v.findViewById(R.id.speed)).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.speed_image)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.stopped)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.stopped_image)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.speed)).setText(" " + getSpeedText());
        } else {
            ((TextView) v.findViewById(R.id.speed)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.speed_image)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.stopped)).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.stopped_image)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.stopped)).setText(" " + getSpeedText());
        }
        ((TextView) v.findViewById(R.id.actualisationDate)).setText(lastActualisation.getValue());
        // An empty temperature text hides both the value and its icon.
        if (temperatureText.getValue().equals("")) {
            ((TextView) v.findViewById(R.id.temperature)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.temperature_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.temperature)).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.temperature_image)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.temperature)).setText(temperatureText.getValue());
        }
        // The same -1 sentinel as in getBigMarkerBitmap.
        if (fuelLevel.getValue() == -1) {
            ((TextView) v.findViewById(R.id.fuelLevel)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.fuelLevel_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.fuelLevel)).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.fuelLevel_image)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.fuelLevel)).setText(fuelLevel.getValue() + "l");
        }
        // With no first driver, the name and all three driver icons are hidden.
        if (driver.getValue().equals("")) {
            ((TextView) v.findViewById(R.id.driver)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver_image)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver_status_image)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver_time_status_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.driver)).setVisibility(View.VISIBLE);
            // Only the first driver's name color follows loggedIn. The second driver's color is
            // never set here.
            if (loggedIn.getValue()) {
                ((TextView) v.findViewById(R.id.driver)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
            } else {
                ((TextView) v.findViewById(R.id.driver)).setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), android.R.color.darker_gray));
            }
            ((ImageView) v.findViewById(R.id.driver_image)).setVisibility(View.GONE);
            // When neither status carries information (empty or "not available"), the plain driver
            // icon replaces both status icons.
            if ((driverStatus.getValue().equals("") || driverStatus.getValue().equals("not available")) && (driverTimeStatus.getValue().equals("") || driverTimeStatus.getValue().equals("not available"))) {
                ((ImageView) v.findViewById(R.id.driver_image)).setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.driver_status_image)).setVisibility(View.GONE);
                ((ImageView) v.findViewById(R.id.driver_time_status_image)).setVisibility(View.GONE);
            } else {
                // "available" hides the activity icon, but the time-status icon can still appear.
                if (driverStatus.getValue().equals("") || driverStatus.getValue().equals("not available") || driverStatus.getValue().equals("available")) {
                    ((ImageView) v.findViewById(R.id.driver_status_image)).setVisibility(View.GONE);
                } else {
                    // Any activity status other than rest, working or driving falls back to the
                    // error drawable.
                    int resourceId = R.drawable.error;
                    if (driverStatus.getValue().equals("rest")) {
                        resourceId = R.drawable.rest;
                    } else if (driverStatus.getValue().equals("working")) {
                        resourceId = R.drawable.working;
                    } else if (driverStatus.getValue().equals("driving")) {
                        resourceId = R.drawable.driving;
                    }
                    ((ImageView) v.findViewById(R.id.driver_status_image)).setImageResource(resourceId);
                    ((ImageView) v.findViewById(R.id.driver_status_image)).setVisibility(View.VISIBLE);
                }
                // Each time-status string maps to its own warning or reached icon. An unmatched
                // string keeps the error drawable.
                if (driverTimeStatus.getValue().equals("") || driverTimeStatus.getValue().equals("not available")) {
                    ((ImageView) v.findViewById(R.id.driver_time_status_image)).setVisibility(View.GONE);
                } else {
                    int resourceId = R.drawable.error;
                    // The matching is exact and case-sensitive, including the comma in "4,5h".
                    if (driverTimeStatus.getValue().equals("15min before 4,5h")) {
                        resourceId = R.drawable.time_45warning;
                    } else if (driverTimeStatus.getValue().equals("4,5h reached")) {
                        resourceId = R.drawable.time_45error;
                    } else if (driverTimeStatus.getValue().equals("15min before 9h")) {
                        resourceId = R.drawable.time_9warning;
                    } else if (driverTimeStatus.getValue().equals("9h reached")) {
                        resourceId = R.drawable.time_9error;
                    } else if (driverTimeStatus.getValue().equals("15min before 16h")) {
                        resourceId = R.drawable.time_16warning;
                    } else if (driverTimeStatus.getValue().equals("16h reached")) {
                        resourceId = R.drawable.time_16error;
                    }
                    ((ImageView) v.findViewById(R.id.driver_time_status_image)).setImageResource(resourceId);
                    ((ImageView) v.findViewById(R.id.driver_time_status_image)).setVisibility(View.VISIBLE);
                }
            }
            ((TextView) v.findViewById(R.id.driver)).setText(driver.getValue());
            ((TextView) v.findViewById(R.id.driver)).setSelected(true);
        }
        // The same decision tree as the first driver, applied to the driver2 fields and views.
        if (driver2.getValue().equals("")) {
            ((TextView) v.findViewById(R.id.driver2)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver2_image)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver2_status_image)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver2_time_status_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.driver2)).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.driver2_image)).setVisibility(View.GONE);
            if ((driver2Status.getValue().equals("") || driver2Status.getValue().equals("not available")) && (driver2TimeStatus.getValue().equals("") || driver2TimeStatus.getValue().equals("not available"))) {
                ((ImageView) v.findViewById(R.id.driver2_image)).setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.driver2_status_image)).setVisibility(View.GONE);
                ((ImageView) v.findViewById(R.id.driver2_time_status_image)).setVisibility(View.GONE);
            } else {
                if (driver2Status.getValue().equals("") || driver2Status.getValue().equals("not available") || driver2Status.getValue().equals("available")) {
                    ((ImageView) v.findViewById(R.id.driver2_status_image)).setVisibility(View.GONE);
                } else {
                    int resourceId = R.drawable.error;
                    if (driver2Status.getValue().equals("rest")) {
                        resourceId = R.drawable.rest;
                    } else if (driver2Status.getValue().equals("working")) {
                        resourceId = R.drawable.working;
                    } else if (driver2Status.getValue().equals("driving")) {
                        resourceId = R.drawable.driving;
                    }
                    ((ImageView) v.findViewById(R.id.driver2_status_image)).setImageResource(resourceId);
                    ((ImageView) v.findViewById(R.id.driver2_status_image)).setVisibility(View.VISIBLE);
                }
                if (driver2TimeStatus.getValue().equals("") || driver2TimeStatus.getValue().equals("not available")) {
                    ((ImageView) v.findViewById(R.id.driver2_time_status_image)).setVisibility(View.GONE);
                } else {
                    int resourceId = R.drawable.error;
                    if (driver2TimeStatus.getValue().equals("15min before 4,5h")) {
                        resourceId = R.drawable.time_45warning;
                    } else if (driver2TimeStatus.getValue().equals("4,5h reached")) {
                        resourceId = R.drawable.time_45error;
                    } else if (driver2TimeStatus.getValue().equals("15min before 9h")) {
                        resourceId = R.drawable.time_9warning;
                    } else if (driver2TimeStatus.getValue().equals("9h reached")) {
                        resourceId = R.drawable.time_9error;
                    } else if (driver2TimeStatus.getValue().equals("15min before 16h")) {
                        resourceId = R.drawable.time_16warning;
                    } else if (driver2TimeStatus.getValue().equals("16h reached")) {
                        resourceId = R.drawable.time_16error;
                    }
                    ((ImageView) v.findViewById(R.id.driver2_time_status_image)).setImageResource(resourceId);
                    ((ImageView) v.findViewById(R.id.driver2_time_status_image)).setVisibility(View.VISIBLE);
                }
            }
            ((TextView) v.findViewById(R.id.driver2)).setText(driver2.getValue());
            ((TextView) v.findViewById(R.id.driver2)).setSelected(true);
        }
        ((ImageView) v.findViewById(R.id.ecv_image)).setImageResource(getImageResourceByCategory());
        // The icon needs both the feature flag and the active state. Either one being false hides
        // it.
        if (autoAlarm.getValue() && autoAlarmState.getValue()) {
            ((ImageView) v.findViewById(R.id.autoalarm)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.autoalarm)).setVisibility(View.GONE);
        }
        // Same rule as the auto-alarm icon: feature and state must both be true.
        if (immobilizer.getValue() && immobilizerState.getValue()) {
            ((ImageView) v.findViewById(R.id.immobiliser)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.immobiliser)).setVisibility(View.GONE);
        }
        // In dispatcher mode, rows get a click handler and the two-driver layout adjustment.
        // Driver-mode rows get neither here.
        if (ApplicationMD.isModeDispatcher()) {
            LinearLayout driversLayout = (LinearLayout) v.findViewById(R.id.drivers_layout);
            if (driversLayout != null) {
                // With two drivers, the driver block moves out of its RelativeLayout into the
                // content column so both drivers fit. On a recycled row the layout may already
                // have been moved, so it is moved only while it is still in its RelativeLayout.
                if (!driver.getValue().equals("") && !driver2.getValue().equals("") && driversLayout.getParent() instanceof RelativeLayout) {
                    ((RelativeLayout) driversLayout.getParent()).removeView(driversLayout);
                    ((LinearLayout) v.findViewById(R.id.content)).addView(driversLayout);
                }
            }
            // Selects this vehicle and opens the map. The current screen must be a
            // ScreenApplication, or the cast throws.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationMD.trackAction("INTERACTION", "VEHICLE LIST ITEM SELECTED");
                    setSelectedVehicle(Vehicle.this);
                    // In dispatcher mode this call only filters by group. When exactly one vehicle
                    // is visible, it is zoomed as well as selected.
                    if (getVehiclesAsArrayList().size() == 1) {
                        setZoomedVehicle(Vehicle.this);
                    }
                    ((ScreenApplication) Screen.getCurrentScreen()).showVehicleTabs();
                    Screen.showScreen(ScreenMap.class);
                }
            });
        }
        // Long-press options are attached only on devices with telephony and only in dispatcher
        // mode.
        if (ApplicationMD.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && ApplicationMD.isModeDispatcher()) {
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The dialog opens if at least one option applies: a phone number,
                    // communicator, immobilizer, a possible login or logout for a known driver, or
                    // configurable auto alarm. The first true check ends the chain.
                    boolean callAllowed = false;
                    if (!driverTelephoneStaff.getValue().equals("") && !driverTelephoneStaff.getValue().equals("null")) {
                        callAllowed = true;
                    } else if (!driverTelephoneHome.getValue().equals("") && !driverTelephoneHome.getValue().equals("null")) {
                        callAllowed = true;
                    } else if (communicator.getValue()) {
                        callAllowed = true;
                    } else if (immobilizer.getValue()) {
                        callAllowed = true;
                    } else if (!loggedIn.getValue() && User.driverId.getValue() != 0 && canLogin.getValue()) {
                        callAllowed = true;
                    } else if (loggedIn.getValue() && User.driverId.getValue() != 0 && canLogout.getValue()) {
                        callAllowed = true;
                    } else if (autoAlarmConfig.getValue() && autoAlarm.getValue()) {
                        callAllowed = true;
                    }

                    if (callAllowed) {
                        new DialogVehicleOptions(Vehicle.this).show();
                    }
                    // Returns true even when no dialog opens, so the long press is always
                    // consumed.
                    return true;
                }
            });
        }
        // The tag holds the animator from an earlier bind of this row. Cancelling it first stops a
        // recycled row from still flashing for another vehicle.
        if (v.getTag() != null) {
            ((ValueAnimator) v.getTag()).cancel();
        }
        // Resets the background to white before the panic check, since a cancelled animation
        // leaves its last color behind.
        v.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        v.findViewById(R.id.panic).setVisibility(View.GONE);
        // Panic flashes the row between white and the second color. Each leg takes 500 ms and
        // REVERSE repeats forever, so one full cycle is 1 second.
        if (panic.getValue()) {
            v.findViewById(R.id.panic).setVisibility(View.VISIBLE);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#FFFFFF"), Color.parseColor("#FFB3BA"));
            // Stored on the view so the next bind of this row can find and cancel it.
            v.setTag(colorAnimation);
            // Copied into an effectively final local because the anonymous listener cannot capture
            // v, which is reassigned above.
            View finalV = v;
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // One drawable per animator, recolored on each frame instead of allocating a new
                // one.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    colorDrawable.setColor((int) animator.getAnimatedValue());
                    finalV.setBackgroundDrawable(colorDrawable);
                }
            });
            colorAnimation.setDuration(500);
            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimation.start();
        }
        return v;
    }

    /**
     * Returns the registry vehicles that Group marks as selected, in map order. Dispatcher mode
     * keeps all of them. Driver mode keeps at most the first logged-in one and makes it the
     * selected vehicle.
     */
    public static ArrayList<Vehicle> getVehiclesAsArrayList() {
        ArrayList<Vehicle> list = new ArrayList<>();
        Iterator iterator = vehicles.entrySet().iterator();
        Vehicle vehicle;

        // In driver mode the selection is cleared first, so if no group vehicle is logged in the
        // selection ends up null.
        if (ApplicationMD.isModeDriver()) {
            Vehicle.setSelectedVehicle(null);
        }
        while (iterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) iterator.next();
            vehicle = (Vehicle) mapElement.getValue();
            if (Group.isSelectedVehicle(vehicle.id.getValue())) {
                // A vehicle not selected in Group is skipped in both modes.
                if (ApplicationMD.isModeDispatcher() || (ApplicationMD.isModeDriver() && vehicle.loggedIn.getValue())) {
                    list.add(vehicle);
                    if (ApplicationMD.isModeDriver()) {
                        setSelectedVehicle(vehicle);
                        // The break stops at the first match, so driver mode returns zero or one
                        // element.
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * The view is never attached to a window, so it is measured unbounded and laid out at its
     * natural size by hand before drawing. The bitmap matches that size exactly.
     */
    public Bitmap getBitmap() {
        View markerView = getLabelArrowView();
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = markerView.getMeasuredWidth();
        int height = markerView.getMeasuredHeight();
        markerView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        markerView.draw(canvas);
        return bitmap;
    }

    /**
     * Color priority: idle (orange) is checked before motion, so an idling vehicle is orange even
     * when goes is true. Otherwise stopped is blue and moving is green.
     */
    public View getLabelView() {
        TextView labelView = new AppCompatTextView(ActivityMD.getActivity());

        labelView.setTextColor(Color.WHITE);
        if (engineIdle.getValue()) {
            labelView.setBackgroundResource(R.drawable.background_marker_label_orange);
        } else if (!goes.getValue()) {
            labelView.setBackgroundResource(R.drawable.background_marker_label_blue);
        } else {
            labelView.setBackgroundResource(R.drawable.background_marker_label_green);
        }
        labelView.setText(ecv.getValue());
        return labelView;
    }

    /**
     * Same color rule as getLabelView, but centered "..." replaces the plate text.
     */
    public View getDotsLabelView() {
        TextView labelView = new AppCompatTextView(ActivityMD.getActivity());

        labelView.setTextColor(Color.WHITE);
        if (engineIdle.getValue()) {
            labelView.setBackgroundResource(R.drawable.background_marker_label_orange);
        } else if (!goes.getValue()) {
            labelView.setBackgroundResource(R.drawable.background_marker_label_blue);
        } else {
            labelView.setBackgroundResource(R.drawable.background_marker_label_green);
        }
        labelView.setGravity(Gravity.CENTER);
        labelView.setText("...");
        return labelView;
    }

    /**
     * Stacks the plate label above a direction arrow. The arrow uses the same color rule and is
     * rotated by the bearing in degrees, clockwise.
     */
    public View getLabelArrowView() {
        LinearLayout markerView = new LinearLayout(ActivityMD.getActivity());

        markerView.setOrientation(LinearLayout.VERTICAL);
        markerView.addView(getLabelView());
        ImageView arrowView = new ImageView(ActivityMD.getActivity());
        // 5 dp converted to pixels and truncated. The same padding is used by getIconArrow.
        int padding = (int) Helper.convertDpToPixel(5);
        arrowView.setPadding(padding, padding, padding, padding);
        if (engineIdle.getValue()) {
            arrowView.setImageResource(R.drawable.ic_navigation_orange);
        } else if (!goes.getValue()) {
            arrowView.setImageResource(R.drawable.ic_navigation_blue);
        } else {
            arrowView.setImageResource(R.drawable.ic_navigation_green);
        }
        arrowView.setRotation(getBearing());
        markerView.addView(arrowView);
        return markerView;
    }

    /**
     * The arrow alone, with the same padding, color rule and rotation as in getLabelArrowView.
     */
    public View getIconArrow() {
        ImageView iconArrow = new ImageView(ActivityMD.getActivity());
        int padding = (int) Helper.convertDpToPixel(5);
        iconArrow.setPadding(padding, padding, padding, padding);
        if (engineIdle.getValue()) {
            iconArrow.setImageResource(R.drawable.ic_navigation_orange);
        } else if (!goes.getValue()) {
            iconArrow.setImageResource(R.drawable.ic_navigation_blue);
        } else {
            iconArrow.setImageResource(R.drawable.ic_navigation_green);
        }
        iconArrow.setRotation(getBearing());
        return iconArrow;
    }

    public View getClusterPointView() {
        ImageView clusterPointView = new ImageView(ActivityMD.getActivity());
        clusterPointView.setBackgroundResource(R.drawable.point);
        return clusterPointView;
    }

    /**
     * Narrows the stored double to float for View.setRotation.
     */
    public float getBearing() {
        return (float) bearing.getValue();
    }

    /**
     * Fills the bubble layout, draws it to a bitmap, then copies it onto a taller bitmap. The
     * extra padding rows leave room for a downward pointer, and a gray frame is drawn around the
     * content.
     */
    public Bitmap getBigMarkerBitmap() {
        LinearLayout view = new LinearLayout(ActivityMD.getActivity());
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = ActivityMD.getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.item_vehicle_map_bubble, view, false);
        view.addView(v);

        ((TextView) v.findViewById(R.id.ecv)).setText(ecv.getValue());
        ((TextView) v.findViewById(R.id.description)).setText(description.getValue());
        ((TextView) v.findViewById(R.id.location)).setText(location.getValue());
        // The bubble is freshly inflated each call, so only departures from the layout defaults
        // are set. The moving branch therefore leaves visibility unchanged.
        if (goes.getValue()) {
            ((TextView) v.findViewById(R.id.speed)).setText(" " + getSpeedText());
        } else {
            ((TextView) v.findViewById(R.id.speed)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.speed_image)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.stopped)).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.stopped_image)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.stopped)).setText(" " + getSpeedText());
        }
        // Hidden when empty. When present, it relies on the layout default visibility.
        if (temperatureText.getValue().equals("")) {
            ((TextView) v.findViewById(R.id.temperature)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.temperature_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.temperature)).setText(temperatureText.getValue());
        }
        // -1 hides the fuel fields, as in the list row.
        if (fuelLevel.getValue() == -1) {
            ((TextView) v.findViewById(R.id.fuelLevel)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.fuelLevel_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.fuelLevel)).setText(fuelLevel.getValue() + "l");
        }
        ((ImageView) v.findViewById(R.id.ecv_image)).setImageResource(getImageResourceByCategory());
        // Only the bubble can show this icon. The list row always hides it.
        if (outsideSlovakia.getValue()) {
            ((ImageView) v.findViewById(R.id.outsideSlovakia)).setVisibility(View.VISIBLE);
        }
        if (noGps.getValue()) {
            ((ImageView) v.findViewById(R.id.noGps)).setVisibility(View.VISIBLE);
        }
        ((TextView) v.findViewById(R.id.actualisationDate)).setText(lastActualisation.getValue());
        // Unlike the list row, only the first driver appears in the bubble, with no status icons.
        if (driver.getValue().equals("")) {
            ((TextView) v.findViewById(R.id.driver)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.driver_image)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.driver)).setText(driver.getValue());
            ((TextView) v.findViewById(R.id.driver)).setSelected(true);
        }
        // Used both as the pointer's half-width and as the extra height added below the content.
        int padding = (int) Helper.convertDpToPixel(5);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        Bitmap bmpinside = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas thecanvasinside = new Canvas(bmpinside);
        v.layout(0, 0, width, height);
        v.draw(thecanvasinside);
        // Example: with content 200×80 and padding 10, the result is 200×90. The pointer tip at
        // (100, 90) sits on the bottom edge.
        Bitmap bmp = Bitmap.createBitmap(width, height + padding, Config.ARGB_8888);
        Canvas thecanvas = new Canvas(bmp);
        //background
        thecanvas.drawBitmap(bmpinside, 0, 0, null);

        Paint backgroundToShadow = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backgroundToShadow.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundToShadow.setColor(Color.parseColor("#FFFFFF"));

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.parseColor("#AAAAAA"));

        // Four 2-pixel lines, inset by 1, frame the content on all sides.
        thecanvas.drawLine(1, 1, width - 1, 1, borderPaint);
        thecanvas.drawLine(1, 1, 1, height - 1, borderPaint);
        thecanvas.drawLine(width - 1, 1, width - 1, height - 1, borderPaint);
        thecanvas.drawLine(1, height - 1, width - 1, height - 1, borderPaint);

        Path pathtriangle = new Path();
        pathtriangle.setFillType(Path.FillType.EVEN_ODD);
        // The base spans width/2 ± padding just above the bottom border. With width 200 and
        // padding 10, it runs from x=90 to x=110.
        pathtriangle.moveTo(width / 2 - padding, height - 2);
        pathtriangle.lineTo(width / 2 + padding, height - 2);
        pathtriangle.lineTo(width / 2, height + padding);
        pathtriangle.lineTo(width / 2 - padding, height - 1);

        pathtriangle.close();

        // The white fill covers the bottom border under the base, so the pointer reads as part of
        // the bubble. The next two lines outline its slanted sides.
        thecanvas.drawPath(pathtriangle, backgroundToShadow);

        thecanvas.drawLine(width / 2 - padding, height - 2, width / 2, height + padding, borderPaint);
        thecanvas.drawLine(width / 2 + padding, height - 2, width / 2, height + padding, borderPaint);

        return bmp;
    }

    /**
     * Joins every registered id, ignoring the Group filter, with ", " in map order, e.g. "12, 15,
     * 20". An empty registry gives "".
     */
    public static String getAllVehicleIds() {
        Iterator iterator = Vehicle.getVehicles().entrySet().iterator();
        Vehicle vehicle;
        String ids = "";
        Map.Entry mapElement;

        while (iterator.hasNext()) {
            mapElement = (Map.Entry) iterator.next();
            vehicle = (Vehicle) mapElement.getValue();
            // The separator is added before every id except the first, so there is no trailing
            // comma.
            if (!ids.equals("")) {
                ids += ", ";
            }
            ids += vehicle.id.getValue();
        }
        return ids;
    }

    /**
     * Plate and description joined by a comma. Either part may be empty.
     */
    public String getDescriptionText() {
        return ecv.getValue() + ", " + description.getValue();
    }

    /**
     * Builds the driver menu in a fixed order. Map, logbook, messages, fast messages and expenses
     * are always present. Private drive is present but its visibility follows privateDriveVisible.
     * Transports, immobilizer, auto alarm and logout depend on this vehicle's flags. A drive-state
     * request starts each time, and the menu is returned without waiting for it.
     */
    public LinkHolder getDriverMenu() {
        LinkHolder linkHolder = new LinkHolder();

        // Shows the toast first, then requests the opposite of the current privateDrive value. The
        // request does not change privateDrive itself here.
        linkPrivateDrive = new Link() {
            @Override
            public void onClick() {
                if (privateDrive) {
                    Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getText(R.string.menu_private_drive_off).toString(), Toast.LENGTH_LONG).show();
                    new ConnectorSetDriveState(false).start();
                } else {
                    Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getText(R.string.menu_private_drive_on).toString(), Toast.LENGTH_LONG).show();
                    new ConnectorSetDriveState(true).start();
                }
            }
        };
        // The label is set to the business-drive text when built, whatever privateDrive is.
        linkPrivateDrive.setText(ActivityMD.getActivity().getString(R.string.menu_business_drive));
        linkPrivateDrive.setImageId(R.drawable.ic_spy);
        linkPrivateDrive.setVisible(privateDriveVisible);
        linkHolder.links.add(linkPrivateDrive);
        Link link;

        link = new Link() {
            @Override
            public void onClick() {
                new ScreenMap().show();
            }
        };
        link.setText(ActivityMD.getActivity().getString(R.string.menu_map));
        link.setImageId(R.drawable.ic_map);
        linkHolder.links.add(link);
        link = new Link() {
            @Override
            public void onClick() {
                // Selects this vehicle before opening the logbook screen.
                setSelectedVehicle(Vehicle.this);
                new ScreenLogBook().show();
            }
        };
        link.setText(ActivityMD.getActivity().getString(R.string.menu_logbook));
        link.setImageId(R.drawable.ic_book);
        linkHolder.links.add(link);

        link = new Link() {
            @Override
            public void onClick() {
                ActivityMD.startRefreshing();
                // Loads transports for the vehicle this menu was built for.
                new ConnectorTransportsMV(Vehicle.this.id.getValue()).start();
            }
        };
        link.setText(ActivityMD.getActivity().getString(R.string.menu_transports));
        link.setImageId(R.drawable.ic_transports);
        // The transports link is created regardless but added only when this vehicle has transport
        // access.
        if (hasAccessToTransports.getValue()) {
            linkHolder.links.add(link);
        }

        link = new Link() {
            @Override
            public void onClick() {
                // Clears the shared driver-message list and resets its paging before the screen
                // opens, so it loads again from the start.
                Messages.allMessagesDrivers.getMessages().clear();
                Messages.allMessagesDrivers.setStart(0);
                Messages.allMessagesDrivers.setFinished(false);
                new ScreenAllMessagesDriver(String.valueOf(User.driverId.getValue())).show();
            }
        };
        // The count comes from the current vehicle, which may not be this one, and is fixed at
        // build time. For example, 3 unread gives "Messages (3)".
        String messages = "";
        if (Vehicle.getCurrentVehicle() != null) {
            if (Vehicle.getCurrentVehicle().unreadMessages != 0) {
                messages += " (" + Vehicle.getCurrentVehicle().unreadMessages + ")";
            }
        }
        link.setText(ActivityMD.getActivity().getString(R.string.menu_messages) + messages);
        link.setImageId(R.drawable.ic_messages);
        linkHolder.links.add(link);

        link = new Link() {
            @Override
            public void onClick() {
                new ScreenSurveys().show();
            }
        };
        link.setText(ActivityMD.getActivity().getString(R.string.menu_fast_messages));
        link.setImageId(R.drawable.ic_speed_messages);
        linkHolder.links.add(link);
        link = new Link() {
            @Override
            public void onClick() {
                new ScreenExpenses().show();
            }
        };
        link.setText(ActivityMD.getActivity().getString(R.string.menu_expenses));
        link.setImageId(R.drawable.ic_wallet);
        linkHolder.links.add(link);
        // The immobilizer icon reflects immobilizerState at build time and is not updated after
        // the dialog changes it.
        if (immobilizer.getValue()) {
            link = new Link() {
                @Override
                public void onClick() {
                    // The immobilizer link acts on the selected vehicle at click time, not on the
                    // vehicle this menu was built for. It will fail if no vehicle is selected by
                    // then.
                    new DialogImmobilizer(Vehicle.getSelectedVehicle()).show();
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.immobilizer));
            if (immobilizerState.getValue()) {
                link.setImageId(R.drawable.ic_immobilizer_locked);
            } else {
                link.setImageId(R.drawable.ic_immobilizer_unlocked);
            }
            linkHolder.links.add(link);
        }
        // Added only when the vehicle both has auto alarm and allows configuring it. Only then is
        // linkAutoAlarm replaced.
        if (autoAlarm.getValue() && autoAlarmConfig.getValue()) {
            linkAutoAlarm = new Link() {
                @Override
                public void onClick() {
                    ActivityMD.startRefreshing();
                    new ConnectorUserAlarmSettings(1).start();
                }
            };
            linkAutoAlarm.setText(ActivityMD.getActivity().getString(R.string.menu_auto_alarm));
            linkAutoAlarm.setImageId(R.drawable.ic_alarm_vehicle);
            linkHolder.links.add(linkAutoAlarm);
        }
        // Logout sends this vehicle's id with the current driver id as text.
        if (canLogout.getValue()) {
            link = new Link() {
                @Override
                public void onClick() {
                    ActivityMD.startRefreshing();
                    new ConnectorLogoutFromVehicle(Vehicle.this.id.getValue(), "" + User.driverId.getValue()).start();
                    ApplicationMD.trackAction("INTERACTION", "LOGOUT FROM VEHICLE");
                }
            };
            link.setText(ActivityMD.getActivity().getString(R.string.menu_logout));
            link.setImageId(R.drawable.ic_logout);
            linkHolder.links.add(link);
        }
        // Runs on every menu build, after all links exist, so the private-drive link is already in
        // place whenever the response is handled.
        new ConnectorGetDriveState().start();
        return linkHolder;
    }
}
