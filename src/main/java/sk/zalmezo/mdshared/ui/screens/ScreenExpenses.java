/*
 * Shows the current vehicle's expenses as a paged list that loads more as you scroll, with add and
 * filter buttons. onShowing sets the title and vehicle tabs, then showExpenses clears the cached
 * expenses, shows a loading message and starts a ConnectorExpenses request; onDrawing builds the
 * list from vehicle.expenses. The paging state (start, count, finished, lastScrollPosition) lives
 * on the vehicle's expenses container and is shared by onRefresh, showExpenses and the scroll
 * listener. Every request passes the filter stored in the application settings' expenseType.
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
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterExpense;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorExpenses;
import sk.zalmezo.mdshared.requester.ConnectorLastFuel;
import sk.zalmezo.mdshared.ui.dialogs.DialogExpensesType;

public class ScreenExpenses extends ScreenApplication {

    @Override
    public void onShowing(){
        super.onShowing();

        setTitle(ApplicationMD.getApplication().getString(R.string.title_expenses));
        // The description is set only when a vehicle is selected; showExpenses handles the null
        // case by leaving for ScreenVehicles.
        if (Vehicle.getCurrentVehicle() != null) setDescription(Vehicle.getCurrentVehicle().getDescriptionText());
        showVehicleTabs();
        tabExpenses.activate();

        showExpenses();
    }

    @Override
    public void onBackPressed() {
        // Dispatcher mode returns to the map, and any other mode returns to the vehicle list.
        super.onBackPressed();
        if (ApplicationMD.isModeDispatcher()) {
            showScreen(ScreenMap.class);
        }
        else {
            showScreen(ScreenVehicles.class);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Reloads from scratch: it empties the list and resets paging to the first page with
        // finished cleared, so the scroll listener may fetch further pages again.
        Vehicle vehicle = Vehicle.getCurrentVehicle();
        vehicle.expenses.clearExpenses();
        vehicle.expenses.setStart(0);
        vehicle.expenses.setFinished(false);
        ConnectorExpenses connector = new ConnectorExpenses(vehicle.id.getValue(), ApplicationMD.getSettingsApplication().expenseType.getValue(), vehicle.expenses.getStart(), vehicle.expenses.getCount());
        connector.start();
    }

    /**
     * Starts the first load, reusing the current start value and clearing only the cached
     * expenses. startRefreshing marks a request as running, and the scroll listener checks this
     * before it fetches another page.
     */
    private void showExpenses() {
        final Vehicle vehicle = Vehicle.getCurrentVehicle();
        if (vehicle == null) {
            showScreen(ScreenVehicles.class);
            return;
        }

        vehicle.expenses.clearExpenses();
        ActivityMD.startRefreshing();
        ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
        ConnectorExpenses connector = new ConnectorExpenses(vehicle.id.getValue(), ApplicationMD.getSettingsApplication().expenseType.getValue(), vehicle.expenses.getStart(), vehicle.expenses.getCount());
        connector.start();
    }

    @Override
    public void onDrawing() {
        super.onDrawing();

        Vehicle vehicle = Vehicle.getCurrentVehicle();

        if (vehicle == null) {
            showScreen(ScreenVehicles.class);
            return;
        }

        ArrayList<ListItem> expenses = vehicle.expenses.getExpensesAsArrayList();

        // Both branches inflate screen_expenses, so the add and filter buttons wired below exist
        // whether the list has rows or only the no_expenses message.
        if (vehicle.expenses.getExpensesList().size() > 0) {

            ActivityMD.setContent(R.layout.screen_expenses);
            List mList = new List();
            mList.getView((LinearLayout) ActivityMD.getContentView().findViewById(R.id.expenses));
            ArrayAdapterExpense adapter = new ArrayAdapterExpense(ActivityMD.getActivity(), R.layout.item_expense, expenses);
            mList.getListView().setAdapter(adapter);
            // Restores the first visible row saved by the scroll listener, so a redraw after a
            // page arrives keeps the user's place.
            mList.getListView().setSelection(vehicle.expenses.lastScrollPosition);
            mList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Vehicle vehicle = Vehicle.getCurrentVehicle();
                    if (vehicle != null) {
                        // Fetches when five or fewer rows remain below the visible ones; e.g. 40
                        // items, 10 visible and first visible 26 give 40 - 36 = 4, so a fetch
                        // starts. The firstVisibleItem check skips the top of the list,
                        // isRefreshing prevents a second request while one is running, and
                        // isFinished stops fetching after the last page.
                        if (totalItemCount -(visibleItemCount+firstVisibleItem) <= 5) {    //near the end of the list, load the next page
                            if (firstVisibleItem != 0) {
                                if(!ActivityMD.isRefreshing()) {
                                    if (!vehicle.expenses.isFinished()) {
                                        ActivityMD.startRefreshing();
                                        // Moves the offset forward by one page; e.g. start 0 with
                                        // a count of 20 requests items from 20 onward.
                                        vehicle.expenses.setStart(vehicle.expenses.getStart() + vehicle.expenses.getCount());
                                        ConnectorExpenses connector = new ConnectorExpenses(vehicle.id.getValue(), ApplicationMD.getSettingsApplication().expenseType.getValue(), vehicle.expenses.getStart(), vehicle.expenses.getCount());
                                        connector.start();
                                    }
                                }
                            }
                        }
                        // Saved on every scroll callback so the next onDrawing can restore the
                        // position.
                        vehicle.expenses.lastScrollPosition = firstVisibleItem;
                    }
                }
            });
        }
        else {
            ActivityMD.setContent(R.layout.screen_expenses);

            new Message(ActivityMD.getActivity().getString(R.string.no_expenses)).getView((LinearLayout) ActivityMD.getContentView().findViewById(R.id.expenses));
        }

        ActivityMD.getContentView().findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the last fuel record as of now, passing the current time in whole
                // seconds since the epoch, then opens an empty ScreenExpense for a new entry.
                ConnectorLastFuel lastFuelConnector = new ConnectorLastFuel((int)(System.currentTimeMillis()/1000));
                lastFuelConnector.start();
                new ScreenExpense(null).show();
            }
        });

        // Users without the expenses edit privilege don't see the add button; its click listener
        // is still set but cannot be reached.
        if (!User.hasPrivilege("expenses", "edit")) {
            ActivityMD.getContentView().findViewById(R.id.addButton).setVisibility(View.GONE);
        }

        ActivityMD.getContentView().findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog changes the expenseType filter that every expenses request above
                // sends.
                DialogExpensesType dialog = new DialogExpensesType();
                dialog.show();
            }
        });


        // A non-empty expenseType shows the selected filter icon, so an active filter is visible
        // at a glance.
        if (!ApplicationMD.getSettingsApplication().expenseType.getValue().equals("")) {
            ((ImageView) ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter_selected);
        }
        else {
            ((ImageView) ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter);
        }


        ApplicationMD.trackScreen("EXPENSES");

    }


}
