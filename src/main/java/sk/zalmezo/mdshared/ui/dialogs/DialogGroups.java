/*
 * Lets the user pick, create, rename and delete vehicle groups in one dialog that switches between
 * two modes held in showGroup. In list mode it shows a "new group" row, an "All vehicles" row
 * tagged 0, and one row per group, with the selected id highlighted; picking a row saves the
 * selection and closes the dialog. In edit mode it shows a name field for Group.getSelectedGroup()
 * and every vehicle as a toggle that edits the group's carIds. Each mode change calls showGroups
 * again, which replaces the whole content view, and group changes are persisted through
 * ApplicationMD.settingsGroups.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Group;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorEditGroup;
import sk.zalmezo.mdshared.requester.ConnectorNewGroup;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicles;

public class DialogGroups extends Dialog {

  /**
   * False builds the group list and true builds the editor for the selected group. The save button
   * and onBackPressed set it back to false.
   */
  private boolean showGroup = false;
  /**
   * The "All vehicles" row from the latest list build, kept so selectGroup can recolor it without
   * rebuilding.
   */
  private View allVehicles = null;

  @Override
  public void onShowing() {
    super.onShowing();

    showGroups();
  }

  private void showGroups()
  {
    // Setting the layout again discards rows from any earlier build, so showGroups can be called
    // repeatedly to switch modes or redraw.
    dialog.setContentView(R.layout.dialog_groups);

    final LinearLayout container = (LinearLayout)dialog.findViewById(R.id.groups_container);
    final LinearLayout content = (LinearLayout)dialog.findViewById(R.id.groups_content);
    if (!showGroup) {

      RelativeLayout item = (RelativeLayout) dialog.getLayoutInflater().inflate(R.layout.item_group_new, container, false);
      {
      }
      container.addView(item, 0);
      {
        TextView name = (TextView) item.findViewById(R.id.name);
        name.setText(ActivityMD.getActivity().getString(R.string.new_group));

        item.findViewById(R.id.add_group).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            newGroup(v);
          }
        });
      }

      item = (RelativeLayout) dialog.getLayoutInflater().inflate(R.layout.item_group, content, false);
      {
      }

      content.addView(item);
      {
        // Tag 0 stands for all vehicles; selectGroup casts the tag to int and stores it as the
        // selected group id.
        item.setTag(0);
        TextView name = (TextView) item.findViewById(R.id.name);
        name.setText(ActivityMD.getActivity().getString(R.string.all_vehicles));
        item.findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
        item.findViewById(R.id.removeButton).setVisibility(View.INVISIBLE);

        if (Group.getSelectedGroupId() == 0)
          item.setBackgroundResource(R.drawable.shape_border_selected_blue);
        else
          item.setBackgroundResource(R.drawable.shape_border);

        item.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectGroup(v);
          }
        });
      }

      allVehicles = item;

      // Each group row is tagged with the group id and stored in group.view, so selectGroup can
      // recolor it later.
      for (final Group group : Group.getGroups()) {
        item = (RelativeLayout) dialog.getLayoutInflater().inflate(R.layout.item_group, content, false);
        {
        }

        content.addView(item);
        {
          TextView name = (TextView) item.findViewById(R.id.name);
          name.setText(group.name.getValue());

          item.setTag(group.id.getValue());
          item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Logger.log("clicked " + v.getTag());
              selectGroup(v);
            }
          });

          item.findViewById(R.id.removeButton).setTag(group.id.getValue());
          item.findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Removal changes the local list, clears the selection, saves the group settings and
              // then redraws the list.
              Group.getGroups().remove(group);
              Group.setSelectedGroup(null);
              ApplicationMD.settingsGroups.save();
              showGroups();
            }
          });

          item.findViewById(R.id.editButton).setTag(group.id.getValue());
          item.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The edit button's tag is the group id. Storing it as the selection lets the editor
              // read that group through Group.getSelectedGroup().
              Group.setSelectedGroupId((int) v.getTag());
              ApplicationMD.settingsGroups.save();
              showGroup = true;
              showGroups();
            }
          });

          // Only the row whose id equals the stored selected id is drawn blue; all other rows get
          // the plain border.
          if (group.id.getValue() == Group.getSelectedGroupId()) {
            item.setBackgroundResource(R.drawable.shape_border_selected_blue);
          } else {
            item.setBackgroundResource(R.drawable.shape_border);
          }

          group.view = item;
        }
      }

    } else
    {

      RelativeLayout item = (RelativeLayout)dialog.getLayoutInflater().inflate(R.layout.item_group_name, container, false);
      {}

      item.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The typed name is copied into the group first. If it is empty, a toast asks for a name
          // and the handler returns before saving or sending anything.
          Group.getSelectedGroup().name.setValue(((EditText)dialog.findViewById(R.id.name)).getText().toString());
          if ( Group.getSelectedGroup().name.getValue().equals("") ) {
            Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.enter_group_name), Toast.LENGTH_LONG).show();
            return;
          }

          ApplicationMD.settingsGroups.save();

          Group group = Group.getSelectedGroup();
          // Id -1 is sent through ConnectorNewGroup and any other id through ConnectorEditGroup,
          // after the local save.
          if (group.id.getValue() == -1)
            new ConnectorNewGroup(group).start();
          else
            new ConnectorEditGroup(group).start();

          ActivityMD.getActivity().hideKeyboard();
          showGroup = false;
          showGroups();
        }
      });
      container.addView(item,0);
      {

        EditText name = item.findViewById(R.id.name);
        Group group = Group.getSelectedGroup();
        // With no selected group the name field stays empty.
        if (group != null)
          name.setText(Group.getSelectedGroup().name.getValue());
      }

      // Every known vehicle gets a row; its tag is its id string, which the toggle below writes
      // into carIds.
      for (Map.Entry<String, Vehicle> entry : Vehicle.getVehicles().entrySet()){

        final Vehicle vehicle = entry.getValue();

        LinearLayout vehicleItem = (LinearLayout)dialog.getLayoutInflater().inflate(R.layout.item_group_vehicle, content, false);
        {}


        content.addView(vehicleItem);
        {
          TextView name = (TextView) vehicleItem.findViewById(R.id.ecv);
          name.setText(vehicle.ecv.getValue());
          TextView description = (TextView) vehicleItem.findViewById(R.id.description);
          description.setText(vehicle.description.getValue());

          vehicleItem.setTag(vehicle.id.getValue());
          if (Group.isSelectedVehicle(vehicle.id.getValue() ))
            vehicleItem.setBackgroundResource(R.drawable.shape_border_selected_blue);
          else
            vehicleItem.setBackgroundResource(R.drawable.shape_border);

          // carIds holds the vehicle ids of the group, each followed by a comma
          vehicleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The id is matched bounded by commas, so id 1 matches neither inside 11 nor 21.
              if ( ("," + Group.getSelectedGroup().carIds.getValue()).contains("," + (String)v.getTag()+",") ) {
                // Removal example: carIds "4,12," with id 4 becomes ",4,12,", then the replace
                // gives ",12,", then substring(1) gives "12,".
                Group.getSelectedGroup().carIds.setValue(("," + Group.getSelectedGroup().carIds.getValue()).replace("," + (String) v.getTag() + ",",",").substring(1));
                v.setBackgroundResource(R.drawable.shape_border);
              }
              else {
                // Adding appends the id and a comma, e.g. "12," plus 7 gives "12,7,". The change
                // stays in memory until the save button saves it.
                Group.getSelectedGroup().carIds.setValue(Group.getSelectedGroup().carIds.getValue() +  (String)v.getTag() + ",");
                v.setBackgroundResource(R.drawable.shape_border_selected_blue);

              }
            }
          });
        }
      }
    }
  }



  @Override
  public void onBackPressed() {
    // Back in edit mode reloads the group settings and returns to the list instead of closing the
    // dialog.
    ActivityMD.getActivity().hideKeyboard();
    if (showGroup) {
      ApplicationMD.settingsGroups.load();

      showGroup = false;
      showGroups();
    }
    else {
      super.onBackPressed();
      // After closing, the vehicles screen is redrawn if it is current, so it reflects the chosen
      // group.
      if ( Screen.isCurrentScreen(ScreenVehicles.class) )
        ((ScreenVehicles)Screen.getCurrentScreen()).draw();
    }
  }

  /**
   * Turns vehicle filtering on and opens the editor for a fresh Group set as the current
   * selection.
   */
  public void newGroup(View v)
  {
    SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
    settingsApplication.vehiclesFiltered.setValue(true);
    settingsApplication.save();

    Group group = new Group();
    showGroup = true;
    Group.setSelectedGroup(group);
    showGroups();
  }

  public void selectGroup(View v)
  {
    // The row tag is an int: 0 for all vehicles, otherwise the group id.
    int id = (int)v.getTag();

    SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
    settingsApplication.vehiclesFiltered.setValue(true);
    settingsApplication.save();

    Group.setSelectedGroupId(id);
    // The group found for the new id is passed back to setSelectedGroup, so the id and the group
    // selection agree.
    Group.setSelectedGroup(Group.getSelectedGroup());
    ApplicationMD.settingsGroups.save();

    // Every row is grayed first, and then only the row matching the new id turns blue.
    allVehicles.setBackgroundResource(R.drawable.shape_border_selected_gray);
    for (final Group group : Group.getGroups()) {
      group.view.setBackgroundResource(R.drawable.shape_border_selected_gray);
    }

    if (Group.getSelectedGroupId() == 0)
      allVehicles.setBackgroundResource(R.drawable.shape_border_selected_blue);

    for (final Group group : Group.getGroups()) {
      if ( group.id.getValue() == Group.getSelectedGroupId() )
        group.view.setBackgroundResource(R.drawable.shape_border_selected_blue);
    }


    // selectGroup is reached only from list-mode rows, where showGroup is false, so this closes
    // the dialog and redraws the vehicles screen.
    onBackPressed();
  }
}
