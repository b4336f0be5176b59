/*
 * Holds drives keyed by string in insertion order, along with a start offset, a fixed count of 20,
 * a finished flag and a saved scroll position. getDriveItemsAsArrayList flattens the drives into
 * display rows. It inserts a DriveDay header for each calendar day and a DrivePause before each
 * drive that has a computed stand time. It also adds each drive's distance and duration to its
 * day's totals. clearDrives resets all of this state together.
 */
package sk.zalmezo.mdshared.containers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.DriveDay;
import sk.zalmezo.mdshared.items.DrivePause;
import sk.zalmezo.mdshared.items.Vehicle;

public class Drives {

    /**
     * Offset value kept for callers; clearDrives resets it to 0.
     */
    private int start = 0;
    /**
     * Fixed at 20 and exposed only through getCount.
     */
    private final int count = 20;

    private boolean finished = false;

    /**
     * Holds the last header built by getDriveItemsAsArrayList, which resets and rebuilds it on
     * each call.
     */
    private DriveDay lastDriveDay = null;

    /**
     * Iteration order is insertion order, and the stand-time arithmetic below relies on that
     * order.
     */
    private LinkedHashMap<String, Drive> drives = new LinkedHashMap<String, Drive>();

    public int lastScrollPosition = 0;

    /**
     * Resets every piece of list state together, so the next build starts with no header, offset 0
     * and not finished.
     */
    public void clearDrives() {
        this.drives.clear();
        this.lastScrollPosition = 0;
        this.setLastDriveDay(null);
        this.setStart(0);
        this.setFinished(false);
    }

    public int getStart() {
        return this.start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Returns the live map, so changes made by callers change the rows built afterwards.
     */
    public LinkedHashMap<String, Drive> getDrivesList() {
        return this.drives;
    }

    public void setDrives(LinkedHashMap<String, Drive> drives) {
        this.drives = drives;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public DriveDay getLastDriveDay() {
        return lastDriveDay;
    }

    public void setLastDriveDay(DriveDay lastDriveDay) {
        this.lastDriveDay = lastDriveDay;
    }

    /**
     * Builds rows in map order: a day header when the date changes, then an optional pause, then
     * the drive. Each drive's distance and duration are also added to that day's header.
     */
    public ArrayList<ListItem> getDriveItemsAsArrayList(){
        Drive lastDrive = null;
        // Cleared so the first drive always opens a new header; without it, totals would carry
        // over from the previous call.
        this.lastDriveDay = null;
        ArrayList<ListItem> driveItems = new ArrayList<ListItem>();

        for (Map.Entry<String, Drive> entryDriveItem : this.drives.entrySet()) {
            Drive driveItem = entryDriveItem.getValue();

            // Only the first entry in map order gets first set to true; all later entries are set
            // to false.
            if (lastDrive == null) {
                driveItem.first.setValue(true);
            } else {
                driveItem.first.setValue(false);
            }

            // Only day, month and year are compared, so two drives on the same date share one
            // header whatever their times.
            Calendar calendarDrive = Calendar.getInstance(new Locale("sk"));
            calendarDrive.setTimeInMillis(driveItem.dateTimeFrom.getValue());

            // A new day header starts whenever the drive's date differs from the current one
            if (this.lastDriveDay == null
                    || this.lastDriveDay.getDay().get(Calendar.DAY_OF_MONTH) != calendarDrive.get(Calendar.DAY_OF_MONTH)
                    || this.lastDriveDay.getDay().get(Calendar.MONTH) != calendarDrive.get(Calendar.MONTH)
                    || this.lastDriveDay.getDay().get(Calendar.YEAR) != calendarDrive.get(Calendar.YEAR)) {
                this.lastDriveDay = new DriveDay();
                this.lastDriveDay.setDay(calendarDrive);

                driveItems.add(this.lastDriveDay);
            }

            if (lastDrive != null) {
                    // The pause is the gap from this drive's end to the previous entry's start.
                    // For example, a previous start of 10:00 and this end of 9:30 gives 30
                    // minutes, which assumes newer drives come first.
                    driveItem.standTime.setValue(lastDrive.dateTimeFrom.getValue() - driveItem.dateTimeTo.getValue());

                    DrivePause lastDrivePause = new DrivePause();
                    lastDrivePause.setStandTime(driveItem.standTime.getValue());

                    driveItems.add(lastDrivePause);
            } else {
                // For the first drive, a pause up to now is shown only when a current vehicle
                // exists and its goes flag is false.
                if (Vehicle.getCurrentVehicle() != null && !Vehicle.getCurrentVehicle().goes.getValue()) {
                    driveItem.standTime.setValue(System.currentTimeMillis() - driveItem.dateTimeTo.getValue());

                    DrivePause lastDrivePause = new DrivePause();
                    lastDrivePause.setStandTime(driveItem.standTime.getValue());

                    driveItems.add(lastDrivePause);
                }
            }

            // The pause row is added before the drive and after any new day header, so it sits
            // under the drive's own day.
            driveItems.add(driveItem);

            // Totals go to the header current at this point, which is the header for this drive's
            // date.
            this.lastDriveDay.setKm(this.lastDriveDay.getKm() + driveItem.distance.getValue());
            this.lastDriveDay.setDriveTime(this.lastDriveDay.getDriveTime() + (driveItem.dateTimeTo.getValue() - driveItem.dateTimeFrom.getValue()));

            lastDrive = driveItem;
        }

        return driveItems;
    }

    /**
     * Always 20.
     */
    public int getCount() {
        return this.count;
    }
}
