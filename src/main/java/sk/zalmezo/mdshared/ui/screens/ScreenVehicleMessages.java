/*
 * Shows the current vehicle's messages under a header made of a vehicle row and a message sender,
 * with a paged list below. showMessages captures the current vehicle in currentVehicle, which
 * drawing, refresh and the scroll listener all use, then either requests the first page through
 * ConnectorVehicleMessages or draws the cached messages. Building a layout registers an Entity
 * made from the vehicle as the current messaging contact. The header view and the touch origin
 * live in static fields of the messages item class, so the touch listener can slide the header up
 * while the list scrolls.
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
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorVehicleMessages;
import sk.zalmezo.mdshared.ui.components.MessageSender;
import sk.zalmezo.mdshared.ui.components.VehicleOneRow;

public class ScreenVehicleMessages extends ScreenApplication {
	
	private Vehicle currentVehicle;
	/**
	 * Set each time the layout is built with messages, and left unchanged when the no-messages
	 * layout replaces it.
	 */
	public ListView currentListView;
	
	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_vehicle_messages));
		// The description is set only when a vehicle is current; otherwise showMessages below
		// sends the user back to the vehicles screen.
		if(Vehicle.getCurrentVehicle() != null) {
			setDescription(Vehicle.getCurrentVehicle().getDescriptionText());
		}
		showVehicleTabs();
		tabVehicleMessages.activate();
		alreadyShown = false;
		showMessages();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back leads to the map in dispatcher mode and to the vehicles screen otherwise.
		if(ApplicationMD.isModeDispatcher()) {
			Screen.showScreen(ScreenMap.class);
		} else {
			Screen.showScreen(ScreenVehicles.class);
		}		
	}
	
	private void showMessages() {
		currentVehicle = Vehicle.getCurrentVehicle();
		if(currentVehicle == null) {
			Screen.showScreen(ScreenVehicles.class);
			return;
		}
		if(currentVehicle.messages.getMessagesAsArrayList().isEmpty()) {			
			ActivityMD.startRefreshing();
			ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
			new ConnectorVehicleMessages(currentVehicle.id.getValue(), 
					currentVehicle.messages.getStart(), currentVehicle.messages.getCount()).start();
		} else {
			draw();
			ApplicationMD.trackScreen("VEHICLE MESSAGES");
		}
	}
	
	@Override
	public void onDrawing() {
		// currentVehicle is only set by showMessages, so a draw reached without it redirects
		// before touching the layout.
		if(currentVehicle == null) {
			Screen.showScreen(ScreenVehicles.class);
			return;
		}
		super.onDrawing();
		final ArrayList<ListItem> array = currentVehicle.messages.getMessagesAsArrayList();		
		if(currentVehicle.messages.getMessages().size()>0) {	
			if(!alreadyShown) {
				Entity contact = new Entity();
				contact.id.setValue(currentVehicle.id.getValue());
				contact.name.setValue(currentVehicle.ecv.getValue());
				contact.code.setValue("0");
				Messages.setCurrentEntity(contact);				
				LinearLayout contentView = ActivityMD.getContentView();				
				contentView.removeAllViews();
				ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_message_holder, contentView);				
				//add vehicle info
				sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout) contentView.getChildAt(contentView.getChildCount()-1);
				VehicleOneRow vehicleRow = new VehicleOneRow(currentVehicle);
				vehicleRow.getView(sk.zalmezo.mdshared.items.Message.animateView);
				//add message sender				
				MessageSender messageSender = new MessageSender();
				messageSender.getView(sk.zalmezo.mdshared.items.Message.animateView);
				//add list view					
				List list = new List();
				list.getView(contentView);
				currentListView = list.getListView();
				ArrayAdapterMessage adapter = new ArrayAdapterMessage(ActivityMD.getActivity(), R.layout.item_message_sent, array);
				list.getListView().setAdapter(adapter);
				list.getListView().setSelection(currentVehicle.messages.lastScrollPosition);
				list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {							
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {			
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						//load next page when close to the end of the list
						if(totalItemCount-(firstVisibleItem+visibleItemCount)<=5) {							
							// Same paging rule as the events list: with 5 or fewer rows past the
							// visible ones, start advances by count, unless the list is at the
							// top, a refresh is running or paging is finished.
							if(firstVisibleItem!=0 && !ActivityMD.isRefreshing()&& !currentVehicle.messages.isFinished()) {
								ActivityMD.startRefreshing();
								currentVehicle.messages.setStart(currentVehicle.messages.getStart() + currentVehicle.messages.getCount());								
								new ConnectorVehicleMessages(currentVehicle.id.getValue(), 
										currentVehicle.messages.getStart(), currentVehicle.messages.getCount()).start();
							}			
						}
						currentVehicle.messages.lastScrollPosition=firstVisibleItem;
					}
				});
				//slide the header out of view while scrolling the list
				list.getListView().setOnTouchListener(new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							System.out.println("Touch down");
							// The raw screen Y at touch down is the origin for measuring the drag.
							sk.zalmezo.mdshared.items.Message.oldScroll=(int) event.getRawY();
						} else if(event.getAction()==MotionEvent.ACTION_MOVE) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sk.zalmezo.mdshared.items.Message.animateView.getLayoutParams();							
							// Finger moving up while the header is not yet fully hidden, its
							// margin still above minus its height.
							if(event.getRawY() < sk.zalmezo.mdshared.items.Message.oldScroll && params.topMargin>-sk.zalmezo.mdshared.items.Message.animateView.getHeight()) {								
								// The header moves by a quarter of the drag: oldScroll 400 and
								// rawY 390 give step 2, margin down by 2 and oldScroll 392,
								// keeping the unused 2 pixels for the next event; drags under 4
								// pixels move nothing yet.
								int step = (sk.zalmezo.mdshared.items.Message.oldScroll-(int) event.getRawY())/4;
								params.topMargin -= step;
								sk.zalmezo.mdshared.items.Message.oldScroll -= step * 4;
								// The clamp stops the header at its full height off screen.
								params.topMargin = Math.max(params.topMargin,-sk.zalmezo.mdshared.items.Message.animateView.getHeight());
								sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(params);							
							} else if(event.getRawY() > sk.zalmezo.mdshared.items.Message.oldScroll ) {
								if(params.topMargin<0) {
									// Moving down brings the header back by a quarter of the
									// distance from oldScroll, capped at margin 0; oldScroll is
									// not updated here, so each move event measures from the last
									// stored point.
									params.topMargin += ((int) event.getRawY()-sk.zalmezo.mdshared.items.Message.oldScroll)/4;
									params.topMargin = Math.min(params.topMargin, 0);
									sk.zalmezo.mdshared.items.Message.animateView.setLayoutParams(params);							
								}
							}
						}													
						// Returning false leaves the touch to the ListView, so the list still
						// scrolls normally.
						return false;
					}
				});		
				alreadyShown=true;
			} else {				
				// Later draws look the list up by its id in the content view and give it a new
				// adapter over the current messages.
				ListView listView = (ListView)ActivityMD.getContentView().findViewById(R.id.listview);
				ArrayAdapterMessage adapter = new ArrayAdapterMessage(ActivityMD.getActivity(), R.layout.item_message_sent, array);
				listView.setAdapter(adapter);			
				listView.setSelection(currentVehicle.messages.lastScrollPosition);
			}
		} else {
			// Without messages the header is rebuilt with a notice in place of the list.
			// alreadyShown is reset to false, so the first messages to arrive build the full layout.
			alreadyShown = false;
			Entity contact = new Entity();
			contact.id.setValue(currentVehicle.id.getValue());
			contact.name.setValue(currentVehicle.ecv.getValue());
			contact.code.setValue("0");
			Messages.setCurrentEntity(contact);			
			LinearLayout contentView = ActivityMD.getContentView();			
			contentView.removeAllViews();
			ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_message_holder, contentView);
			//add vehicle info			
			sk.zalmezo.mdshared.items.Message.animateView = (LinearLayout) contentView.getChildAt(contentView.getChildCount()-1);
			VehicleOneRow vehicleRow = new VehicleOneRow(currentVehicle);
			vehicleRow.getView(sk.zalmezo.mdshared.items.Message.animateView);
			//add message sender			
			MessageSender messageSender = new MessageSender();
			messageSender.getView(sk.zalmezo.mdshared.items.Message.animateView);			
			//add no messages text
			Message m=new Message(ActivityMD.getActivity().getString(R.string.no_messages));
			m.getView(contentView);
		}
	}
	
	/**
	 * Clears the cached messages and restarts paging at 0 before requesting the first page;
	 * alreadyShown stays as it is.
	 */
	@Override
	public void onRefresh() {
		if(currentVehicle == null) {
			Screen.showScreen(ScreenVehicles.class);
			return;
		}
		super.onRefresh();
		currentVehicle.messages.getMessages().clear();
		currentVehicle.messages.setStart(0);
		currentVehicle.messages.setFinished(false);
		new ConnectorVehicleMessages(currentVehicle.id.getValue(), 
				currentVehicle.messages.getStart(), currentVehicle.messages.getCount()).start();
	}
	
}
