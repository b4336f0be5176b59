/*
 * Shows one drive as a DriveOneRow and draws its route on the map with direction arrows and start
 * and end markers. onShowing fetches the drive through ConnectorDrive when its route text is empty
 * and otherwise draws it at once; onRefresh always fetches again. Drawing sets up the shared map,
 * copies zoom and bearing into ScreenMap's static fields, draws the polyline and markers, then
 * fits the camera to the route. The camera listener redraws the route when arrows must be shown,
 * hidden or turned.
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

import java.util.Iterator;
import java.util.List;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorDrive;
import sk.zalmezo.mdshared.ui.components.DriveOneRow;

public class ScreenDrive extends ScreenApplication {

    public static int animation;
    /**
     * Drive shown here; ConnectorDrive is given the same object to load its details into.
     */
    private Drive drive;

    public ScreenDrive(Drive drive) {
        super();
        this.drive = drive;
    }

    @Override
    public void onShowing() {
        super.onShowing();
        showVehicleTabs();
        tabLogbook.activate();

        Vehicle v = Vehicle.getCurrentVehicle();
        setTitle(ApplicationMD.getApplication().getString(R.string.title_drive));
        // An empty string is used when the vehicle has no description.
        setDescription(v.getDescriptionText() != null ? v.getDescriptionText() : "");

        // Empty route text means the details are not loaded yet, so a loading message is shown
        // while ConnectorDrive runs.
        if ((drive.route.getValue().equals(""))) {
            ActivityMD.startRefreshing();
            ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
            new ConnectorDrive(drive).start();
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
    public void onRefresh() {
        super.onRefresh();
        new ConnectorDrive(drive).start();
    }

    @Override
    public void onDrawing() {
        super.onDrawing();

        DriveOneRow row = new DriveOneRow(Vehicle.getCurrentVehicle(), drive);
        ActivityMD.setContent(row);
        new Map().getView(row.getContentView());

        SupportMapFragment mapFragment = (SupportMapFragment) ActivityMD.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The route is drawn only once the map fragment exists with a view.
        if (mapFragment != null && mapFragment.getView() != null)
            drawMap();


        ApplicationMD.trackScreen("DRIVE");
    }

    /**
     * Sets arrow visibility from the current zoom before drawing; nothing is drawn without a map
     * or when the route value is null.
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

        if (drive.route.getValue() == null)
            return;

        drawRoute();

        // Fits the camera to all route points with 50 dp padding after 250 ms; a failure such as
        // empty bounds is printed and otherwise ignored.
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
        }, 250);
    }

    /**
     * Draws the polyline, arrows and markers; when rerun from the camera listener it registers a
     * new listener and starts a fresh bounds builder each time.
     */
    private void drawRoute() {

        Map.initialise();

        // Redraws when zoom crosses arrowsZoomLevel or, with arrows visible, when the bearing
        // changes, since each arrow's rotation is fixed against the bearing at draw time.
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
                    drawRoute();

                ScreenMap.rotation = position.bearing;
            }
        });

        List<LatLng> decodedRoute = PolyUtil.decode(drive.route.getValue());
        LatLng       ll;
        PolylineOptions    pol            = new PolylineOptions();
        Iterator           iter           = decodedRoute.iterator();
        // Metres since the last arrow, summed over consecutive point pairs with
        // Location.distanceBetween.
        float distance       = 0.0f;
        LatLng lastRouteArrow = null;

        ScreenMap.boundsBuilder = LatLngBounds.builder();


        pol.width(5);
        pol.color(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.blue));



        Bitmap icon = Helper.getArrowAsBitmap();


        while (iter.hasNext()) {
            ll = (LatLng) iter.next();
            pol.add(ll);
            if (ScreenMap.drawArrows && lastRouteArrow != null) {
                float[] results = new float[1];

                Location.distanceBetween(lastRouteArrow.latitude,lastRouteArrow.longitude,ll.latitude,ll.longitude,results);

                distance += results[0];

                // About every kilometre the sum resets and an arrow is placed at the current
                // point, pointing along the great-circle bearing from the previous point. Example:
                // -90° plus 360 is 270°, and minus a camera bearing of 30° that gives a rotation
                // of 240°.
                if (distance >= 1000) {

                    distance = 0;

                    double latitude1 = Math.toRadians(lastRouteArrow.latitude);
                    double latitude2 = Math.toRadians(ll.latitude);
                    double longitude1 = Math.toRadians(lastRouteArrow.longitude);
                    double longitude2 = Math.toRadians(ll.longitude);

                    double bearing = Math.atan2(Math.sin(longitude2 - longitude1) * Math.cos(latitude2), Math.cos(latitude1) * Math
                            .sin(latitude2) - Math.sin(latitude1) * 	Math.cos(latitude2) * Math.cos(longitude2 - longitude1));

                    bearing = Math.toDegrees(bearing);
                    bearing = bearing + 360;

                    Map.googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(icon))
                            .position(ll)
                            .anchor(0.5f,0.5f)
                            .rotation((float) ((bearing - Map.googleMap.getCameraPosition().bearing) % 360)));

                    lastRouteArrow = null;

                }
            }
            // Every point widens the bounds used by the delayed camera fit.
            ScreenMap.boundsBuilder.include(ll);
            lastRouteArrow = ll;


            Logger.log("LatLng : " + ll.latitude + ", " + ll.longitude);


        }

        Map.googleMap.addPolyline(pol);

        // add start
        try {
            // START sits on the first decoded point; with an empty route get(0) throws, no markers
            // are added and the exception is only printed.
            Map.googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("START", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.map_green))))
                    .position(decodedRoute.get(0)));

        // add end
            if ((ApplicationMD.isModeDispatcher()) && (Vehicle.getCurrentVehicle().goes.getValue())) {
                // In dispatcher mode with a moving vehicle, the drive flagged first ends with the
                // car icon; every other case ends with a STOP label on the last point.
                if (drive.first.getValue()) {
                    Map.googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bluecar))
                            .position(decodedRoute.get(decodedRoute.size() - 1))).setAnchor(0.5f, 0.5f);
                } else
                    Map.googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("STOP", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red))))
                            .position(decodedRoute.get(decodedRoute.size() - 1)));

            } else {
                Map.googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(Helper.getTextAsBitmap("STOP", 10, Color.WHITE, ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red))))
                        .position(decodedRoute.get(decodedRoute.size() - 1)));
            }
        }catch (java.lang.Exception e) {
            e.printStackTrace();
        }

    }

}
