/*
 * Draws vehicles on a Google map and handles zooming onto a single vehicle. Vehicles appear as one
 * marker each, or as screen-space clusters when vehiclesGrouped is set in dispatcher mode.
 * onShowing builds a VehicleMap and calls draw() only once the map fragment has a view. onDrawing
 * then wires camera, marker and map-click listeners on the shared Map.googleMap and places the
 * markers. The static flags animating and moved, together with Vehicle's selected and zoomed
 * vehicle, decide camera framing: a move that starts while animating is counted as the code's own
 * and any other as the user's, after which onDrawing and drawClusters stop reframing until the
 * next showing or refresh. Vehicle markers carry the vehicle id as their title, so clicks can look
 * the vehicle up again.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.map.ClusterItem;
import sk.zalmezo.mdshared.helpers.map.MapClusterV2Util;
import sk.zalmezo.mdshared.helpers.map.MyStaticClusterV2;
import sk.zalmezo.mdshared.items.Group;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorVehicles;
import sk.zalmezo.mdshared.ui.components.VehicleMap;

public class ScreenMap extends ScreenApplication {
    VehicleMap vehicleMap;
    /**
     * Count of points put into boundsBuilder on the last pass; animateCamera fits the bounds when
     * it is above 1, centres at zoom 11 when it is exactly 1 and does nothing at 0.
     */
    private int vehiclesCounter;
    /**
     * Rebuilt on each ungrouped dispatcher draw and each cluster pass; building it with no points
     * throws, which is why animateCamera only builds it when more than one point was included.
     */
    public static LatLngBounds.Builder boundsBuilder;
    /**
     * Last vehicle added to the bounds, used as the camera centre when only one vehicle qualified.
     */
    private Vehicle boundedVehicle;
    /**
     * Set just before each programmatic camera move, so that the next move-start callback consumes
     * it instead of setting moved.
     */
    public static boolean animating = false;
    public static boolean moved = false;

    public static boolean drawArrows = false;
    public static float arrowsZoomLevel = 12;
    public static float zoomLevel = 0;
    public static float rotation = 0;

    public ScreenMap(){
        super();
	}

    @Override
    public void onShowing(){
        moved = false;
        super.onShowing();
        hideBottomTabs();
        if(Vehicle.isVehicleSelected()){
            showVehicleTabs();
        }
        tabMap.activate();
        vehicleMap = new VehicleMap();
        ActivityMD.setContent(vehicleMap);
        (new Map()).getView(vehicleMap.getContentView());

        SupportMapFragment f = ((SupportMapFragment) ActivityMD.getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
        if(f != null){
            if(f.getView() != null){//you have a mapFragment!
                draw();
            }
        }
    }

    public ArrayList<VehicleGroup> groups = new ArrayList<VehicleGroup>();
    public class VehicleGroup{
        public int x;
        public int y;
        public ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
    }

    @Override
    public void onDrawing(){
        super.onDrawing();
        // Clears any vehicle left in the VehicleMap panel by an earlier zoom before the markers
        // are redrawn.
        vehicleMap.setVehicle(null);
        setTitle(ApplicationMD.getApplication().getString(R.string.title_map));
        setDescription(Vehicle.getSelectedVehicle() != null ? Vehicle.getSelectedVehicle().getDescriptionText() : "");
        ApplicationMD.trackScreen("MAP");

        // Until the map is ready, only the title, description and screen tracking happen.
        if(Map.googleMap == null){
            return;
        }
        Map.initialise();
        Map.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if(animating){
                    animating = false;
                } else {
                    moved = true;
                }
            }
        });
        Map.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Clusters depend on screen positions that change with pan and zoom, so each idle
                // camera re-clusters; drawClusters returns at once when grouping is off.
                if (!Vehicle.isVehicleSelected() && !Vehicle.isVehicleZoomed()) {
                    drawClusters(false);
                }
            }
        });
        Map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Cluster label markers are added without a title, so a click on one returns false
                // here and the map does its default handling.
                if(marker.getTitle() == null){
                    return false;
                }
                // Three cases by clicked id: with nothing zoomed, zoom in and show the vehicle
                // tabs; with another vehicle zoomed, move the zoom to this one; with the same
                // vehicle clicked again, unzoom.
                if (!marker.getTitle().equals("")) {
                    String vehicleId = marker.getTitle();
                    if (!Vehicle.isVehicleZoomed()) {
                        ApplicationMD.trackAction("INTERACTION","MAP VEHICLE ZOOMED");
                        zoomToVehicle(Vehicle.getVehicles().get(vehicleId));
                        showVehicleTabs();
                    } else if (!Vehicle.getZoomedVehicle().id.getValue().equals(vehicleId)) {
                        ApplicationMD.trackAction("INTERACTION","MAP VEHICLE ZOOMED");
                        rezoomToVehicle(Vehicle.getVehicles().get(vehicleId));
                    } else {
                        ApplicationMD.trackAction("INTERACTION","MAP VEHICLE UNZOOMED");
                        unZoom();
                    }
                }
                // True stops the map's default camera move and info window for vehicle markers.
                return true;
            }
        });
        Map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(Vehicle.isVehicleZoomed()){
                    ApplicationMD.trackAction("INTERACTION","MAP VEHICLE UNZOOMED");
                    unZoom();
                }
            }
        });
        if(Vehicle.isVehicleSelected()){
            Vehicle vehicle = Vehicle.getSelectedVehicle();
            // A location of "$" or a position of exactly 0,0 skips both the marker and the camera
            // move.
            if(!vehicle.location.getValue().equals("$") && !(vehicle.lat.getValue() == 0 && vehicle.lng.getValue() == 0)) {
                drawVehicle(vehicle);
                if(!moved){
                    animateCamera();
                }
            }

        }
        else {
            if (ApplicationMD.isModeDispatcher()) {
                // Ungrouped: each vehicle of the selected group with a usable position gets a
                // marker and is added to the bounds. Grouped mode leaves everything to
                // drawClusters(true); outside dispatcher mode with no selection, nothing is drawn.
                if(!ApplicationMD.getSettingsApplication().vehiclesGrouped.getValue()) {
                    boundsBuilder = LatLngBounds.builder();
                    boundedVehicle = null;
                    vehiclesCounter = 0;
                    for (java.util.Map.Entry<String, Vehicle> entry : Vehicle.getVehicles().entrySet()) {
                        Vehicle vehicle = entry.getValue();
                        if (Group.isSelectedVehicle(vehicle.id.getValue()) && !vehicle.location.getValue().equals("$") && !(vehicle.lat.getValue() == 0 && vehicle.lng.getValue() == 0)) {
                            vehiclesCounter++;
                            boundsBuilder.include(vehicle.getLatLng());
                            boundedVehicle = vehicle;

                            drawVehicle(vehicle);
                        }
                    }
                    if (!moved){
                        animateCamera();
                    }
                } else {
                    drawClusters(true);
                }
            }
        }
    }

    /**
     * Chooses the camera target by state. A selected vehicle gets zoom 15 if it is also the zoomed
     * one and 11 otherwise. With no selection, a zoomed vehicle gets 15; otherwise the last draw's
     * bounds or single vehicle are used, e.g. three included vehicles give newLatLngBounds with 60
     * dp of padding converted to pixels.
     */
    private void animateCamera(){
        ScreenMap.animating = true;
        if(Vehicle.isVehicleSelected()){
            if(Vehicle.getSelectedVehicle() == Vehicle.getZoomedVehicle()){
                Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Vehicle.getSelectedVehicle().getLatLng(), 15));
            } else {
                Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Vehicle.getSelectedVehicle().getLatLng(), 11));
            }
        } else {
            if(Vehicle.isVehicleZoomed()){
                Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Vehicle.getZoomedVehicle().getLatLng(), 15));
            } else {
                if (vehiclesCounter > 1) {
                    // newLatLngBounds with padding throws if the map has not been laid out yet;
                    // the failure is only printed.
                    try {
                        Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) Helper.convertDpToPixel(60)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (vehiclesCounter == 1) {
                    if (boundedVehicle != null) {
                        Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(boundedVehicle.getLatLng(), 11));
                    }
                }
            }
        }
    }

    /**
     * The zoomed vehicle in bubble mode gets the big bitmap anchored at its bottom centre and
     * drawn above others (zIndex 5). Every other vehicle gets the normal bitmap anchored at 70% of
     * its height. Each bitmap is recycled once the marker has been added.
     */
    private void drawVehicle(Vehicle vehicle){
        LatLng latLng = vehicle.getLatLng();
        if(vehicle == Vehicle.getZoomedVehicle() && ApplicationMD.getSettingsApplication().vehicleInBubble.getValue()){
            Bitmap bitmap = vehicle.getBigMarkerBitmap();
            // The vehicle id stored as title is what onMarkerClick reads to find the vehicle
            // again.
            vehicle.marker = Map.googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(latLng)
                    .title(vehicle.id.getValue())
                    .anchor(0.5f, 1f)
                    .zIndex(5));
            bitmap.recycle();
        } else {
            Bitmap bitmap = vehicle.getBitmap();
            vehicle.marker = Map.googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(latLng)
                    .title(vehicle.id.getValue())
                    .anchor(0.5f, 0.7f)
                    .zIndex(0));
            bitmap.recycle();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Screen.showScreen(ScreenVehicles.class);
    }

    @Override
    public void onRefresh(){
        super.onRefresh();
        // Clearing both flags lets the camera frame the vehicles again once the reload started by
        // ConnectorVehicles is drawn.
        moved = false;
        animating = false;
        (new ConnectorVehicles(false, 1)).start();
    }


    /**
     * Lowers the previously zoomed marker to zIndex 0 and records the new zoomed vehicle. It then
     * puts the bubble icon on top (zIndex 1) or shows the vehicle in the VehicleMap panel,
     * depending on vehicleInBubble, and animates to zoom 15.
     */
    public void zoomToVehicle(Vehicle vehicle){
        ScreenMap.animating = true;
        if(Vehicle.getZoomedVehicle() != null) {
            Vehicle.getZoomedVehicle().marker.setZIndex(0);
        }
        Vehicle.setZoomedVehicle(vehicle);
        if(ApplicationMD.getSettingsApplication().vehicleInBubble.getValue()){
            try {
                Bitmap bitmap = vehicle.getBigMarkerBitmap();
                vehicle.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                vehicle.marker.setAnchor(0.5f, 1f);
                vehicle.marker.setZIndex(1);
                bitmap.recycle();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            vehicleMap.setVehicle(vehicle);
        }

        Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehicle.getLatLng(), 15));
    }

    /**
     * Unlike zoomToVehicle, it first puts the normal icon and zIndex 0 back on the currently
     * zoomed marker, so a zoomed vehicle has to exist; the click handler reaches this only after
     * isVehicleZoomed() is true.
     */
    public void rezoomToVehicle(Vehicle vehicle){
        ScreenMap.animating = true;
        Bitmap bitmap = Vehicle.getZoomedVehicle().getBitmap();
        Vehicle.getZoomedVehicle().marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        Vehicle.getZoomedVehicle().marker.setZIndex(0);
        bitmap.recycle();

        Vehicle.setZoomedVehicle(vehicle);
        if(ApplicationMD.getSettingsApplication().vehicleInBubble.getValue()){
            try {
                Bitmap bigBitmap = vehicle.getBigMarkerBitmap();
                vehicle.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bigBitmap));
                vehicle.marker.setAnchor(0.5f, 1f);
                vehicle.marker.setZIndex(1);
                bigBitmap.recycle();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            vehicleMap.setVehicle(vehicle);
        }

        Map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehicle.getLatLng(), 15));
    }

    /**
     * Restores the normal icon, anchor and zIndex in bubble mode, or empties the panel otherwise.
     * The zoomed vehicle is cleared before animateCamera, so the camera goes back to the selected
     * vehicle or the last bounds, and this call ignores moved. Bottom tabs remain only while a
     * vehicle is selected.
     */
    public void unZoom(){
        try {
            if (ApplicationMD.getSettingsApplication().vehicleInBubble.getValue()) {
                if(Vehicle.getZoomedVehicle() != null && Vehicle.getZoomedVehicle().marker != null) {
                    Bitmap bitmap = Vehicle.getZoomedVehicle().getBitmap();
                    Vehicle.getZoomedVehicle().marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    Vehicle.getZoomedVehicle().marker.setAnchor(0.5f, 0.7f);
                    Vehicle.getZoomedVehicle().marker.setZIndex(0);
                    bitmap.recycle();
                }
            } else {
                vehicleMap.setVehicle(null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Vehicle.setZoomedVehicle(null);

        animateCamera();

        if(!Vehicle.isVehicleSelected()) {
            hideBottomTabs();
        }
    }

    private void drawClusters(boolean animate){
        if(!ApplicationMD.getSettingsApplication().vehiclesGrouped.getValue()){
            return;
        }
        try {
            if (Map.googleMap != null) {
                // clear() removes every marker, including those placed by drawVehicle, so the
                // clusters fully replace them.
                Map.googleMap.clear();
                boundsBuilder = new LatLngBounds.Builder();
                vehiclesCounter = 0;

                ArrayList<MyItemXY> items = new ArrayList<>();
                for (Vehicle item : Vehicle.getVehiclesAsArrayList()) {
                    // Only exact 0,0 positions are skipped here; every other vehicle is paired
                    // with its pixel position under the current projection.
                    if (item.lat.getValue() == 0 && item.lng.getValue() == 0) {
                        continue;
                    }
                    items.add(new MyItemXY(item, Map.googleMap.getProjection().toScreenLocation(new LatLng(item.lat.getValue(), item.lng.getValue()))));
                }

                // each item joins the first cluster that accepts it, otherwise it starts a new one
                List<MyStaticClusterV2> point_clusters = new ArrayList<>();
                for (MyItemXY item : items){
                    boolean pointAdded = false;
                    for (MyStaticClusterV2 mycluster : point_clusters) {
                        if (mycluster.shouldMerge(item)) {
                            pointAdded = true;
                            break;
                        }
                    }
                    if(!pointAdded) {
                        point_clusters.add(new MyStaticClusterV2().add(item));
                    }
                }

                // Visible corners in screen pixels: north-east maps to the top right and
                // south-west to the bottom left. Together they frame each cluster's distance to an
                // edge.
                final Point TOP_RIGHT = Map.googleMap.getProjection().toScreenLocation(Map.googleMap.getProjection().getVisibleRegion().latLngBounds.northeast);
                final Point BOTTOM_LEFT = Map.googleMap.getProjection().toScreenLocation(Map.googleMap.getProjection().getVisibleRegion().latLngBounds.southwest);
                // Orders clusters by nearest-to-edge value ascending, then by size ascending,
                // computing each value once and caching it on the cluster. E.g. values 10 and 40
                // put the first cluster ahead; with equal values and sizes 3 and 1, the size-1
                // cluster comes first.
                Collections.sort(point_clusters, new Comparator<MyStaticClusterV2>() {
                    @Override
                    public int compare(MyStaticClusterV2 item, MyStaticClusterV2 item2) {
                        if(!item.hasValueToEdge()){
                            item.setNearestValueToEdge(MapClusterV2Util.getNearestValueToEdge(item, TOP_RIGHT, BOTTOM_LEFT));
                        }
                        if(!item2.hasValueToEdge()){
                            item2.setNearestValueToEdge(MapClusterV2Util.getNearestValueToEdge(item2, TOP_RIGHT, BOTTOM_LEFT));
                        }
                        if(item.getNearestValueToEdge() < item2.getNearestValueToEdge()){
                            return -1;
                        } else if (item.getNearestValueToEdge() > item2.getNearestValueToEdge()) {
                            return 1;
                        } else if (item.getSize() > item2.getSize()){
                            return 1;
                        } else if (item.getSize() < item2.getSize()){
                            return -1;
                        }

                        return 0;
                    }
                });

                // Each cluster is counted and added to the bounds. Only clusters that are not a
                // single vehicle get a label marker, and its preferred position is computed from
                // the sorted list and index i, so the sort order affects label placement.
                for(int i = 0; i<point_clusters.size(); i++){
                    point_clusters.get(i).showPoint();
                    boundsBuilder.include(point_clusters.get(i).getClusterPosition());
                    vehiclesCounter++;
                    if(!point_clusters.get(i).isOnceVehicle()) {
                        Bitmap b = point_clusters.get(i).generateBitmap(MyStaticClusterV2.IconType.LABEL);
                        point_clusters.get(i).setPreferredPosition(MapClusterV2Util.getPreferredPosition(point_clusters, i));
                        Map.googleMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(b))
                                .position(point_clusters.get(i).getClusterPosition())
                                .anchor(point_clusters.get(i).getLabelPosition().getLeft(), point_clusters.get(i).getLabelPosition().getTop())
                                .zIndex(1));
                        b.recycle();
                    }
                }
                // Only the first grouped draw from onDrawing passes true; idle-camera redraws pass
                // false, so re-clustering never moves the camera and sets off yet another idle
                // callback.
                if(animate) {
                    if (!moved) {
                        animateCamera();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pairs a vehicle with the screen point computed when the item was built. getScreenXY returns
     * that snapshot, while getPosition makes a new LatLng from the vehicle's current values on
     * each call.
     */
    public class MyItemXY implements ClusterItem {
        private Vehicle vehicle;
        private Point xy;
        public MyItemXY(Vehicle vehicle, Point xy) {
            this.vehicle = vehicle;
            this.xy = xy;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(vehicle.lat.getValue(), vehicle.lng.getValue());
        }

        @Override
        public Point getScreenXY() {
            return xy;
        }

        @Override
        public Vehicle getVehicle(){
            return vehicle;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSnippet() {
            return "";
        }
    }
}
