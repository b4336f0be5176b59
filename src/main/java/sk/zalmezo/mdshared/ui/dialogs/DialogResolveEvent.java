/*
 * Shows a dialog for resolving one event: a spinner lists the event's resolutions, preselected
 * with the one last chosen, and a note field takes free text. On OK the chosen alias is saved as
 * the new last resolution, the dialog closes, a please-wait message replaces the screen content
 * and a ConnectorResolveEvent is started. Cancel only closes the dialog.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Event;
import sk.zalmezo.mdshared.requester.ConnectorResolveEvent;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;

public class DialogResolveEvent extends Dialog {
    /**
     * The event whose eventResolutions fill the spinner; the same object is handed to the
     * connector.
     */
    private Event event;

    public DialogResolveEvent(Event event) {
        this.event = event;
    }

    @Override
    public void onShowing() {
        super.onShowing();

        // The layout must be set before the findViewById calls below, or they find no views.
        Dialog.dialog.setContentView(R.layout.dialog_resolve_event);

        SettingsApplication settings = ApplicationMD.getSettingsApplication();

        final Spinner resolveOptions = (Spinner) Dialog.dialog.findViewById(R.id.resolve_options);
        ArrayList<ScreenApplication.PickerItem> options = ScreenApplication.getSpinnerOptions(event.eventResolutions, false);
        ScreenApplication.setSpinnerOptions(resolveOptions, options);
        // Preselects using the last saved resolution id, which OK stores as the chosen item's
        // alias.
        ScreenApplication.setSpinnerValue(resolveOptions, settings.lastEventResolutionId.getValue(), options);

        Dialog.dialog.findViewById(R.id.button_ok).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        final Spinner resolveOptions = (Spinner) Dialog.dialog.findViewById(R.id.resolve_options);
                        // getSelectedItem is null when the spinner is empty, so nothing is saved
                        // or sent then.
                        if (resolveOptions.getSelectedItem() == null) {
                            return;
                        }
                        // The alias is both saved and sent; the item's name goes to the connector
                        // as the title.
                        String dssEventResolution = ((ScreenApplication.PickerItem) resolveOptions.getSelectedItem()).getAlias();
                        String title = ((ScreenApplication.PickerItem) resolveOptions.getSelectedItem()).getName();
                        String note = ((TextView)Dialog.dialog.findViewById(R.id.resolve_note)).getText().toString();

                        /* saving new settings */
                        SettingsApplication settings = ApplicationMD.getSettingsApplication();
                        // Saved before the request starts, so the next dialog preselects this
                        // choice whatever the request's outcome.
                        settings.lastEventResolutionId.setValue(dssEventResolution);
                        settings.save();

                        /* closing dialog */
                        Dialog.hide();

                        ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));

                        // Started only after the dialog is hidden and the wait message is shown.
                        new ConnectorResolveEvent(event, dssEventResolution, title, note).start();
                    }
                }
        );

        Dialog.dialog.findViewById(R.id.button_cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Dialog.hide();
                    }
                }
        );
    }
}
