/*
 * Shows a dialog that lists event types as selectable rows, with a checkbox for including resolved
 * events. The first row is a made-up "all types" entry with an empty id. It is followed by one row
 * per entry of Events.getEventTypes(), and the row whose id equals the saved settings.eventType
 * gets the blue selected border. Pressing OK saves the checkbox, dismisses the dialog, resets
 * paging on both the current vehicle's event list and the global list, and starts a
 * ConnectorAllEvents request from offset zero.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Map;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.EventType;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAllEvents;

public class DialogEventsType extends Dialog {

  /**
   * showEventsType calls setContentView, which replaces any earlier content, so each showing
   * builds its rows from the current settings.
   */
  @Override
  public void onShowing() {
    super.onShowing();

    showEventsType();
  }

  private void showEventsType()
  {
    final SettingsApplication settings = ApplicationMD.getSettingsApplication();


    dialog.setContentView(R.layout.dialog_events_types);

    CheckBox cb = dialog.findViewById(R.id.resolved_events);
    cb.setChecked(settings.resolvedEvents.getValue());
    dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        SettingsApplication settings = ApplicationMD.getSettingsApplication();
        CheckBox cb  = dialog.findViewById(R.id.resolved_events);
        settings.resolvedEvents.setValue(cb.isChecked());
        settings.save();

        // The dialog is dismissed and the refresh indicator started before the lists are reset and
        // the request is issued.
        dialog.dismiss();
        ActivityMD.startRefreshing();

        Vehicle vehicle = Vehicle.getCurrentVehicle();
        // With no current vehicle the request carries an empty id. Otherwise that vehicle's own
        // event list is also cleared, so both lists restart from the first page.
        String id = "";
        if (vehicle != null)
        {
          id = vehicle.id.getValue();
          vehicle.events.clearEvents();
          vehicle.events.setStart(0);
          vehicle.events.setFinished(false);
        }

        // Start is set to 0 before getStart() is read for the request, so the request always
        // begins at offset 0, with whatever count the container reports.
        Events.allEvents.clearEvents();
        Events.allEvents.setStart(0);
        Events.allEvents.setFinished(false);

        ConnectorAllEvents connectorAllEvents = new ConnectorAllEvents(id, settings.eventType.getValue(), settings.resolvedEvents.getValue(),
                Events.allEvents.getStart(), Events.allEvents.getCount());
        connectorAllEvents.start();
      }
    });


    LinearLayout container = dialog.findViewById(R.id.events_content);
    {
      // The made-up first row has an empty id; it is highlighted only when the saved type is also
      // the empty string.
      EventType eventType = new EventType();
      eventType.id.setValue("");
      eventType.name.setValue(ActivityMD.getActivity().getString(R.string.events_all_event_types));

      View item = eventType.getView(ActivityMD.getActivity(), null, container);
      {
        if (settings.eventType.getValue().equals(""))
          item.setBackgroundResource(R.drawable.shape_border_selected_blue);
      }

      container.addView(item);
    }
    // Rows follow the iteration order of the map from Events.getEventTypes(), and a row is
    // highlighted only on an exact id match.
    for (Map.Entry<String, EventType> entry : Events.getEventTypes().entrySet())
    {
      EventType eventType = entry.getValue();

      View item = eventType.getView(ActivityMD.getActivity(), null, container);
      {
        if (settings.eventType.getValue().equals(eventType.id.getValue()))
          item.setBackgroundResource(R.drawable.shape_border_selected_blue);
      }

      container.addView(item);
    }
  }





  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
