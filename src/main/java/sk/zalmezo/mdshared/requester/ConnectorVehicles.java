/*
 * Refreshes the shared vehicle map from the server on a background thread. In driver mode,
 * getVehicles first refreshes the accessible vehicles and limits the request to the ids in
 * Messages.getVehiclesToLogin(); otherwise it asks for all vehicles. processVehicle merges each
 * returned vehicle into its existing Vehicle object or a newly added one. Vehicles missing from
 * the reply are then removed, and a VehicleLocationGetter thread is started. run can pad the
 * elapsed time to 2.5 s and, only on success, posts handler message 5 or 41 depending on the
 * caller.
 */
package sk.zalmezo.mdshared.requester;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.threads.VehicleLocationGetter;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;

public class ConnectorVehicles extends Thread {

    public static final int CALLER_APPLICATION = 1;
    public static final int CALLER_EVENTS = 2;
    /**
     * When true, run sleeps until at least 2500 ms have passed since it started.
     */
    private boolean waitForResult = false;
    /**
     * Any value other than CALLER_APPLICATION leads to handler message 41.
     */
    private int whoCalled = 1;

    public ConnectorVehicles(boolean waitForResult, int whoCalled) {
        this.waitForResult = waitForResult;
        this.whoCalled = whoCalled;
    }

    public void run() {
        long timeStart = System.currentTimeMillis();
        Logger.log("ConnectorVehicles > time started : " + timeStart);
        boolean success = getVehicles();
        long timeFinish = System.currentTimeMillis();
        // The timestamp is set whether or not the refresh succeeded.
        Vehicle.dataTime = System.currentTimeMillis();
        Logger.log("ConnectorVehicles > time finished : " + timeFinish);
        if (waitForResult) {
            long millis = timeFinish - timeStart;
            // For example, a 900 ms request sleeps 1600 ms, while 2500 ms or more never sleeps. An
            // interrupted sleep is only printed, and the code carries on.
            if (millis < 2500) {
                try {
                    Logger.log("ConnectorVehicles > waiting for " + (2500-millis) + " ms");
                    ConnectorVehicles.sleep(2500-millis);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Nothing is posted on failure. getVehicles has already posted 1 for a parse error, and
        // nothing at all is posted for a null response.
        if (success) {
            if (whoCalled == CALLER_APPLICATION)
                ActivityMD.sendHandlerMessage(new HandlerMessage(5));
            else
                ActivityMD.sendHandlerMessage(new HandlerMessage(41));
        }
    }

    private boolean getVehicles() {
        // Inserted raw into the JSON, so it must stay the literal true or false.
        String fillAllVehicles = "true";
        String vehiclesIds = "";
        if (ApplicationMD.isModeDriver()) {
            fillAllVehicles = "false";
            //vzdy spravit request na vsetky povolene vozidla
            ConnectorAccessibleVehicles.getAccessibleVehicles();

            // Ids are joined with commas and no quotes. Ids 3 and 8 give "vehicles":[3,8], and
            // outside driver mode the list stays [].
            Iterator iterator = Messages.getVehiclesToLogin().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pairs = (Map.Entry) iterator.next();
                Entity entity = (Entity) pairs.getValue();
                if (vehiclesIds.equals(""))
                    vehiclesIds += entity.id.getValue();
                else
                    vehiclesIds += "," + entity.id.getValue();
            }

        }
        RequestMD request = new RequestMD();
        request.setActionName("getVehicleList");
        String data = "{" +
                "\"items\":[\"temperature\", \"fuelLevel\", \"driver\"], " +
                "\"all_vehicles\":" + fillAllVehicles + ", " +
                "\"vehicles\":[" + vehiclesIds + "]" +
                "}";
        request.setData(data);
        RequesterMD requester = new RequesterMD();
        long startTracking = System.currentTimeMillis();
        JSONObject jsonObject = requester.requestMD(request);
        ApplicationFramework.trackSpeed("Request", "getVehicleList", System.currentTimeMillis() - startTracking);
        if (jsonObject != null) {
            try {
                // events is optional. When present, it overwrites the static counters, and
                // eventsCount adds alarms to notifications, so 2 and 3 give 5.
                if (jsonObject.getJSONObject("result").has("events")) {
                    JSONObject countJson = jsonObject.getJSONObject("result").getJSONObject("events");
                    ScreenApplication.messagesCount = countJson.getInt("messagesCount");
                    ScreenApplication.eventsCount = countJson.getInt("alarmsCount") + countJson.getInt("notificationsCount");
                }

                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("vehicles");
                // Reset before the loop, so it ends true only if at least one returned vehicle has
                // access to transports.
                Vehicle.accessToTransports = false;
                // Used only as a set of the ids in this reply, for the pruning step below.
                LinkedHashMap<String, String> vehiclesIdList = new LinkedHashMap<String, String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Vehicle vehicle = processVehicle(jsonArray.getJSONObject(i));
                    vehiclesIdList.put(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("id"));
                    if (vehicle.hasAccessToTransports.getValue()) {
                        Vehicle.accessToTransports = true;
                    }
                }
                //remove vehicles that are not in the received vehicles list
                Iterator it = Vehicle.getVehicles().entrySet().iterator();
                // Removal goes through the iterator during traversal. An empty vehicles array
                // removes every stored vehicle.
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    Vehicle vehicle  = (Vehicle) pairs.getValue();
                    if (!vehiclesIdList.containsKey(vehicle.id.getValue())) {
                        it.remove();
                    }
                }

                // Started only after the map has been pruned. Each successful refresh starts a new
                // getter.
                new VehicleLocationGetter().start();
            }
            catch (Exception e) {
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return false;
            }
            return true;
        }
        else
            return false;
    }

