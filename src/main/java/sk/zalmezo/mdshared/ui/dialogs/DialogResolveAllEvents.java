package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorResolveAllEvents;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleEvents;

/**
 * Asks before resolving all events of the selected type, of the current vehicle on its events
 * screen, otherwise of all vehicles.
 */
public class DialogResolveAllEvents extends Dialog
{
	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_confirm);
		((TextView) dialog.findViewById(R.id.message)).setText(ActivityMD.getActivity().getString(R.string.resolve_all_events_question));
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Dialog.hide();
				// An empty id resolves the events of all vehicles.
				String vehicleId = "";
				if (Screen.isCurrentScreen(ScreenVehicleEvents.class) && Vehicle.getCurrentVehicle() != null)
				{
					vehicleId = Vehicle.getCurrentVehicle().id.getValue();
				}
				ActivityMD.startRefreshing();
				new ConnectorResolveAllEvents(vehicleId).start();
			}
		});
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Dialog.hide();
			}
		});
	}
}
