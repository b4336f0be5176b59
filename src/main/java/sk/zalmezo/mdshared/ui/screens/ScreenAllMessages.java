/*
 * Shows all messages in a paged list below a header holder that contains a message chooser and a
 * message sender. Paging state lives in the static Messages.allMessages container. The header view
 * and the last touch position are kept in the static fields Message.animateView and
 * Message.oldScroll, which the list's touch listener reads and writes. Vertical finger drags on
 * the list slide the header up out of view or back down while the list still scrolls. Unlike the
 * events screen, onShowing keeps the existing paging state, and only onRefresh resets it.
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
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAllMessages;
import sk.zalmezo.mdshared.ui.components.MessageChooser;
import sk.zalmezo.mdshared.ui.components.MessageSender;

public class ScreenAllMessages extends ScreenApplication {

    /**
     * Set only when the list is first built with messages. Later redraws and the empty state leave
     * it unchanged.
     */
    public ListView currentListView;

    @Override
    public void onShowing() {
        super.onShowing();
        setTitle(ApplicationMD.getApplication().getString(R.string.title_all_messages));
        showAllMessagesTabs();
        tabAllMessages.activate();
        Vehicle.setSelectedVehicle(null);
        Vehicle.setZoomedVehicle(null);
        // Forces onDrawing to rebuild the header and list instead of reusing views from an earlier
        // visit.
        alreadyShown = false;
        showMessages();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Screen.showScreen(ScreenVehicles.class);
    }

    private void showMessages() {
        // The request uses the stored start and count without resetting them, so an empty
        // container is loaded from wherever paging currently stands.
        if (Messages.allMessages.getMessagesAsArrayList().isEmpty()) {
            ActivityMD.startRefreshing();
            Message message = new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading));
            ActivityMD.setContent(message);
            ConnectorAllMessages connector = new ConnectorAllMessages(Messages.allMessages.getStart(), Messages.allMessages.getCount());
            connector.start();
        } else {
            draw();
            ApplicationMD.trackScreen("ALL MESSAGES");
        }
    }

    @Override
    public void onDrawing() {
        // The static fcmMessages collection is emptied on every draw, before any branch runs,
        // including the empty state.
        MyFirebaseMessagingService.fcmMessages.clear();
        super.onDrawing();
        ArrayList<ListItem> messages = Messages.allMessages.getMessagesAsArrayList();
        if (Messages.allMessages.getMessages().size() > 0) {
            if (!alreadyShown) {
                LinearLayout content = ActivityMD.getContentView();
                // The content is cleared first, so the holder inflated next is its last child,
                // which is why getChildAt(getChildCount()-1) finds it.
                content.removeAllViews();
                ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_message_holder, content);
                sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout)content.getChildAt(content.getChildCount()-1);
                // Chooser and sender are placed inside the holder, so they slide together with it.
                new MessageChooser().getView(sk.zalmezo.mdshared.items.Message.animateView);
                new MessageSender().getView(sk.zalmezo.mdshared.items.Message.animateView);
                List list = new List();
                // The list is added after the holder, so it sits below the header in the same
                // container.
                list.getView(content);
                currentListView = list.getListView();
                ArrayAdapterMessage myAdapter = new ArrayAdapterMessage(ActivityMD.getActivity(), R.layout.item_message_sent, messages);
                list.getListView().setAdapter(myAdapter);
                list.getListView().setSelection(Messages.allMessages.lastScrollPosition);
                list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //Do nothing...
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Same load-more rule as the events screen: five or fewer items left below
                        // the visible ones, not at the top, no request running, and more pages
                        // available.
                        if ((totalItemCount - (visibleItemCount + firstVisibleItem)) <= 5 && firstVisibleItem != 0 && (!ActivityMD.isRefreshing()) && (!Messages.allMessages.isFinished())) {
                            ActivityMD.startRefreshing();
                            Messages.allMessages.setStart(Messages.allMessages.getStart() + Messages.allMessages.getCount());
                            ConnectorAllMessages connector = new ConnectorAllMessages(Messages.allMessages.getStart(), Messages.allMessages.getCount());
                            connector.start();
                        }
                        Messages.allMessages.lastScrollPosition = firstVisibleItem;
                    }
                });
                list.getListView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            System.out.println("Touch down");
                            // The raw screen Y at touch-down becomes the baseline that later move
                            // events are measured against.
                            sk.zalmezo.mdshared.items.Message.oldScroll = (int)event.getRawY();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)sk.zalmezo.mdshared.items.Message.animateView.getLayoutParams();
                            // Moving the finger up pulls the holder up by a quarter of the
                            // distance since the last move, but never past its own height, so it ends
                            // fully hidden and no further.
                            if ((event.getRawY() < sk.zalmezo.mdshared.items.Message.oldScroll) && (params.topMargin > (-sk.zalmezo.mdshared.items.Message.animateView.getHeight()))) { // slide up
                                // For example, with baseline 500 and rawY 463, the distance is 37
                                // and the step is 9. The margin drops by 9 and the baseline
                                // becomes 464, so the leftover pixel counts toward the next move.
                                int step = ((sk.zalmezo.mdshared.items.Message.oldScroll - (int)event.getRawY()) / 4);
                                params.topMargin -= step;
                                sk.zalmezo.mdshared.items.Message.oldScroll -= step * 4;
                                params.topMargin = Math.max(params.topMargin, -sk.zalmezo.mdshared.items.Message.animateView.getHeight());
                                sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(params);
                                // Returning false leaves the event unconsumed, so the list still
                                // scrolls while the header slides.
                                return false;
                            } else if ((event.getRawY() > sk.zalmezo.mdshared.items.Message.oldScroll) && (params.topMargin < 0)) { // slide down
                                // The baseline is not moved here, so each move adds a quarter of
                                // the whole distance since touch-down. With baseline 400, moves to
                                // 420 and 440 add 5 and then 10. The result is capped at a margin
                                // of 0.
                                params.topMargin += (((int)event.getRawY() - sk.zalmezo.mdshared.items.Message.oldScroll) / 4);
                                params.topMargin = Math.min(params.topMargin, 0);
                                sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(params);
                            }
                        }
                        // Not consuming the touch lets the ListView handle its normal scrolling
                        // and clicks.
                        return false;
                    }
                });
                alreadyShown = true;
            } else {
                // Later draws find the list by its id in the content view rather than through
                // currentListView, then swap in a new adapter and restore the position.
                ListView lastMessagesList = (ListView) ActivityMD.getContentView().findViewById(R.id.listview);
                lastMessagesList.setAdapter(new ArrayAdapterMessage(ActivityMD.getActivity(), R.layout.item_message_sent, messages));
                lastMessagesList.setSelection(Messages.allMessages.lastScrollPosition);
            }
        } else {
            // With no messages, the header with chooser and sender is still built so a message can
            // be sent. The no-messages notice takes the place of the list.
            LinearLayout content = ActivityMD.getContentView();
            content.removeAllViews();
            ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_message_holder, content);
            sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout)content.getChildAt(content.getChildCount()-1);
            new MessageChooser().getView(sk.zalmezo.mdshared.items.Message.animateView);
            new MessageSender().getView(sk.zalmezo.mdshared.items.Message.animateView);
            Message m = new Message(ActivityMD.getActivity().getString(R.string.no_messages));
            m.getView(content);
            alreadyShown = false;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clears the held messages and paging flags, then requests the first page again.
        Messages.allMessages.getMessages().clear();
        Messages.allMessages.setStart(0);
        Messages.allMessages.setFinished(false);
        ConnectorAllMessages connector = new ConnectorAllMessages(Messages.allMessages.getStart(), Messages.allMessages.getCount());
        connector.start();
    }

}
