/*
 * Shows one vehicle's messages as a paged list under a header holder that slides away as the
 * finger moves up the list. onShowing sends the first request through ConnectorAllMessagesVehicles
 * when the shared Messages.allMessagesVehicles store is empty and otherwise calls draw; onDrawing
 * builds the list, an entity row and a sender from that store. Paging state (start, count,
 * finished flag, lastScrollPosition) lives in the store, so the scroll listener and onRefresh both
 * change what the next request asks for. The holder and the last touch Y are static fields of the
 * items Message class, set in onDrawing and updated by the touch listener.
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
import sk.zalmezo.mdshared.requester.ConnectorAllMessagesVehicles;
import sk.zalmezo.mdshared.ui.components.EntityOneRow;
import sk.zalmezo.mdshared.ui.components.MessageSender;

public class ScreenAllMessagesVehicle extends ScreenApplication {
	
	/**
	 * Set when the full layout is built and untouched when a later draw only swaps the adapter.
	 */
	public ListView currentListView;
	/**
	 * Vehicle id used for the first page, each further page and a refresh.
	 */
	private String vehicleId;
	

	/**
	 * A message notification opens this screen through its class alone, after making the vehicle
	 * the current entity.
	 */
	public ScreenAllMessagesVehicle() {
		this(Messages.getCurrentEntity().id.getValue());
	}

	public ScreenAllMessagesVehicle(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	@Override
	public void onShowing() {
		super.onShowing();

		setTitle(ApplicationMD.getApplication().getString(R.string.title_vehicle_messages));
		showAllMessagesTabs();
		tabAllMessagesVehicles.activate();
		
		// Empty store: show a loading message, set the refreshing flag and request the page at the
		// current start and count; otherwise draw the stored messages directly.
		if (Messages.allMessagesVehicles.getMessages().size() == 0) {
			ActivityMD.setContent(new Message(ActivityMD.getActivity()
					.getString(R.string.please_wait_data_loading)));
			ActivityMD.startRefreshing();
			new ConnectorAllMessagesVehicles(vehicleId, Messages.allMessagesVehicles.getStart(),
					Messages.allMessagesVehicles.getCount()).start();
		} else {
			draw();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Back always returns to the vehicles list, whatever the mode.
		Screen.showScreen(ScreenAllMessagesVehiclesList.class);
	
	}

	@Override
	public void onDrawing() {
		super.onDrawing();

		ArrayList<ListItem> listItems = Messages.allMessagesVehicles.getMessagesAsArrayList();

		if (Messages.allMessagesVehicles.getMessages().size() > 0) {
			// alreadyShown is true only after a previous draw found messages, in which case the
			// list exists and only its adapter is replaced.
			if (!alreadyShown) {
				
				LinearLayout contentView = ActivityMD.getContentView();
				contentView.removeAllViews();

				ActivityMD.getActivity().getLayoutInflater()
						.inflate(R.layout.item_message_holder, contentView);

				// The freshly inflated holder is the content view's last child and is kept
				// statically for the touch listener.
				sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout) contentView
						.getChildAt(contentView.getChildCount() - 1);

				// The holder always gets a row for the current entity here, with no mode check.
				new EntityOneRow(Messages.getCurrentEntity()).getView(sk.zalmezo.mdshared.items.Message.animateView);						

				new MessageSender().getView(sk.zalmezo.mdshared.items.Message.animateView);

				List list = new List();

				list.getView(contentView);

				currentListView = list.getListView();

				ArrayAdapterMessage arrayAdapterMessage = new ArrayAdapterMessage(
						ActivityMD.getActivity(), R.layout.item_message_sent, listItems);

				list.getListView().setAdapter(arrayAdapterMessage);
				// Jumps back to the row saved by the scroll listener.
				list.getListView().setSelection(Messages.allMessagesVehicles.lastScrollPosition);

				list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// when close to the end of the list, load the next page
						if ((totalItemCount - (visibleItemCount + firstVisibleItem) <= 5)
								&& firstVisibleItem != 0 // we also exclude case
															// when we were
															// already on top
								&& !ActivityMD.isRefreshing() && !Messages.allMessagesVehicles.isFinished()) {

							// Reached when five or fewer rows are left below the visible ones,
							// e.g. 30 rows, 10 visible from row 15 leaves 5, unless the list is at
							// the top, a request is running or the store is finished. Start
							// advances by count, e.g. 20 to 40 with a count of 20.
							ActivityMD.startRefreshing();
							Messages.allMessagesVehicles.setStart(Messages.allMessagesVehicles.getStart()
									+ Messages.allMessagesVehicles.getCount());
							new ConnectorAllMessagesVehicles(vehicleId, Messages.allMessagesVehicles.getStart(),
									Messages.allMessagesVehicles.getCount()).start();
						}

						// Recorded on every callback so the next draw can restore it.
						Messages.allMessagesVehicles.lastScrollPosition = firstVisibleItem;
					}
				});
				
				
				list.getListView().setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							System.out.println("Touch down");
							// Screen Y is kept as the reference for the following move events.
							sk.zalmezo.mdshared.items.Message.oldScroll = (int) event.getRawY();
						} else if(event.getAction() == MotionEvent.ACTION_MOVE) { //ACTION_MOVE
							
			                LinearLayout.LayoutParams layoutParams 
			                 = (LinearLayout.LayoutParams)sk.zalmezo.mdshared.items.Message.animateView.getLayoutParams();
			                
					        // Moving up shrinks the top margin but only while the holder is not
					        // yet fully above its start, at minus its height.
					        if(event.getRawY() < sk.zalmezo.mdshared.items.Message.oldScroll && layoutParams.topMargin > -sk.zalmezo.mdshared.items.Message.animateView.getHeight()) {
					        	// A quarter of the finger distance; oldScroll drops by step * 4,
					        	// not to the finger, so e.g. oldScroll 300 and finger 287 give
					        	// step 3, margin down by 3, oldScroll 288.
					        	int step = (sk.zalmezo.mdshared.items.Message.oldScroll - (int)event.getRawY()) / 4;
					        	layoutParams.topMargin -= step;
					        	sk.zalmezo.mdshared.items.Message.oldScroll -= step * 4;
					        	
					        	layoutParams.topMargin = Math.max(layoutParams.topMargin, -sk.zalmezo.mdshared.items.Message.animateView.getHeight());
					        	
					        	sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(layoutParams);
					        	return false;
					        } else if(event.getRawY() > sk.zalmezo.mdshared.items.Message.oldScroll && layoutParams.topMargin < 0) {
					        	// With oldScroll unchanged here, each move adds a quarter of the
					        	// full distance below it, e.g. 20 px below adds 5 per event, until
					        	// clamped at 0.
					        	layoutParams.topMargin += ((int)event.getRawY() - sk.zalmezo.mdshared.items.Message.oldScroll) / 4;
					        
					        	layoutParams.topMargin = Math.min(layoutParams.topMargin, 0);
					        	
					        	sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(layoutParams);
					        }
					         								
				
						} 
						// False keeps the event for the ListView's own scrolling.
						return false;
					}
					
				});

				

			} else {

				// Reuses the list from an earlier draw, found by id, and gives it an adapter over
				// the current store.
				ListView listView = ((ListView) ActivityMD.getContentView()
						.findViewById(R.id.listview));

				ArrayAdapterMessage arrayAdapterMessage = new ArrayAdapterMessage(
						ActivityMD.getActivity(), R.layout.item_message_sent, listItems);

				listView.setAdapter(arrayAdapterMessage);
				listView.setSelection(Messages.allMessagesVehicles.lastScrollPosition);
			}

			alreadyShown = true;

		} else {
			
			LinearLayout contentView = ActivityMD.getContentView();
			contentView.removeAllViews();

			ActivityMD.getActivity().getLayoutInflater()
					.inflate(R.layout.item_message_holder, contentView);

			sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout) contentView
					.getChildAt(contentView.getChildCount() - 1);
			
			
			new EntityOneRow(Messages.getCurrentEntity()).getView(sk.zalmezo.mdshared.items.Message.animateView);						
			
			new MessageSender().getView(sk.zalmezo.mdshared.items.Message.animateView);
			
			new Message(ActivityMD.getActivity().getString(R.string.no_messages)).getView(contentView);

			// Cleared because the list was removed, so the next draw with messages rebuilds the
			// whole layout.
			alreadyShown = false;
		}

		ApplicationMD.trackScreen("ALL MESSAGES - VEHICLE");

	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		// Clearing messages, start and the finished flag makes the request below fetch the first
		// page again.
		Messages.allMessagesVehicles.getMessages().clear();
		Messages.allMessagesVehicles.setStart(0);
		Messages.allMessagesVehicles.setFinished(false);
		new ConnectorAllMessagesVehicles(vehicleId, Messages.allMessagesVehicles.getStart(), Messages.allMessagesVehicles.getCount())
				.start();
	}

}
