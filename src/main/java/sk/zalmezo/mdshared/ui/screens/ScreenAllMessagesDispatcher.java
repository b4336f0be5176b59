/*
 * Shows the messages exchanged with one dispatcher, whose id is fixed when the screen is created
 * and passed with every page request. The layout matches the all-messages screen: a sliding header
 * holder above a paged list. Here the header shows the current entity as a single row plus a
 * message sender. Paging state is held in the static Messages.allMessagesDispatchers container.
 * The header view and touch baseline are shared with the other message screens through
 * Message.animateView and Message.oldScroll.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterMessage;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.requester.ConnectorAllMessagesDispatchers;
import sk.zalmezo.mdshared.ui.components.EntityOneRow;
import sk.zalmezo.mdshared.ui.components.MessageSender;

public class ScreenAllMessagesDispatcher extends ScreenApplication {

    /**
     * Used by every request from this instance and never changed after construction.
     */
    private String dispatcherId;
    public ListView currentListView;

    /**
     * A message notification opens this screen through its class alone, after making the
     * dispatcher the current entity.
     */
    public ScreenAllMessagesDispatcher() {
        // Reads the current entity's id at construction, so Messages.getCurrentEntity must already
        // be set when the screen is created by class.
        this(Messages.getCurrentEntity().id.getValue());
    }

    public ScreenAllMessagesDispatcher(String id) {
        dispatcherId = id;
    }

    @Override
    public void onShowing() {
        super.onShowing();
        setTitle(ApplicationMD.getApplication().getString(R.string.title_dispatcher_messages));
        showAllMessagesTabs();
        tabAllMessagesDispatchers.activate();
        // Loads only when no dispatcher messages are held; otherwise the stored ones are drawn
        // without a request.
        if (Messages.allMessagesDispatchers.getMessages().size() == 0) {
            Message message = new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading));
            ActivityMD.setContent(message);
            ActivityMD.startRefreshing();
            ConnectorAllMessagesDispatchers connector = new ConnectorAllMessagesDispatchers(dispatcherId, Messages.allMessagesDispatchers.getStart(), Messages.allMessagesDispatchers.getCount());
            connector.start();
        } else {
            draw();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads to the list of dispatchers, not to the previous screen.
        Screen.showScreen(ScreenAllMessagesDispatchersList.class);
    }

    @Override
    public void onDrawing() {
        super.onDrawing();
        ArrayList<ListItem> messages = Messages.allMessagesDispatchers.getMessagesAsArrayList();
        if (Messages.allMessagesDispatchers.getMessages().size() > 0) {
            if (!alreadyShown) {
                LinearLayout content = ActivityMD.getContentView();
                content.removeAllViews();
                ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_message_holder, content);
                sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout)content.getChildAt(content.getChildCount()-1);
                // The header row is built from Messages.getCurrentEntity at draw time, not from
                // dispatcherId.
                EntityOneRow entity = new EntityOneRow(Messages.getCurrentEntity());
                entity.getView(sk.zalmezo.mdshared.items.Message.animateView);
                new MessageSender().getView(sk.zalmezo.mdshared.items.Message.animateView);
                List list = new List();
                list.getView(content);
                currentListView = list.getListView();
                ArrayAdapterMessage myAdapter = new ArrayAdapterMessage(ActivityMD.getActivity(), R.layout.item_message_sent, messages);
                list.getListView().setAdapter(myAdapter);
                list.getListView().setSelection(Messages.allMessagesDispatchers.lastScrollPosition);
                list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //Do nothing...
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The same load-more rule as the other lists, with each next page
                        // requested for this dispatcher.
                        if ((totalItemCount - (visibleItemCount + firstVisibleItem)) <= 5 && firstVisibleItem != 0 && (!ActivityMD.isRefreshing()) && (!Messages.allMessagesDispatchers.isFinished())) {
                            ActivityMD.startRefreshing();
                            Messages.allMessagesDispatchers.setStart(Messages.allMessagesDispatchers.getStart() + Messages.allMessagesDispatchers.getCount());
                            ConnectorAllMessagesDispatchers connector = new ConnectorAllMessagesDispatchers(dispatcherId, Messages.allMessagesDispatchers.getStart(), Messages.allMessagesDispatchers.getCount());
                            connector.start();
                        }
                        Messages.allMessagesDispatchers.lastScrollPosition = firstVisibleItem;
                    }
                });
                list.getListView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            System.out.println("Touch down");
                            sk.zalmezo.mdshared.items.Message.oldScroll = (int)event.getRawY();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)sk.zalmezo.mdshared.items.Message.animateView.getLayoutParams();
                            // Same header slide as on the all-messages screen. Upward moves take a
                            // quarter of the distance and advance the baseline by four times the
                            // step. Downward moves add a quarter of the distance since touch-down,
                            // and the margin stays between -height and 0.
                            if ((event.getRawY() < sk.zalmezo.mdshared.items.Message.oldScroll) && (params.topMargin > (-sk.zalmezo.mdshared.items.Message.animateView.getHeight()))) { // slide up
                                int step = ((sk.zalmezo.mdshared.items.Message.oldScroll - (int)event.getRawY()) / 4);
                                params.topMargin -= step;
                                sk.zalmezo.mdshared.items.Message.oldScroll -= step * 4;
                                params.topMargin = Math.max(params.topMargin, -sk.zalmezo.mdshared.items.Message.animateView.getHeight());
                                sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(params);
                                return false;
                            } else if ((event.getRawY() > sk.zalmezo.mdshared.items.Message.oldScroll) && (params.topMargin < 0)) { // slide down
                                params.topMargin += (((int)event.getRawY() - sk.zalmezo.mdshared.items.Message.oldScroll) / 4);
                                params.topMargin = Math.min(params.topMargin, 0);
                                sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(params);
                            }
                        }
                        return false;
                    }
                });
            } else {
                // On later draws the list is found by its id, its adapter is replaced with the
                // current messages, and the recorded position is restored.
                ListView lastMessagesList = (ListView) ActivityMD.getContentView().findViewById(R.id.listview);
                lastMessagesList.setAdapter(new ArrayAdapterMessage(ActivityMD.getActivity(), R.layout.item_message_sent, messages));
                lastMessagesList.setSelection(Messages.allMessagesDispatchers.lastScrollPosition);
            }
            // Set after both branches, so every later draw with messages only swaps the adapter.
            alreadyShown = true;
        } else {
            // The empty state still shows the entity row and sender above the no-messages notice,
            // and it resets alreadyShown so the next draw with data rebuilds the list.
            LinearLayout content = ActivityMD.getContentView();
            content.removeAllViews();
            ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_message_holder, content);
            sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout)content.getChildAt(content.getChildCount()-1);
            EntityOneRow entity = new EntityOneRow(Messages.getCurrentEntity());
            entity.getView(sk.zalmezo.mdshared.items.Message.animateView);
            new MessageSender().getView(sk.zalmezo.mdshared.items.Message.animateView);
            Message m = new Message(ActivityMD.getActivity().getString(R.string.no_messages));
            m.getView(content);
            alreadyShown = false;
        }
        // Tracked on every draw, including the empty state.
        ApplicationMD.trackScreen("ALL MESSAGES - DISPATCHER");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clears the held messages, resets start and finished, and requests the first page for the
        // same dispatcher.
        Messages.allMessagesDispatchers.getMessages().clear();
        Messages.allMessagesDispatchers.setStart(0);
        Messages.allMessagesDispatchers.setFinished(false);
        ConnectorAllMessagesDispatchers connector = new ConnectorAllMessagesDispatchers(dispatcherId, Messages.allMessagesDispatchers.getStart(), Messages.allMessagesDispatchers.getCount());
        connector.start();
    }

}
