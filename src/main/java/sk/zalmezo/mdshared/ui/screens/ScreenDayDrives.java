/*
 * Shows the current vehicle's drives for one calendar day as a single summary row plus a map of
 * every route from that day. onShowing collects the ids of that day's drives whose route text is
 * still empty and starts ConnectorDayDrives for them, or draws straight away when none are
 * missing; onRefresh requests every drive of the day again. onDrawing folds the day's drives into
 * one synthetic Drive for DriveOneRow, then drawMap and drawRoutes paint polylines, direction
 * arrows, stop durations and start and end markers. Zoom, rotation, arrow visibility and the
 * bounds builder live in static fields of ScreenMap, so they are shared with the other map
 * screens.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Drives;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorDayDrives;
import sk.zalmezo.mdshared.ui.components.DriveOneRow;

public class ScreenDayDrives extends ScreenApplication {

    /**
     * Container taken from the current vehicle in onShowing; onDrawing, drawRoutes and onRefresh
     * all read it, so onShowing must run before any of them.
     */
    private Drives drives;
    /**
     * Only its year, month and day of month are compared with each drive's dateTimeFrom; the time
     * of day is ignored.
     */
    private Calendar  day;

    public ScreenDayDrives(Calendar day) {
        super();
        this.day = day;
    }

    @Override
    public void onShowing() {
        super.onShowing();
        showVehicleTabs();
        tabLogbook.activate();

        Vehicle v = Vehicle.getCurrentVehicle();
        setTitle(ApplicationMD.getApplication().getString(R.string.title_day_drives));
        setDescription(v.getDescriptionText());

        drives = null;

        drives = v.drives;
        // Comma-separated ids, such as "12, 15", of the day's drives whose route text is empty,
        // meaning their details have not been loaded yet.
        String ids = "";

        for (java.util.Map.Entry<String, Drive> entry : drives.getDrivesList().entrySet()) {
            Drive d = entry.getValue();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d.dateTimeFrom.getValue());
            if ((d.route.getValue().equals("")) && (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))) {
                if (!ids.equals(""))
                    ids += ", ";
                ids += d.id.getValue();
            }
        }

        // Any missing route means the drives are fetched first, with the refresh indicator and a
        // loading message shown meanwhile; otherwise the data already held is drawn at once.
        if (!ids.equals("")) {
            ActivityMD.startRefreshing();
            ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
            new ConnectorDayDrives(drives, ids).start();
        } else {
            draw();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Screen.showScreen(ScreenLogBook.class);
    }

    @Override
    public void onDrawing() {
        super.onDrawing();

        // Synthetic drive that holds the day's totals and is handed to DriveOneRow as if it were
        // one drive.
        Drive d = new Drive();

        // -1000 marks a missing value both in the Drive properties and in these accumulators, so a
        // total stays -1000 when no drive of the day supplies that value.
        double averageConsumption1 = -1000;
        double maxSpeed  = -1000;
        double phmState  = -1000;
        double driveMark         = 0;
        long   engineHours       = -1000;
        double consumption       = -1000;
        long   length  = 0;
        double distance          = 0;
        Drive firstDrive       = null;
        int   driveMarkCount = 0;
        Drive lastDrive        = null;

        for (java.util.Map.Entry<String, Drive> entry : drives.getDrivesList().entrySet()) {
            Drive drive = entry.getValue();

            Calendar c = Calendar.getInstance(new Locale("sk"));
            c.setTimeInMillis(drive.dateTimeFrom.getValue());

            if ((c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))) {
                // Engine hours take the largest value of the day rather than a sum; the
                // accumulator moves from -1000 to 0 on the first real value so the comparison
                // works.
                if (drive.engineHours.getValue() != -1000) {
                    if (engineHours == -1000)
                        engineHours = 0;
                    if (engineHours < drive.engineHours.getValue())
                        engineHours = drive.engineHours.getValue();
                }
                if (drive.maxSpeed.getValue() != -1000 && (drive.maxSpeed.getValue() > maxSpeed)) {
                    maxSpeed = drive.maxSpeed.getValue();
                }
                // Consumption is summed, starting from 0 only once some drive actually reports it.
                if (drive.consumption.getValue() != -1000) {
                    if (consumption == -1000)
                        consumption = 0;
                    consumption += drive.consumption.getValue();
                }
                if (firstDrive == null) {
                    firstDrive = drive;
                }
                // Only drives with a mark are counted, so the later average divides by
                // driveMarkCount, not by the number of drives.
                if (drive.driveMark.getValue() != -1000) {
                    driveMarkCount++;
                    driveMark += drive.driveMark.getValue();
                }
                // phmState keeps the value of the first drive in iteration order that has one.
                if ((drive.phmState.getValue() != -1000) && (phmState == -1000)) {
                    phmState = drive.phmState.getValue();
                }

                // Distance and duration are summed for every drive of the day, even when its other
                // values are missing; length is in milliseconds.
                distance += drive.distance.getValue();
                length += drive.dateTimeTo.getValue() - drive.dateTimeFrom.getValue();
                lastDrive = drive;
            }
        }

        // Second pass: average consumption is weighted by each drive's share of the day's
        // distance. Example: 30 km at 6.0 and 10 km at 8.0 give 30/40*6.0 + 10/40*8.0 = 4.5 + 2.0
        // = 6.5. Drives without a value still count in the total distance but add nothing to the
        // sum. The pass is skipped when distance is 0, which avoids dividing by zero.
        if (distance != 0) {
            for (java.util.Map.Entry<String, Drive> entry : drives.getDrivesList().entrySet()) {
                Drive drive = entry.getValue();

                Calendar c = Calendar.getInstance(new Locale("sk"));
                c.setTimeInMillis(drive.dateTimeFrom.getValue());

                if ((c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))) {

                    Logger.log("AV : " + (drive.distance.getValue() / distance * drive.averageConsumption.getValue()));

                    if (drive.averageConsumption.getValue() != -1000) {
                        if (averageConsumption1 == -1000)
                            averageConsumption1 = 0;
                        averageConsumption1 += drive.distance.getValue() / distance * drive.averageConsumption.getValue();
                    }
                }

            }
        }

        // Distance is rounded to two decimals (12.345 becomes 12.35), while average consumption
        // below is truncated (6.4567 becomes 6.45).
        distance = Math.round(distance * 100) / 100d;
        if (averageConsumption1 != -1000) {
            averageConsumption1 = ((long) (averageConsumption1 * 100)) / 100d;
        }

        // Mean mark over the drives that had one, truncated to two decimals: marks 4 and 5 give
        // 4.5; with no marks driveMark stays 0 and is never set on d.
        if (driveMarkCount != 0) {
            driveMark = ((long) (driveMark / driveMarkCount * 100)) / 100d;
        }


        String driver = null;

        // The driver shown is the last matching drive's driver; a null or the literal text "null"
        // is replaced by the no-driver string.
        if (lastDrive != null) {
            if (lastDrive.driver != null) {
                driver = lastDrive.driver.getValue();
            }
            if (driver == null || driver.equals("null")) {
                driver = ActivityMD.getActivity().getResources().getString(R.string.no_driver);
            }
            d.driver.setValue(driver);
        }


        d.engineHours.setValue(engineHours);
        // Start time and place come from the last matching drive in iteration order, while end
        // time, end place and tacho come from the first, so the row spans from one end of the
        // iteration to the other.
        if (lastDrive != null) {
            d.dateTimeFrom.setValue(lastDrive.dateTimeFrom.getValue());
            d.placeFrom.setValue(lastDrive.placeFrom.getValue());
        }
        if (firstDrive != null) {
            d.dateTimeTo.setValue(firstDrive.dateTimeTo.getValue());
            d.placeTo.setValue(firstDrive.placeTo.getValue());
        }
        d.distance.setValue(distance);

        Logger.log("Drive length > " + length);
        // Hours are length / 3600 / 1000, so 40 km over 3 600 000 ms gives an average speed of 40.
        d.length = new PropertyLong("length", length);
        // length is in milliseconds
        d.averageSpeed.setValue(distance / (length / 3600d / 1000));
        d.maxSpeed.setValue(maxSpeed);
        d.phmState.setValue(phmState);
        d.consumption.setValue(consumption);

        if (firstDrive != null) {
            d.tacho.setValue(firstDrive.tacho.getValue());
        }
        // A missing weighted average is shown as 0 rather than -1000.
        if (averageConsumption1 != -1000) {
            d.averageConsumption.setValue(averageConsumption1);
        } else {
            d.averageConsumption.setValue(0d);
        }
        if (driveMark != 0) {
            d.driveMark.setValue(driveMark);
        }

        // The row becomes the screen content and the map component is attached inside the row's
        // view; routes are drawn only once the map fragment has a view.
        DriveOneRow row = new DriveOneRow(Vehicle.getCurrentVehicle(), d);
        ActivityMD.setContent(row);
        new Map().getView(row.getContentView());

        SupportMapFragment mapFragment = (SupportMapFragment) ActivityMD.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null && mapFragment.getView() != null)
            drawMap();

        ApplicationMD.trackScreen("DAY_DRIVES");
    }


    /**
     * Copies the camera's current zoom and bearing into ScreenMap and sets arrow visibility before
     * drawing, so the camera listener in drawRoutes starts from the real state.
     */
    private void drawMap() {
        if (Map.googleMap == null)
            return;

        ScreenMap.zoomLevel = Map.googleMap.getCameraPosition().zoom;
        ScreenMap.rotation = Map.googleMap.getCameraPosition().bearing;
        if (ScreenMap.zoomLevel >= ScreenMap.arrowsZoomLevel) {
            ScreenMap.drawArrows = true;
        } else {
            ScreenMap.drawArrows = false;
        }

        drawRoutes();

        // The camera fit runs 500 ms later on this handler, with 50 dp padding around every point
        // included by drawRoutes; if no point was included, building the bounds throws and the
        // exception is only printed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(ScreenMap.boundsBuilder.build(), (int) Helper.convertDpToPixel(50f)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Draws every route of the day; it also runs again from the camera listener when arrows must
     * appear, disappear or be turned, and each run registers a fresh listener and a new bounds
     * builder.
     */
    private void drawRoutes() {
        Map.initialise();

        // A redraw is needed when zoom crosses arrowsZoomLevel in either direction, or when arrows
        // are shown and the bearing changed, because each arrow is rotated against the camera
        // bearing at the moment it is added.
        Map.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                boolean redraw = false;

                if (position.zoom >= ScreenMap.arrowsZoomLevel && !ScreenMap.drawArrows) {
                    redraw = true;
                    ScreenMap.drawArrows = true;
                } else if (position.zoom < ScreenMap.arrowsZoomLevel && ScreenMap.drawArrows) {
                    redraw = true;
                    ScreenMap.drawArrows = false;
                }

                if (ScreenMap.drawArrows && ScreenMap.rotation != position.bearing)
                    redraw = true;

                if (redraw)
                    drawRoutes();

                ScreenMap.rotation = position.bearing;
            }
        });


        // draw routes
        Iterator iter = drives.getDrivesList().entrySet().iterator();

        // Reset on every draw so the later camera fit covers only the points drawn in this run.
        ScreenMap.boundsBuilder = LatLngBounds.builder();

        // Drive handled in the previous iteration, used to compute the stop time after the current
        // drive.
        Drive lastDrive    = null;
        // Final point of the first drive with a route; it places the end marker and keeps that
        // drive from getting a stop label.
        LatLng lastPositionStart = null;
        ArrayList<LatLng> end_positions = new ArrayList<LatLng>();
        // First point of the most recently processed drive with a route, where the START marker
        // goes.
        LatLng         beginning = null;


        Bitmap icon = Helper.getArrowAsBitmap();

        while (iter.hasNext()) {
            java.util.Map.Entry<String, Drive> pair = (java.util.Map.Entry) iter.next();
            Drive d = pair.getValue();

            Calendar c = Calendar.getInstance(new Locale("sk"));
            c.setTimeInMillis(d.dateTimeFrom.getValue());

            if ((c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))) {

                // A matching drive without route text ends the whole drawing here, so no START or
                // end marker is added.
                if (d.route.getValue().equals("")) {
                    return;
                }

                List       decodedRoute = PolyUtil.decode(d.route.getValue());
                LatLng     last         = null;
                LatLng     lastRouteArrow;
                PolylineOptions pol = new PolylineOptions();
                // Metres travelled since the last arrow, summed over consecutive points.
                float distance = 0;

                if (lastPositionStart == null && decodedRoute.size() > 0) {
                    lastPositionStart = (LatLng) decodedRoute.get(decodedRoute.size() - 1);
                }


                if (decodedRoute.size() > 0) {
                    beginning = (LatLng) decodedRoute.get(0);
                }


                pol.width(5);
                pol.color(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.blue));
                lastRouteArrow = null;

                for (Object aDecodedRoute : decodedRoute) {
                    last = (LatLng) aDecodedRoute;

                    if (ScreenMap.drawArrows && lastRouteArrow != null) {
                        float[] results = new float[1];

                        Location.distanceBetween(lastRouteArrow.latitude, lastRouteArrow.longitude, last.latitude, last.longitude, results);

                        distance += results[0];

                        // An arrow is placed about every kilometre: once the running sum reaches
                        // 1000 m it is reset and an arrow marker is added at the current point.
                        if (distance >= 1000) {

                            distance = 0;

                            double latitude1 = Math.toRadians(lastRouteArrow.latitude);
                            double latitude2 = Math.toRadians(last.latitude);
                            double longitude1 = Math.toRadians(lastRouteArrow.longitude);
                            double longitude2 = Math.toRadians(last.longitude);

                            // Initial great-circle bearing from the previous point to this one, in
                            // radians between -π and π.
                            double bearing = Math.atan2(Math.sin(longitude2 - longitude1) * Math.cos(latitude2), Math.cos(latitude1) * Math
                                    .sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longitude2 - longitude1));

                            bearing = Math.toDegrees(bearing);
                            // Adding 360 before the modulo keeps the angle positive, and the
                            // camera bearing is subtracted from it. Example: a bearing of -90°
                            // becomes 270°, and with the camera at 30° the arrow is rotated 240°.
                            bearing = bearing + 360;

                            Map.googleMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                                    .position(last)
                                    .anchor(0.5f, 0.5f)
                                    .rotation((float) ((bearing - Map.googleMap.getCameraPosition().bearing) % 360)));

                            lastRouteArrow = null;

                        }
                    }

                    pol.add(last);
                    ScreenMap.boundsBuilder.include(last);
                    lastRouteArrow = last;
                }

                // Each drive's end point gets an orange label with the stop duration; the first
                // drive's end point is the same object as lastPositionStart, so it gets none.
                if (last != null && lastPositionStart != last) {
                    end_positions.add(last);

                    // Pause in seconds between this drive's end and the start of the drive handled
                    // just before it.
                    long stop_time = (lastDrive.dateTimeFrom.getValue() - d.dateTimeTo.getValue()) / 1000;


                    Map.googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap(Drive.getDriveDuration(stop_time), 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.orange))))
                            .position(last));
                }

                Map.googleMap.addPolyline(pol);
            }
            lastDrive = d;
        }

        // add start
        try {
            // START goes on beginning; any failure while adding the START or end marker is
            // swallowed by the empty catch.
            Map.googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("START", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.map_green))))
                    .position(beginning));

            // Current time, used to test whether the shown day is today.
            Calendar c = Calendar.getInstance(new Locale("sk"));

            // add end
            if (ApplicationMD.isModeDispatcher() && (Vehicle.getCurrentVehicle().goes.getValue()) && (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))) {
                // In dispatcher mode, for a moving vehicle on today's date, the end point gets the
                // car icon instead of a STOP label.
                Map.googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bluecar))
                        .position(lastPositionStart)).setAnchor(0.5f, 0.5f);
            } else {
                Map.googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("STOP", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red))))
                        .position(lastPositionStart));
            }

        } catch (java.lang.Exception e) {
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Unlike onShowing, the ids of all the day's drives are requested, whether or not they are
        // already loaded.
        String ids = "";

        for (java.util.Map.Entry<String, Drive> entry : drives.getDrivesList().entrySet()) {
            Drive d = entry.getValue();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d.dateTimeFrom.getValue());
            if ((c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))) {
                if (!ids.equals(""))
                    ids += ", ";
                ids += d.id.getValue();
            }
        }

        new ConnectorDayDrives(drives, ids).start();
    }
}
