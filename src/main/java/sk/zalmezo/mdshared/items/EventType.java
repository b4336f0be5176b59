/*
 * A selectable event-type row: clicking it stores this type's id as the chosen type in the
 * application settings and reloads events for it.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.requester.ConnectorAllEvents;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;

public class EventType extends Entity {

	private static final long serialVersionUID = 1L;
	

	@Override
	public View getView(Context activity, View view, ViewGroup parent) {
		
		if (view == null) view = LayoutInflater.from(activity).inflate(R.layout.item_event_type, parent, false);
		
		((TextView)(view.findViewById(R.id.type))).setText(name.getValue());
		
		// Settings are saved first, then both event caches are emptied and rewound to start 0 and
		// unfinished, so the request fetches the first page under the new type, scoped to the
		// current vehicle's id or "" without one.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsApplication settings = ApplicationMD.getSettingsApplication();
				settings.eventType.setValue(id.getValue());
				settings.save();
				
				((ScreenApplication)Screen.getCurrentScreen()).alreadyShown = false;
				
				// Refresh state is set before the request starts.
				ActivityMD.startRefreshing();
				
				Vehicle vehicle = Vehicle.getCurrentVehicle();
				String vehicleId = "";
				if (vehicle != null) {
					vehicleId = vehicle.id.getValue();
					vehicle.events.clearEvents();
					vehicle.events.setStart(0);
					vehicle.events.setFinished(false);
				}
				
				Events.allEvents.clearEvents();
				Events.allEvents.setStart(0);
				Events.allEvents.setFinished(false);

				new ConnectorAllEvents(vehicleId, 
									   EventType.this.id.getValue(), 
									   settings.resolvedEvents.getValue(), 
									   Events.allEvents.getStart(), 
									   Events.allEvents.getCount()).start();
				
				// Closes the dialog without waiting for the request.
				Dialog.hide();
			}
		});
		
		this.view = view;
		return view;
	}
	
	
}
