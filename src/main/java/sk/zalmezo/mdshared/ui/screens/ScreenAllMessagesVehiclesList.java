/*
 * Shows the vehicles from Messages as a selectable list under the vehicle messages tab; back leads
 * to ScreenAllMessages.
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

public class ScreenAllMessagesVehiclesList extends ScreenApplication {


	@Override
	public void onShowing() {
		super.onShowing();

		setTitle(ApplicationMD.getApplication().getString(R.string.title_vehicle_messages));
		showAllMessagesTabs();
		tabAllMessagesVehicles.activate();
		
		showList();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Screen.showScreen(ScreenAllMessages.class);
	}
	
	private void showList() {
		
		// Taken from Messages each time the screen is shown, so the list matches the store at that
		// point.
		ArrayList<ListItem> listItems = Messages.getVehiclesAsArrayList();
		
		List list = new List();
		// The List is set as the whole content before its ListView gets the adapter.
		ActivityMD.setContent(list);

		ArrayAdapterEntity arrayAdapterEntity = new ArrayAdapterEntity(
				ActivityMD.getActivity(), R.layout.item_message_selector, listItems);
		
		list.getListView().setAdapter(arrayAdapterEntity);
		
		ApplicationMD.trackScreen("ALL MESSAGES - VEHICLES LIST");
	}
	
	/**
	 * Empty, so a refresh does nothing on this screen; the list is rebuilt only on showing.
	 */
	@Override
	public void onRefresh() {

	}


}
