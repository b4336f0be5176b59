/*
 * Shows a paged list of events across all vehicles, with buttons for an event-type filter and for
 * resolving events. Both onShowing and onRefresh reset the paging state held in the static
 * Events.allEvents container (cleared, start 0, not finished) before loading. showAllEvents either
 * starts a request, fetching vehicles first when no vehicle ids are known, or draws what is
 * already held. onDrawing builds the layout once, while alreadyShown is false, and on later draws
 * only swaps the adapter. Scrolling near the end of the list moves start forward by count and
 * requests the next page.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterEvent;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAllEvents;
import sk.zalmezo.mdshared.requester.ConnectorVehicles;
import sk.zalmezo.mdshared.ui.dialogs.DialogEventsType;
import sk.zalmezo.mdshared.ui.dialogs.DialogResolveAllEvents;

public class ScreenAllEvents extends ScreenApplication {

    /**
     * Created on the first draw that has events and kept for later adapter swaps and refreshList;
     * it stays null until then.
     */
    private List list;

    @Override
    public void onShowing() {
        setTitle(ApplicationMD.getApplication().getString(R.string.title_events));
        // Paging is reset on every showing, so the screen starts again from the first page instead
        // of continuing where the last visit stopped.
        Events.allEvents.clearEvents();
        Events.allEvents.setStart(0);
        Events.allEvents.setFinished(false);
        // Clears the selected and zoomed vehicle, because this screen is not scoped to one
        // vehicle.
        Vehicle.setSelectedVehicle(null);
        Vehicle.setZoomedVehicle(null);
        super.onShowing();
        hideBottomTabs();
        tabAllEvents.activate();
        // Forces the next onDrawing to rebuild the whole layout instead of only replacing the
        // adapter of a list that is no longer on screen.
        alreadyShown = false;
        showAllEvents();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to the vehicles screen, whatever screen came before.
        Screen.showScreen(ScreenVehicles.class);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Same reset as onShowing, so the refresh asks for the first page again with the current
        // filter settings.
        Events.allEvents.clearEvents();
        Events.allEvents.setStart(0);
        Events.allEvents.setFinished(false);
        SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
        // The request takes an empty first argument, the stored event-type filter, the
        // resolved-events setting, and the paging window (start, count).
        ConnectorAllEvents connector = new ConnectorAllEvents("", settingsApplication.eventType.getValue(), settingsApplication.resolvedEvents.getValue(), Events.allEvents.getStart(), Events.allEvents.getCount());
        connector.start();
    }

    private void showAllEvents() {
        // With nothing loaded, a waiting message is shown and a request is started. Otherwise the
        // held events are drawn at once and the screen is tracked.
        if (Events.allEvents.getEventItemsAsArrayList().isEmpty()) {
            ActivityMD.startRefreshing();
            Message message = new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading));
            ActivityMD.setContent(message);
            SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
            // When getAllVehicleIds returns an empty string, vehicles are requested instead of
            // events; the events request is not made in that case.
            if (Vehicle.getAllVehicleIds().equals("")) {
                ConnectorVehicles connectorVehicles = new ConnectorVehicles(false, 2);
                connectorVehicles.start();
            } else {
                ConnectorAllEvents connector = new ConnectorAllEvents("", settingsApplication.eventType.getValue(), settingsApplication.resolvedEvents.getValue(), Events.allEvents.getStart(), Events.allEvents.getCount());
                connector.start();
            }
        } else {
            draw();
            ApplicationMD.trackScreen("ALL EVENTS");
        }
    }

    @Override
    public void onDrawing() {
        super.onDrawing();
        ArrayList<ListItem> eventItems = Events.allEvents.getEventItemsAsArrayList();
        // Emptiness is judged by getEventsList, while the adapter is fed from
        // getEventItemsAsArrayList, taken just above.
        if (Events.allEvents.getEventsList().size() > 0) {
            // The first draw with data inflates the layout, wires the buttons, creates the list
            // and installs the scroll listener. Later draws reuse all of that.
            if (!alreadyShown) {
                ActivityMD.setContent(R.layout.screen_events);
                ActivityMD.getActivity().findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogEventsType().show();
                    }
                });
                ActivityMD.getActivity().findViewById(R.id.resolveButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogResolveAllEvents().show();
                    }
                });
                // An empty eventType value means no filter, so the icon shows whether a filter is
                // active.
                if (!ApplicationMD.getSettingsApplication().eventType.getValue().equals("")) { // is selected
                    ((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter_selected);
                } else {
                    ((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter);
                }
                list = new List();
                // The list is placed inside the container with id expenses in the screen_events
                // layout.
                list.getView((LinearLayout)ActivityMD.getContentView().findViewById(R.id.expenses));
                ArrayAdapterEvent myAdapter = new ArrayAdapterEvent(ActivityMD.getActivity(), R.layout.item_event_portrait, eventItems);
                // If setting the adapter or the selection throws, the trace is printed and drawing
                // goes on, so the scroll listener is still installed.
                try {
                    list.getListView().setAdapter(myAdapter);
                    // Restores the position that the scroll listener records, so a redraw or a
                    // newly loaded page does not jump back to the top.
                    list.getListView().setSelection(Events.allEvents.lastScrollPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //Do nothing...
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Loads more when five or fewer items remain below the visible ones. For
                        // example, with total 40, visible 10 and first 26, 40 − 36 = 4 ≤ 5, so a
                        // fetch starts. firstVisibleItem != 0 keeps a short list shown from the
                        // top from triggering it. The refreshing and finished checks prevent a
                        // second request while one is running and stop requests after the last
                        // page.
                        if ((totalItemCount - (visibleItemCount + firstVisibleItem)) <= 5 && firstVisibleItem != 0 && (!ActivityMD.isRefreshing()) && (!Events.allEvents.isFinished())) {
                            ActivityMD.startRefreshing();
                            // The window moves by one page; with start 0 and count 20, the next
                            // request asks from 20.
                            Events.allEvents.setStart(Events.allEvents.getStart() + Events.allEvents.getCount());
                            SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
                            ConnectorAllEvents connector = new ConnectorAllEvents("", settingsApplication.eventType.getValue(), settingsApplication.resolvedEvents.getValue(), Events.allEvents.getStart(), Events.allEvents.getCount());
                            connector.start();
                        }
                        // Recorded on every scroll callback, whether or not a page is fetched.
                        Events.allEvents.lastScrollPosition = firstVisibleItem;
                    }
                });
                alreadyShown = true;
            } else {
                // Later draws give the existing list a fresh adapter over the current items and
                // return to the recorded position.
                ArrayAdapterEvent myAdapter = new ArrayAdapterEvent(ActivityMD.getActivity(), R.layout.item_event_portrait, eventItems);
                list.getListView().setAdapter(myAdapter);
                list.getListView().setSelection(Events.allEvents.lastScrollPosition);
            }
        } else {
            // With no events, the layout and both buttons are still set up, so the filter can be
            // changed from the empty screen. The message takes the place of the list.
            ActivityMD.setContent(R.layout.screen_events);
            Message message = new Message(ActivityMD.getActivity().getString(R.string.no_events));
            message.getView((LinearLayout)ActivityMD.getContentView().findViewById(R.id.expenses));
            ActivityMD.getActivity().findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogEventsType().show();
                }
            });
            ActivityMD.getActivity().findViewById(R.id.resolveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogResolveAllEvents().show();
                }
            });
            if (!ApplicationMD.getSettingsApplication().eventType.getValue().equals("")) { // is selected
                ((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter_selected);
            } else {
                ((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter);
            }
            // Reset so that the next draw with events builds the list again, since this branch
            // replaced it with a message.
            alreadyShown = false;
        }
    }

    /**
     * Redraws the visible rows of the existing list without a new adapter. It does nothing before
     * the list has been built.
     */
    public void refreshList() {
        if (list != null) {
            list.getListView().invalidateViews();
        }
    }
}
