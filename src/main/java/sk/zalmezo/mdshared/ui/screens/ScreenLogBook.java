/*
 * Shows the current vehicle's drives as a paged list under a one-row vehicle header and loads more
 * pages as the user nears the bottom. showDrives reuses cached drives unless the list is empty or
 * older than five minutes; otherwise it clears them and starts ConnectorLogBook, and onDrawing
 * builds the list from vehicle.drives. The paging state (start, count, finished, lastDriveDay,
 * lastScrollPosition) sits on the vehicle's Drives container and is shared with onRefresh and the
 * scroll listener. In dispatcher mode an info dialog about drive notes may also appear.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.widget.AbsListView;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterDrive;
import sk.zalmezo.mdshared.containers.Drives;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorLogBook;
import sk.zalmezo.mdshared.ui.components.VehicleOneRow;
import sk.zalmezo.mdshared.ui.dialogs.DialogInfoDriveNote;

public class ScreenLogBook extends ScreenApplication {

    @Override
    public void onShowing(){
        super.onShowing();

        setTitle(ApplicationMD.getApplication().getString(R.string.title_logbook));
        if (Vehicle.getCurrentVehicle() != null) setDescription(Vehicle.getCurrentVehicle().getDescriptionText());
        showVehicleTabs();
        tabLogbook.activate();

        showDrives();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        Vehicle vehicle = Vehicle.getCurrentVehicle();
        // Resets to the first page, clearing lastDriveDay along with the drives and the finished
        // flag.
        vehicle.drives.clearDrives();
        vehicle.drives.setLastDriveDay(null);
        vehicle.drives.setStart(0);
        vehicle.drives.setFinished(false);
        ConnectorLogBook connector = new ConnectorLogBook(vehicle.id.getValue(), vehicle.drives.getStart(), vehicle.drives.getCount());
        connector.start();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dispatcher mode returns to the map and driver mode to the vehicle list; in any other
        // mode the back press only reaches the superclass.
        if (ApplicationMD.isModeDispatcher()) {
            showScreen(ScreenMap.class);
        }
        else if (ApplicationMD.isModeDriver()) {
            showScreen(ScreenVehicles.class);
        }
    }

    private void showDrives() {
        final Vehicle vehicle = Vehicle.getCurrentVehicle();
        if (vehicle == null) {
            showScreen(ScreenVehicles.class);
            return;
        }

        // Drive.dataTime is read through the class, so one timestamp drives the five-minute check
        // (300000 ms) for every vehicle.
        Drives drives = vehicle.drives;

        // reload when there are no drives or the cached data is older than five minutes
        if (drives.getDrivesList().isEmpty() || (Drive.dataTime + 1000*60*5 < System.currentTimeMillis())) {
            drives.clearDrives();
            ActivityMD.startRefreshing();
            ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
            ConnectorLogBook connector = new ConnectorLogBook(vehicle.id.getValue(), drives.getStart(), drives.getCount());
            connector.start();
        }
        else {
            // Cached drives are drawn at once without a request.
            draw();
        }
        // Shown only when the showDriveNoteInfo setting is on and in dispatcher mode; it runs
        // after either branch, so it can appear over the loading message.
        if (ApplicationMD.getSettingsApplication().showDriveNoteInfo.getValue() && ApplicationMD.isModeDispatcher()) Dialog.showDialog(DialogInfoDriveNote.class);
    }

    @Override
    public void onDrawing() {
        super.onDrawing();

        final Vehicle vehicle = Vehicle.getCurrentVehicle();

        if (vehicle == null) {
            showScreen(ScreenVehicles.class);
            return;
        }

        Drives drives = vehicle.drives;
        ArrayList<ListItem> drivesItems = drives.getDriveItemsAsArrayList();

        // When drives exist, the list goes inside the VehicleOneRow content; when there are none,
        // only the no_driving message appears, without the vehicle header.
        if (drives.getDrivesList().size() > 0) {
            List mList = new List();

            VehicleOneRow vehicleOneRow = new VehicleOneRow(vehicle);

            ActivityMD.setContent(vehicleOneRow);
            mList.getView(vehicleOneRow.getContentView());
            ArrayAdapterDrive adapter = new ArrayAdapterDrive(ActivityMD.getActivity(), R.layout.item_drive, drivesItems);
            mList.getListView().setAdapter(adapter);
            // Restores the row saved by the scroll listener, so a redraw after a new page keeps
            // the position.
            mList.getListView().setSelection(vehicle.drives.lastScrollPosition);
            mList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Vehicle vehicle = Vehicle.getCurrentVehicle();
                    if (vehicle != null) {
                        // Same rule as the expenses list: fetch when five or fewer rows remain
                        // past the visible ones, not at the top, not while a request runs and not
                        // after the last page; e.g. 30 items, 8 visible and first 18 give 4, so a
                        // fetch starts.
                        if (totalItemCount -(visibleItemCount+firstVisibleItem) <= 5) {    //near the end of the list, load the next page
                            if (firstVisibleItem != 0) {
                                if(!ActivityMD.isRefreshing()) {
                                    if (!vehicle.drives.isFinished()) {
                                        ActivityMD.startRefreshing();
                                        // The offset moves forward by one page count before the
                                        // request is built from it.
                                        vehicle.drives.setStart(vehicle.drives.getStart() + vehicle.drives.getCount());
                                        ConnectorLogBook connector = new ConnectorLogBook(vehicle.id.getValue(), vehicle.drives.getStart(), vehicle.drives.getCount());
                                        connector.start();
                                    }
                                }
                            }
                        }
                        if (vehicle != null) vehicle.drives.lastScrollPosition = firstVisibleItem;
                    }
                }
            });
        }
        else {
            ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.no_driving)));
        }

        ApplicationMD.trackScreen("DRIVES LIST");
    }

}
