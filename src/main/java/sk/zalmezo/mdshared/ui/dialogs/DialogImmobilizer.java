/*
 * Builds a dialog of immobilizer controls in code for the vehicle passed to the constructor. When
 * vehicle.immobilizer is true it adds a title, a row of three buttons (enable, disable, query
 * state) and a header made from ecv and driver; otherwise the scroll view is left empty. Each
 * button hides the dialog and starts the refresh indicator. It then shows a modal progress dialog
 * stored in DialogVehicleOptions.progressDialog, starts a ConnectorSetImmobilizer or
 * ConnectorStateImmobilizer request for the vehicle id, and records a tracking action.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorSetImmobilizer;
import sk.zalmezo.mdshared.requester.ConnectorStateImmobilizer;

public class DialogImmobilizer extends Dialog {

  /**
   * Supplies the id used by the requests, and its immobilizer flag decides whether any controls
   * appear.
   */
  private Vehicle vehicle;

  public DialogImmobilizer(Vehicle vehicle)
  {
    this.vehicle = vehicle;
  }


  @Override
  public void onShowing() {
    super.onShowing();

    ScrollView scrollView = new ScrollView(ActivityMD.getActivity());
    LinearLayout contentLayout = new LinearLayout(ActivityMD.getActivity());
    contentLayout.setOrientation(LinearLayout.VERTICAL);


    // Records whether controls were added, so the header is added only in that case.
    boolean isShown = false;

    if (vehicle.immobilizer.getValue()) {
      isShown = true;

      LinearLayout immobilizerLayout = new LinearLayout(ActivityMD.getActivity());
      immobilizerLayout.setOrientation(LinearLayout.HORIZONTAL);

      TextView immobilizerLabel = new TextView(ActivityMD.getActivity());
      immobilizerLabel.setText(ActivityMD.getActivity().getResources().getText(R.string.immobilizer));
      immobilizerLabel.setTextSize(20);
      // The title spans the full width. Margin values here and below are in pixels, given as left,
      // top, right, bottom.
      LinearLayout.LayoutParams immobilizerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      immobilizerParams.setMargins(20,0,5,20);
      immobilizerLabel.setLayoutParams(immobilizerParams);
      immobilizerLabel.setGravity(Gravity.CENTER_VERTICAL);
      immobilizerLabel.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.black));
      contentLayout.addView(immobilizerLabel);


      LinearLayout enableImmobilizer = new LinearLayout(ActivityMD.getActivity());
      enableImmobilizer.setOrientation(LinearLayout.VERTICAL);
      enableImmobilizer.setPadding(20,20,20,20);
      LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Each of the three buttons gets weight 1 in the horizontal row. Outer margins are 20 and
      // inner ones 5, so neighbouring buttons end up 10 pixels apart.
      linearParams.weight = 1;
      linearParams.setMargins(20,0,5,20);
      enableImmobilizer.setLayoutParams(linearParams);
      enableImmobilizer.setBackgroundResource(R.drawable.shape_button);
      enableImmobilizer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Hiding first takes this dialog away before the progress dialog is shown.
          hide();

          ActivityMD.startRefreshing();

          // true requests enabling; the disable button below passes false.
          ConnectorSetImmobilizer connectorEnableImmobilizer = new ConnectorSetImmobilizer(vehicle.id.getValue(), true);

          // The progress dialog is stored on DialogVehicleOptions, presumably so the request's
          // result handling can close it from there; it is shown before the request starts, so
          // a quick answer finds it.
          DialogVehicleOptions.progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
          connectorEnableImmobilizer.start();

          ApplicationMD.trackAction("INTERACTION", "ENABLING IMMOBILIZER");
        }
      });
      immobilizerLayout.addView(enableImmobilizer);

      TextView enableImmobilizerLabel = new TextView(ActivityMD.getActivity());
      enableImmobilizerLabel.setText(ActivityMD.getActivity().getResources().getText(R.string.enable_immobilizer));
      enableImmobilizerLabel.setTextSize(15);
      enableImmobilizerLabel.setGravity(Gravity.CENTER);
      enableImmobilizerLabel.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
      enableImmobilizer.addView(enableImmobilizerLabel);


      LinearLayout disableImmobilizer = new LinearLayout(ActivityMD.getActivity());
      disableImmobilizer.setOrientation(LinearLayout.VERTICAL);
      disableImmobilizer.setPadding(20,20,20,20);
      linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      linearParams.weight = 1;
      linearParams.setMargins(5,0,5,20);
      disableImmobilizer.setLayoutParams(linearParams);
      disableImmobilizer.setBackgroundResource(R.drawable.shape_button);
      disableImmobilizer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hide();
          ActivityMD.startRefreshing();

          // Same sequence as the enable button, with false to request disabling.
          ConnectorSetImmobilizer connectorDisableImmobilizer = new ConnectorSetImmobilizer(vehicle.id.getValue(), false);

          DialogVehicleOptions.progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
          connectorDisableImmobilizer.start();

          ApplicationMD.trackAction("INTERACTION", "DISABLING IMMOBILIZER");
        }
      });
      immobilizerLayout.addView(disableImmobilizer);

      TextView disableImmobilizerLabel = new TextView(ActivityMD.getActivity());
      disableImmobilizerLabel.setText(ActivityMD.getActivity().getResources().getText(R.string.disable_immobilizer));
      disableImmobilizerLabel.setTextSize(15);
      disableImmobilizerLabel.setGravity(Gravity.CENTER);
      disableImmobilizerLabel.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
      disableImmobilizer.addView(disableImmobilizerLabel);


      LinearLayout stateImmobilizer = new LinearLayout(ActivityMD.getActivity());
      stateImmobilizer.setOrientation(LinearLayout.VERTICAL);
      stateImmobilizer.setPadding(20,20,20,20);
      linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      linearParams.weight = 1;
      linearParams.setMargins(5,0,20,20);
      stateImmobilizer.setLayoutParams(linearParams);
      stateImmobilizer.setBackgroundResource(R.drawable.shape_button);
      stateImmobilizer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hide();
          ActivityMD.startRefreshing();

          // Queries the immobilizer state instead of changing it, reusing the same progress dialog
          // field.
          ConnectorStateImmobilizer connectorStateImmobilizer = new ConnectorStateImmobilizer(vehicle.id.getValue());

          DialogVehicleOptions.progressDialog = ProgressDialog.show(ActivityMD.getActivity(), "", ActivityMD.getActivity().getString(R.string.please_wait_data_loading), true);
          connectorStateImmobilizer.start();

          ApplicationMD.trackAction("INTERACTION", "STATE OF IMMOBILIZER");
        }
      });
      immobilizerLayout.addView(stateImmobilizer);

      TextView stateImmobilizerLabel = new TextView(ActivityMD.getActivity());
      stateImmobilizerLabel.setText(ActivityMD.getActivity().getResources().getText(R.string.state_immobilizer));
      stateImmobilizerLabel.setTextSize(15);
      stateImmobilizerLabel.setGravity(Gravity.CENTER);
      stateImmobilizerLabel.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
      stateImmobilizer.addView(stateImmobilizerLabel);

      contentLayout.addView(immobilizerLayout);

    }


    // The content is set even when no controls were added, which gives an empty scrollable dialog.
    scrollView.addView(contentLayout);

    dialog.setContentView(scrollView);


    if (isShown) {

      TextView ecv = new TextView(ActivityMD.getActivity());
      // The text is ecv alone when driver is empty; otherwise ecv, " - " and the driver, e.g. ecv
      // "A1" and driver "B" give "A1 - B".
      ecv.setText(vehicle.ecv.getValue() + (vehicle.driver.getValue().equals("")?"":" - "+vehicle.driver.getValue()));
      ecv.setTypeface(null, Typeface.BOLD);
      ecv.setTextSize(20);
      ecv.setPadding(20, 20, 20, 20);
      // Index 0 places the header above the title even though it is added last.
      contentLayout.addView(ecv, 0);
    }

  }
}
