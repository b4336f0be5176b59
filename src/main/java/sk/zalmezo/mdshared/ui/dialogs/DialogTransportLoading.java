/*
 * Edits the real quantity and note of one destination's loading or unloading. The loading flag set
 * at construction chooses which pair of destination fields prefills the amount and note inputs,
 * and it is passed on when saving. Save starts refreshing, starts a ConnectorSetTransportLoading
 * with the raw input text, then dismisses the dialog; cancel only dismisses it.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.DestinationMV;
import sk.zalmezo.mdshared.requester.ConnectorSetTransportLoading;

public class DialogTransportLoading extends Dialog {
	private DestinationMV destination;
	/**
	 * true selects the loading fields and false the unloading fields; the same flag goes to the
	 * connector.
	 */
	private boolean loading;

	public DialogTransportLoading(DestinationMV destination, boolean loading) {
		this.destination = destination;
		this.loading = loading;
	}
	
	@Override
	public void onShowing() {
		super.onShowing();
		
		// Set content view
		dialog.setContentView(R.layout.dialog_transport_loading);
		
		// update information
		if(loading) {
			((EditText)dialog.findViewById(R.id.amount)).setText(""+destination.realLoadingQuantity.getValue());			
			((EditText)dialog.findViewById(R.id.note)).setText(destination.loadingNote.getValue());		
		} else {
			((EditText)dialog.findViewById(R.id.amount)).setText(""+destination.realUnloadingQuantity.getValue());
			((EditText)dialog.findViewById(R.id.note)).setText(destination.unloadingNote.getValue());		
		}
		
		// Set button actions
		dialog.findViewById(R.id.button_save).setOnClickListener(
             new View.OnClickListener() {
                 public void onClick(View v) {
                	 ActivityMD.startRefreshing();
                	 // The amount is passed exactly as typed, unparsed, together with the note
                	 // text.
                	 new ConnectorSetTransportLoading(destination, loading, ((EditText)dialog.findViewById(R.id.amount)).getText().toString(), ((EditText)dialog.findViewById(R.id.note)).getText().toString()).start();
                	 DialogTransportLoading.dialog.dismiss();
                 }
		     }
		);
		dialog.findViewById(R.id.button_cancel).setOnClickListener(
             new View.OnClickListener() {
                 public void onClick(View v) {
                	 DialogTransportLoading.dialog.dismiss();
                 }
		     }
		);
	}	
}
