/*
 * Lets the user edit one destination's CMR number. The field starts with the destination's current
 * value. Save starts a ConnectorSetTransportCmr with the typed text and closes the dialog; Cancel
 * only closes it.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.DestinationMV;
import sk.zalmezo.mdshared.requester.ConnectorSetTransportCmr;

/**
 * Dialog for entering the CMR number of one destination.
 */
public class DialogTransportCmr extends Dialog
{
	/**
	 * Set once by the constructor. The dialog reads its cmr to fill the field and passes the same
	 * object on to the connector.
	 */
	private DestinationMV destination;

	public DialogTransportCmr(DestinationMV destination)
	{
		this.destination = destination;
	}

	@Override
	public void onShowing()
	{
		super.onShowing();
		dialog.setContentView(R.layout.dialog_transport_cmr);
		((EditText) dialog.findViewById(R.id.cmr)).setText(destination.cmr.getValue());
		dialog.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The destination's cmr is set by the connector once the server accepts it.
				ActivityMD.startRefreshing();
				new ConnectorSetTransportCmr(destination, ((EditText) dialog.findViewById(R.id.cmr)).getText().toString()).start();
				// Dismissing does not wait for the request. The typed text has already been read
				// into the connector, so closing here loses nothing.
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
	}
}
