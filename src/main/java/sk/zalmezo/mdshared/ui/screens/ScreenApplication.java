/*
 * Base screen for the main application screens: onShowing clears the bottom container, shows the
 * action bar in dispatcher or driver mode, builds the navigator, rebuilds the top tabs and turns
 * the map's my-location layer on or off depending on which screen is current. The tab builders
 * create anonymous Tab objects whose clicks either refresh the current screen or switch to another
 * one, and they add the tabs to the bar only in dispatcher mode. The static counters are kept
 * across rebuilds and applied to the message and event tabs each time the top tabs are built. The
 * spinner helpers work as a set: getSpinnerOptions turns an entity map into PickerItems,
 * setSpinnerOptions attaches them to a spinner, and setSpinnerValue selects an item by its alias.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.helpers.RuntimePermissionUtils;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.framework.ui.components.Tab;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorGroups;

public abstract class ScreenApplication extends Screen {
    /**
     * Each tab field is reassigned to a fresh Tab every time the matching show...Tabs method runs,
     * so a reference kept from an earlier call points to a tab that is no longer on the bar.
     */
    protected Tab tabVehicles;
    protected Tab tabExpenses;
    protected Tab tabVehicleMessages;
    protected Tab tabVehicleEvents;
    public Tab tabTransports;
    protected Tab tabAllMessagesVehicles;
    protected Tab tabAllMessagesDrivers;
    protected Tab tabAllMessagesDispatchers;
    public Tab tabMap;
    public Tab tabAllMessages;
    public Tab tabAllEvents;
    public Tab tabLogbook;
    public boolean alreadyShown = false;

    /**
     * These are static so the unread totals survive every rebuild of the top tabs; showTopTabs
     * copies them onto the message and event tab counters.
     */
    public static int messagesCount = 0;
    public static int eventsCount = 0;

    @Override
    public void onShowing() {
        Logger.log("Showing ScreenApplication");

        // The lookup is null when the current layout has no applicationBottom view; otherwise its
        // leftover views from the previous screen are removed.
        if ((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom) != null)
            ((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom)).removeAllViews();

        if (ApplicationMD.isModeDispatcher() || ApplicationMD.isModeDriver())
            ActivityMD.getActivity().getSupportActionBar().show();

        ((ActivityMD) ActivityMD.getActivity()).createNavigator();

        // Ends any refresh indicator left running, for example one started by tapping the vehicles
        // tab while already on that screen.
        ActivityMD.stopRefreshing();
        showTopTabs();

        // Only map-based screens turn on the my-location layer; every other screen turns it off,
        // so the layer is never left enabled after leaving a map screen.
        if (isCurrentScreen(ScreenMap.class) || isCurrentScreen(ScreenDrive.class) || isCurrentScreen(ScreenDayDrives.class) || isCurrentScreen(ScreenRoute.class) || isCurrentScreen(ScreenEvent.class)) {
            // Both permission helpers must return true and a map must already exist; an exception
            // from setMyLocationEnabled is caught so that showing the screen still completes.
            if (RuntimePermissionUtils.checkLocationPermission(ActivityMD.getActivity()) && Map.googleMap != null && RuntimePermissionUtils.isLocationPermissionGranted(ActivityMD.getActivity()))
                try {
                    Map.googleMap.setMyLocationEnabled(true);
                } catch (Exception e) {
                }
        } else {
            // The layer is only switched off when permission is granted, so with no permission the
            // call is skipped entirely.
            if (Map.googleMap != null && RuntimePermissionUtils.isLocationPermissionGranted(ActivityMD.getActivity()))
                try {
                    Map.googleMap.setMyLocationEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onDrawing() {
        // A refresh started by a tab click ends here, once the screen has redrawn.
        ActivityMD.stopRefreshing();
    }

    /* TABS */
    public void showTopTabs() {
        // Clearing first keeps repeated onShowing calls from stacking duplicate tabs.
        ActivityMD.getActivity().getTabs().clearTopTabs();

        tabVehicles = new Tab() {
            @Override
            public void onClick() {
                super.onClick();

                // Tapping the tab of the screen already shown reloads the vehicle groups and shows
                // the refresh indicator; onDrawing stops it. From any other screen the tap
                // switches to the vehicles screen.
                if (isCurrentScreen(ScreenVehicles.class)) {
                    ActivityMD.startRefreshing();
                    new ConnectorGroups(true).start();
                } else showScreen(ScreenVehicles.class);
            }
        };
        tabVehicles.setImageId(R.drawable.ic_carm);

        tabMap = new Tab() {
            @Override
            public void onClick() {
                super.onClick();

                // On the map screen a second tap clears the selected and zoomed vehicle, hides
                // that vehicle's bottom tabs, and then redraws the map; from elsewhere it opens
                // the map.
                if (isCurrentScreen(ScreenMap.class)) {
                    if (Vehicle.isVehicleSelected()) {
                        Vehicle.setSelectedVehicle(null);
                        Vehicle.setZoomedVehicle(null);
                        getCurrentScreen().hideBottomTabs();
                    }
                    ((ScreenMap) getCurrentScreen()).draw();
                } else showScreen(ScreenMap.class);
            }
        };
        tabMap.setImageId(R.drawable.ic_map);

        tabTransports = new Tab() {
            @Override
            public void onClick() {
                super.onClick();

                if (isCurrentScreen(ScreenTransports.class)) {
                    ((ScreenTransports) getCurrentScreen()).draw();
                } else showScreen(ScreenTransports.class);
            }
        };
        tabTransports.setImageId(R.drawable.ic_transports);

        // Visibility follows the user's privilege, but the tab is only added to the bar when
        // Vehicle.accessToTransports is also true.
        if (User.hasPrivilege("transports", "show")) tabTransports.setVisible(true);
        else tabTransports.setVisible(false);


        tabAllMessages = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                showScreen(ScreenAllMessages.class);
            }
        };
        tabAllMessages.setImageId(R.drawable.ic_messages);

        if (User.hasPrivilege("communicator", "show")) tabAllMessages.setVisible(true);
        else tabAllMessages.setVisible(false);


        tabAllEvents = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                showScreen(ScreenAllEvents.class);
            }
        };
        tabAllEvents.setImageId(R.drawable.ic_alarm);

        // Outside dispatcher mode the tabs are built but never added, so the top bar stays empty
        // after the earlier clear.
        if (ApplicationMD.isModeDispatcher()) {
            ActivityMD.getActivity().getTabs().addTopTab(tabVehicles);
            ActivityMD.getActivity().getTabs().addTopTab(tabMap);

            if (Vehicle.accessToTransports)
                ActivityMD.getActivity().getTabs().addTopTab(tabTransports);

            ActivityMD.getActivity().getTabs().addTopTab(tabAllMessages);
            // The counters are set after the tabs are added, using the static totals, so a rebuild
            // keeps the last known unread numbers.
            tabAllMessages.setCounter(messagesCount);
            ActivityMD.getActivity().getTabs().addTopTab(tabAllEvents);
            tabAllEvents.setCounter(eventsCount);
        }
    }

    /**
     * Builds the bottom tabs for the current vehicle; the existing bottom tabs are hidden first so
     * that they are replaced rather than appended.
     */
    public void showVehicleTabs() {
        hideBottomTabs();

        tabLogbook = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                showScreen(ScreenLogBook.class);
            }
        };
        tabLogbook.setImageId(R.drawable.ic_book);

        if (User.hasPrivilege("logbook", "show")) tabLogbook.setVisible(true);
        else tabLogbook.setVisible(false);

        // The current vehicle may be null; the messages tab is only created when there is a
        // vehicle and its communicator flag is true.
        final Vehicle vehicle_ = Vehicle.getCurrentVehicle();

        if (vehicle_ != null && vehicle_.communicator.getValue()) {
            tabVehicleMessages = new Tab() {
                @Override
                public void onClick() {
                    super.onClick();
                    showScreen(ScreenVehicleMessages.class);
                }
            };
            tabVehicleMessages.setImageId(R.drawable.ic_message);

            if (User.hasPrivilege("communicator", "show")) tabVehicleMessages.setVisible(true);
            else tabVehicleMessages.setVisible(false);
        }

        tabExpenses = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                showScreen(ScreenExpenses.class);
            }
        };
        tabExpenses.setImageId(R.drawable.ic_wallet);

        if (User.hasPrivilege("expenses", "show")) tabExpenses.setVisible(true);
        else tabExpenses.setVisible(false);

        // Unlike the other bottom tabs, the events tab gets no privilege check, so its visibility
        // is never set here.
        tabVehicleEvents = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                showScreen(ScreenVehicleEvents.class);
            }
        };
        tabVehicleEvents.setImageId(R.drawable.ic_alarm_vehicle);

        // The tabs are only placed on the bar in dispatcher mode, in this order: logbook, messages
        // (if created), expenses, events.
        if (ApplicationMD.isModeDispatcher()) {
            ActivityMD.getActivity().getTabs().addBottomTab(tabLogbook);

            if (vehicle_ != null && vehicle_.communicator.getValue() && vehicle_ != null) {
                ActivityMD.getActivity().getTabs().addBottomTab(tabVehicleMessages);
                // The counter shows this vehicle's own unread message count, not the static total
                // used by the top tab.
                tabVehicleMessages.setCounter(vehicle_.unreadMessages);
            }
            ActivityMD.getActivity().getTabs().addBottomTab(tabExpenses);
            ActivityMD.getActivity().getTabs().addBottomTab(tabVehicleEvents);

            if (tabVehicleEvents != null && vehicle_ != null)
                tabVehicleEvents.setCounter(vehicle_.unreadEvents);
        }
    }

    /**
     * Replaces the bottom tabs with the three message-list filters (vehicles, drivers,
     * dispatchers), added only in dispatcher mode.
     */
    public void showAllMessagesTabs() {
        hideBottomTabs();

        tabAllMessagesVehicles = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                // These tabs open a new screen instance directly instead of calling showScreen
                // with a class.
                new ScreenAllMessagesVehiclesList().show();
            }
        };
        tabAllMessagesVehicles.setImageId(R.drawable.ic_message_vehicle);

        tabAllMessagesDrivers = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                new ScreenAllMessagesDriversList().show();
            }
        };
        tabAllMessagesDrivers.setImageId(R.drawable.ic_message_driver);

        tabAllMessagesDispatchers = new Tab() {
            @Override
            public void onClick() {
                super.onClick();
                new ScreenAllMessagesDispatchersList().show();
            }
        };
        tabAllMessagesDispatchers.setImageId(R.drawable.ic_message_dispatcher);

        if (ApplicationMD.isModeDispatcher()) {
            ActivityMD.getActivity().getTabs().addBottomTab(tabAllMessagesVehicles);
            ActivityMD.getActivity().getTabs().addBottomTab(tabAllMessagesDrivers);
            ActivityMD.getActivity().getTabs().addBottomTab(tabAllMessagesDispatchers);
        }
    }

    /* Spinner/Custom picker */
    public static class PickerItem {
        /**
         * The text shown in the spinner rows.
         */
        private String name;
        /**
         * The key used to find an item again; getSpinnerOptions fills it with the entity id, and
         * setSpinnerValue matches on it.
         */
        private String alias;

        public PickerItem(String name, String alias) {
            setName(name);
            setAlias(alias);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }
    }

    /**
     * Function is used to set the options of the spinner through an adapter showing the item names.
     *
     * @param spinner The spinner, where the options would be set
     * @param options ArrayList of options to set
     */
    public static void setSpinnerOptions(Spinner spinner, final ArrayList<PickerItem> options) {
        // The adapter is backed by the same options list it was given, and both row methods read
        // the label from that list by position.
        ArrayAdapter<PickerItem> adapter = new ArrayAdapter<PickerItem>(ActivityMD.getActivity(), R.layout.component_picker_layout, options) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call, without reusing convertView, and its text
                // view shows the item's name rather than its toString.
                View view_ = ((LayoutInflater) ActivityMD.getActivity().getSystemService(ActivityMD.getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_picker_layout, parent, false);
                ((TextView) view_.findViewById(R.id.text)).setText(options.get(position).getName());
                return view_;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed-spinner view is built the same way, but it is inflated through the
                // application context instead of the activity.
                View view_ = ((LayoutInflater) ApplicationMD.getApplication().getSystemService(ApplicationMD.getApplication().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_picker_layout, parent, false);
                ((TextView) view_.findViewById(R.id.text)).setText(options.get(position).getName());
                return view_;
            }
        };
        adapter.setDropDownViewResource(R.layout.component_picker_layout);
        spinner.setAdapter(adapter);
    }

    /**
     * Function is used to set the spinner value. Basically it does reverse option, where the alias is taken to show the name.
     *
     * @param spinner The spinner, where the option would be set
     * @param alias   The alias of the item option to show
     * @param list    List of the picker options
     */
    public static void setSpinnerValue(Spinner spinner, String alias, ArrayList<PickerItem> list) {
        // A linear search for the first item with this alias, so if an alias is duplicated the
        // earlier item wins.
        PickerItem item = null;
        for (PickerItem i : list)
            if (i.getAlias().equals(alias)) {
                item = i;
                break;
            }
        // Nothing changes when the spinner or the alias is null.
        if (spinner != null && alias != null) {
            // An unknown alias falls back to position 0. For example, with [("Car A","7"),("Car
            // B","9")], alias "9" selects position 1 and alias "5" selects position 0. PickerItem
            // has no equals override, so getPosition finds the item by identity: the list passed
            // in must hold the same instances that were given to setSpinnerOptions.
            if (item == null) spinner.setSelection(0);
            else
                spinner.setSelection(((ArrayAdapter<PickerItem>) spinner.getAdapter()).getPosition(item));
        }

    }

    /**
     * Function maps the LinkedHashMap of entities to picker items (name and id of each entity), returned as ArrayList.
     *
     * @param entities      The LinkedHashMap of entities
     * @param sortedByCount Whether the entities are sorted by their count, descending
     * @return ArrayList<PickerItem> with entity names
     */
    public static ArrayList<PickerItem> getSpinnerOptions(LinkedHashMap<String, Entity> entities, boolean sortedByCount) {
        // Sorting the options based on the information by the count
        if (sortedByCount) entities = sortByCountValue(entities);

        // Creating arraylist to store all the picker entities
        ArrayList<PickerItem> list = new ArrayList<PickerItem>();

        // Filling the array with entities
        for (java.util.Map.Entry<String, Entity> i : entities.entrySet()) {
            // Entries are read in the map's iteration order, which is the count order when
            // sortedByCount is true and the insertion order otherwise.
            Entity entity = i.getValue();

            // The alias is the entity's id, which is what setSpinnerValue later compares
            // against.
            list.add(new PickerItem(entity.name.getValue(), entity.id.getValue()));
        }

        // Returning the array with options
        return list;
    }

    // Sorting the map by the entities' count value, descending
    private static LinkedHashMap<String, Entity> sortByCountValue(LinkedHashMap<String, Entity> unsortedMap) {
        // Add all the value to the new list
        List<java.util.Map.Entry<String, Entity>> list = new LinkedList<java.util.Map.Entry<String, Entity>>(unsortedMap.entrySet());

        // Do the sorting as defined
        Collections.sort(list, new Comparator<java.util.Map.Entry<String, Entity>>() {
            // Counts are compared in ascending order and the result is negated to get descending
            // order; for example, counts 2, 5, 3 come out as 5, 3, 2.
            public int compare(java.util.Map.Entry<String, Entity> o1,
                               java.util.Map.Entry<String, Entity> o2) {
                // Collections.sort is stable, so entities with equal counts keep their original
                // insertion order.
                return (Integer.valueOf(o1.getValue().count.getValue()).compareTo(Integer.valueOf(o2.getValue().count.getValue()))) * -1;
            }
        });

        // Make map
        LinkedHashMap<String, Entity> result = new LinkedHashMap<String, Entity>();
        // Entries are copied into a new LinkedHashMap because it keeps insertion order, which
        // preserves the sorted sequence; the map passed in is left unchanged.
        for (Iterator<java.util.Map.Entry<String, Entity>> it = list.iterator(); it.hasNext(); ) {
            java.util.Map.Entry<String, Entity> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }

        // Return the sorted map
        return result;
    }
}
