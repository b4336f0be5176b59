/*
 * Lists the dispatchers returned by Messages.getDispatchersAsArrayList, one row each, using
 * ArrayAdapterEntity with the message-selector layout. The list is rebuilt from that data on every
 * showing. Back leads to the all-messages screen, and a refresh does nothing.
 */
package sk.zalmezo.mdshared.ui.screens;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterEntity;
import sk.zalmezo.mdshared.containers.Messages;

public class ScreenAllMessagesDispatchersList extends ScreenApplication {

    @Override
    public void onShowing() {
        super.onShowing();
        setTitle(ApplicationMD.getApplication().getString(R.string.title_dispatcher_messages));
        showAllMessagesTabs();
        tabAllMessagesDispatchers.activate();
        showList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Screen.showScreen(ScreenAllMessages.class);
    }

    private void showList() {
        // A new list and adapter are made from the current dispatcher data on every call, with no
        // request sent.
        ArrayList<ListItem> items = Messages.getDispatchersAsArrayList();
        List list = new List();
        ActivityMD.setContent(list);
        ArrayAdapterEntity myAdapter = new ArrayAdapterEntity(ActivityMD.getActivity(), R.layout.item_message_selector, items);
        list.getListView().setAdapter(myAdapter);
        ApplicationMD.trackScreen("ALL MESSAGES - DISPATCHERS LIST");
    }

    /**
     * The empty body does not call super.onRefresh, so a refresh neither fetches data nor changes
     * the list.
     */
    @Override
    public void onRefresh() {
    }

}