    /**
     * Existing Vehicle objects are updated in place, so anything holding a reference sees the new
     * values. Required keys are id, rn, driver, driver2, lat, lng, speed, lastrun, category,
     * fuelLevel, communicator and the status flags other than panic. A missing one throws
     * JSONException, which aborts the whole refresh in getVehicles. Missing optional keys mostly
     * fall back to "" or false.
     */
    private Vehicle processVehicle(JSONObject vehicleJson) throws JSONException {
        Vehicle vehicle;
        String vehicleId = vehicleJson.getString("id");
        if (Vehicle.getVehicles().containsKey(vehicleId)) {
            vehicle = (Vehicle) Vehicle.getVehicles().get(vehicleId);
        }
        else {
            vehicle = new Vehicle();
            vehicle.id.setValue(vehicleId);
            Vehicle.addVehicle(vehicle);
        }

        vehicle.ecv.setValue(vehicleJson.getString("rn"));
        // Set only when present, non-null and non-empty. Otherwise the earlier trailer value is
        // kept rather than cleared.
        if (vehicleJson.has("trailerRn") && !vehicleJson.isNull("trailerRn") && !vehicleJson.get("trailerRn").equals(""))
            vehicle.ecvTrailer.setValue(vehicleJson.getString("trailerRn"));
        if (vehicleJson.isNull("description"))
            vehicle.description.setValue("");
        else
            vehicle.description.setValue(vehicleJson.getString("description"));

        String driver = vehicleJson.getString("driver");
        String driver2 = vehicleJson.getString("driver2");
        // The text "null" is treated like a missing driver and stored as "".
        if (driver == null || driver.equals("null"))
            driver = "";
        if (driver2 == null || driver2.equals("null"))
            driver2 = "";
        vehicle.driver.setValue(driver);
        vehicle.driver2.setValue(driver2);

        if (vehicleJson.has("driverState"))
            vehicle.driverStatus.setValue(vehicleJson.getString("driverState"));
        else
            vehicle.driverStatus.setValue("");

        if (vehicleJson.has("driverTimeState"))
            vehicle.driverTimeStatus.setValue(vehicleJson.getString("driverTimeState"));
        else
            vehicle.driverTimeStatus.setValue("");

        if (vehicleJson.has("driver2State"))
            vehicle.driver2Status.setValue(vehicleJson.getString("driver2State"));
        else
            vehicle.driver2Status.setValue("");

        if (vehicleJson.has("driver2TimeState"))
            vehicle.driver2TimeStatus.setValue(vehicleJson.getString("driver2TimeState"));
        else
            vehicle.driver2TimeStatus.setValue("");

        if (vehicleJson.has("driverTelephoneHome"))
            vehicle.driverTelephoneHome.setValue(vehicleJson.getString("driverTelephoneHome"));
        else
            vehicle.driverTelephoneHome.setValue("");

        if (vehicleJson.has("driverTelephoneStaff"))
            vehicle.driverTelephoneStaff.setValue(vehicleJson.getString("driverTelephoneStaff"));
        else
            vehicle.driverTelephoneStaff.setValue("");

        double lat = vehicleJson.getDouble("lat");
        double lng = vehicleJson.getDouble("lng");
        // position is read only when the coordinates differ from the stored ones. Otherwise the
        // earlier location text stays.
        if (lat != vehicle.lat.getValue() || lng != vehicle.lng.getValue()) {
            vehicle.lat.setValue(lat);
            vehicle.lng.setValue(lng);
            vehicle.location.setValue(vehicleJson.getString("position"));
        }
        if (vehicleJson.has("bearing")) {
            vehicle.bearing.setValue(vehicleJson.getDouble("bearing"));
        }
        else {
            vehicle.bearing.setValue(0d);
        }

        // Rounded to one decimal: 47.36 becomes 473.6, rounds to 474, and divides back to 47.4.
        // fuelLevel below uses the same rounding.
        vehicle.speed.setValue(((double) Math.round(vehicleJson.getDouble("speed") * 10) / 10));
        vehicle.lastRun.setValue(vehicleJson.getLong("lastrun"));
        try {
            // A missing or unreadable temperatureText becomes "".
            vehicle.temperatureText.setValue(vehicleJson.getString("temperatureText"));
        }
        catch (Exception e) {
            vehicle.temperatureText.setValue("");
        }
        vehicle.category.setValue(vehicleJson.getInt("category"));
        vehicle.fuelLevel.setValue((double) Math.round(vehicleJson.getDouble("fuelLevel") * 10) / 10);
        vehicle.communicator.setValue(vehicleJson.getBoolean("communicator"));

        JSONObject statusObject = vehicleJson.getJSONObject("status");
        vehicle.goes.setValue(statusObject.getBoolean("on_move"));
        vehicle.outsideSlovakia.setValue(statusObject.getBoolean("roaming"));
        vehicle.noGps.setValue(statusObject.getBoolean("gps"));
        vehicle.engineIdle.setValue(statusObject.getBoolean("moto_idle"));
        vehicle.doorOpen.setValue(statusObject.getBoolean("door_open"));
        vehicle.motoExt.setValue(statusObject.getBoolean("moto_ext"));
        vehicle.trailer.setValue(statusObject.getBoolean("trailer"));
        // panic is set only when present. Otherwise the vehicle keeps whatever value it had.
        if (statusObject.has("panic"))
            vehicle.panic.setValue(statusObject.getBoolean("panic"));
        try {
            // time is given in seconds. When it is missing or unreadable, the current time is
            // shown instead.
            vehicle.lastActualisation.setValue(getDateAsText(vehicleJson.getLong("time") * 1000));
        }
        catch (Exception e) {
            vehicle.lastActualisation.setValue(getDateAsText(System.currentTimeMillis()));
        }
        if (vehicleJson.has("immobilizer"))
            vehicle.immobilizer.setValue(vehicleJson.getBoolean("immobilizer"));
        else
            vehicle.immobilizer.setValue(false);
        if (vehicleJson.has("immobilizerState"))
            vehicle.immobilizerState.setValue(vehicleJson.getBoolean("immobilizerState"));
        else
            vehicle.immobilizerState.setValue(false);

        if (vehicleJson.has("loggedIn"))
            vehicle.loggedIn.setValue(vehicleJson.getBoolean("loggedIn"));
        else
            vehicle.loggedIn.setValue(false);
        if (vehicleJson.has("canLogin"))
            vehicle.canLogin.setValue(vehicleJson.getBoolean("canLogin"));
        else
            vehicle.canLogin.setValue(false);
        if (vehicleJson.has("canLogout"))
            vehicle.canLogout.setValue(vehicleJson.getBoolean("canLogout"));
        else
            vehicle.canLogout.setValue(false);


        if (vehicleJson.has("autoalarm"))
            vehicle.autoAlarm.setValue(vehicleJson.getBoolean("autoalarm"));
        else
            vehicle.autoAlarm.setValue(false);

        if (vehicleJson.has("autoalarmConfig"))
            vehicle.autoAlarmConfig.setValue(vehicleJson.getBoolean("autoalarmConfig"));
        else
            vehicle.autoAlarmConfig.setValue(false);

        if (vehicleJson.has("autoalarmState"))
            vehicle.autoAlarmState.setValue(vehicleJson.getBoolean("autoalarmState"));
        else
            vehicle.autoAlarmState.setValue(false);

        if (vehicleJson.has("hasAccessToTransports"))
            vehicle.hasAccessToTransports.setValue(vehicleJson.getBoolean("hasAccessToTransports"));
        else
            vehicle.hasAccessToTransports.setValue(false);

        // Both counters are reset on every refresh and then summed from the optional counts, so 1
        // alarm and 4 notifications give 5.
        vehicle.unreadEvents = 0;
        if (vehicleJson.has("count_of_alarms")) {
            vehicle.unreadEvents += vehicleJson.getInt("count_of_alarms");
        }
        if (vehicleJson.has("count_of_notifications")) {
            vehicle.unreadEvents += vehicleJson.getInt("count_of_notifications");
        }
        vehicle.unreadMessages = 0;
        if (vehicleJson.has("count_of_messages")) {
            vehicle.unreadMessages += vehicleJson.getInt("count_of_messages");
        }

        return vehicle;
    }

    /**
     * Formats a millisecond timestamp as HH:mm when it falls on the current calendar day in the
     * default time zone, compared by year, month and day of month. Any other day is formatted as
     * day.month.year.
     */
    private static String getDateAsText(long longDate) {
        String dateFormat = "HH:mm";
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        Calendar dateCalendar = Calendar.getInstance(Locale.getDefault());
        dateCalendar.setTimeInMillis(longDate);
        if (dateCalendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR) ||
                dateCalendar.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH) ||
                dateCalendar.get(Calendar.DATE) != currentCalendar.get(Calendar.DATE)) {
            dateFormat = "dd.MM.yyyy";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return simpleDateFormat.format(dateCalendar.getTime());
    }
}
