/*
 * Shows the current vehicle's events as a paged list with filter and resolve-all buttons. Showing
 * and refreshing reset the vehicle's event paging to an empty list, start 0 and not finished, then
 * request a page through ConnectorAllEvents with the event type and resolved flag from the
 * application settings. Drawing builds the layout once, guarded by alreadyShown, and later draws
 * only swap the adapter. Scrolling near the end advances start by count and requests the next
 * page, and with no events a notice takes the list's place.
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
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAllEvents;
import sk.zalmezo.mdshared.ui.dialogs.DialogEventsType;
import sk.zalmezo.mdshared.ui.dialogs.DialogResolveAllEvents;

public class ScreenVehicleEvents extends ScreenApplication {
	
	private List list;
	
	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_vehicle_events));
		setDescription(Vehicle.getCurrentVehicle().getDescriptionText());
		Vehicle vehicle=Vehicle.getCurrentVehicle();
		vehicle.events.clearEvents();
		// Paging restarts at offset 0 on each showing, so pages kept from an earlier visit are
		// dropped.
		vehicle.events.setStart(0);	
		vehicle.events.setFinished(false);
		showVehicleTabs();
		tabVehicleEvents.activate();
		// Forces the next non-empty draw to build the layout and listeners anew.
		alreadyShown = false;
		showVehicleEvents();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Screen.showScreen(ScreenVehicles.class);
	}
	
	/**
	 * Unlike showing, a refresh neither shows the wait notice nor resets alreadyShown, so the next
	 * draw reuses the existing list and only swaps its adapter.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		Vehicle vehicle=Vehicle.getCurrentVehicle();
		vehicle.events.clearEvents();
		vehicle.events.setStart(0);
		vehicle.events.setFinished(false);
		SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
		new ConnectorAllEvents(vehicle.id.getValue(), settingsApplication.eventType.getValue(), 
				settingsApplication.resolvedEvents.getValue(), vehicle.events.getStart(), vehicle.events.getCount()).start();
	}
	
	/**
	 * Requests the first page when the event list is empty, showing a wait notice meanwhile;
	 * otherwise draws the cached events at once and records the screen visit.
	 */
	private void showVehicleEvents() {
		Vehicle vehicle=Vehicle.getCurrentVehicle();
		if(vehicle.events.getEventItemsAsArrayList().isEmpty()) {
			ActivityMD.startRefreshing();
			ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));			
			//get events from server
			SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
			new ConnectorAllEvents(vehicle.id.getValue(), settingsApplication.eventType.getValue(), 
					settingsApplication.resolvedEvents.getValue(), vehicle.events.getStart(), vehicle.events.getCount()).start();
		} else {
			draw();
			ApplicationMD.trackScreen("VEHICLE EVENTS");			
		}
	}
	
	@Override
	public void onDrawing() {
		super.onDrawing();
		final Vehicle vehicle=Vehicle.getCurrentVehicle();
		final ArrayList<ListItem> array=vehicle.events.getEventItemsAsArrayList();
		if(vehicle.events.getEventsList().size()>0) {
			if(!alreadyShown) {
				ActivityMD.setContent(R.layout.screen_events);
				ActivityMD.getActivity().findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						DialogEventsType dialog=new DialogEventsType();
						dialog.show();					
					}
				});
				ActivityMD.getActivity().findViewById(R.id.resolveButton).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						DialogResolveAllEvents dialog=new DialogResolveAllEvents();
						dialog.show();					
					}
				});
				// The filter icon shows its selected state whenever an event type filter is set in
				// the settings.
				if(!ApplicationMD.getSettingsApplication().eventType.getValue().equals("")) {
					((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter_selected);
				} else {
					((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter);
				}					
				list=new List();
				LinearLayout area = (LinearLayout)ActivityMD.getContentView().findViewById(R.id.expenses);
				list.getView(area);
				ArrayAdapterEvent adapter=new ArrayAdapterEvent(ActivityMD.getActivity(),R.layout.item_event_portrait, array);
				list.getListView().setAdapter(adapter);
				// Restores the position saved by the scroll listener, so a redraw after a page
				// arrives keeps the user's place instead of returning to the top.
				list.getListView().setSelection(vehicle.events.lastScrollPosition);
				list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {							
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {			
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						//load next page when close to the end of the list
						if(totalItemCount-(firstVisibleItem+visibleItemCount)<=5) {							
							// Example: total 40, first 30, visible 6 leaves 4 rows below, so with
							// count 20 start moves from 0 to 20. firstVisibleItem 0 blocks loading
							// while a short list fits on screen, and the refreshing and finished
							// checks stop duplicate requests and requests once paging is marked
							// finished.
							if(firstVisibleItem!=0 && !ActivityMD.isRefreshing() && !vehicle.events.isFinished()) {
								ActivityMD.startRefreshing();
								vehicle.events.setStart(vehicle.events.getStart()+vehicle.events.getCount());								
								SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
								new ConnectorAllEvents(vehicle.id.getValue(), settingsApplication.eventType.getValue(),
										settingsApplication.resolvedEvents.getValue(), vehicle.events.getStart(), 
										vehicle.events.getCount()).start();
							}			
						}
						// Saved on every scroll event, not only when a page loads, so each redraw
						// restores the latest position.
						vehicle.events.lastScrollPosition=firstVisibleItem;
					}
				});
				alreadyShown=true;
			} else {
				// Later draws keep the list built earlier and wrap the current items in a new
				// adapter.
				ArrayAdapterEvent adapter=new ArrayAdapterEvent(ActivityMD.getActivity(),R.layout.item_event_portrait, array);
				list.getListView().setAdapter(adapter);				
				list.getListView().setSelection(vehicle.events.lastScrollPosition);
			}
		} else {
			ActivityMD.setContent(R.layout.screen_events);
			Message m=new Message(ActivityMD.getActivity().getString(R.string.no_events));
			m.getView((LinearLayout)ActivityMD.getContentView().findViewById(R.id.expenses));
			ActivityMD.getActivity().findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					DialogEventsType dialog=new DialogEventsType();
					dialog.show();					
				}
			});
			ActivityMD.getActivity().findViewById(R.id.resolveButton).setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					DialogResolveAllEvents dialog=new DialogResolveAllEvents();
					dialog.show();					
				}
			});
			if(!ApplicationMD.getSettingsApplication().eventType.getValue().equals("")) {
				((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter_selected);
			} else {
				((ImageView)ActivityMD.getContentView().findViewById(R.id.filterImage)).setImageResource(R.drawable.filter);
			}	
			// The notice replaced the list, so the next non-empty draw must rebuild the full
			// layout.
			alreadyShown = false;
		}
	}
	
	/**
	 * Redraws the visible rows of the existing list without a new adapter; does nothing before the
	 * list is first built.
	 */
	public void refreshList() {
		if(list!=null) {
			list.getListView().invalidateViews();
		}
	}

}
