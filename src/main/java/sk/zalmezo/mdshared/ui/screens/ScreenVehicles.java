/*
 * Shows the vehicle list screen, switching between a cached and a freshly requested vehicle set,
 * and draws either a scrollable list or an empty-state view. onShowing resets the selected and
 * zoomed vehicle, then draws at once if cached data is fresh; otherwise it starts a
 * ConnectorVehicles request, as onRefresh always does. onDrawing builds the content from
 * Vehicle.getVehiclesAsArrayList() and, in driver mode, rebuilds the bottom bar. The static scroll
 * position is shared by every instance, and back presses use a two-press exit.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.framework.ui.components.Text;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterVehicle;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAccessibleVehicles;
import sk.zalmezo.mdshared.requester.ConnectorVehicles;
import sk.zalmezo.mdshared.ui.dialogs.DialogInfoCallingDriver;

public class ScreenVehicles extends ScreenApplication {

	/**
	 * Static, so the list reopens at the same row even when a new screen instance is created; only
	 * clearLastScrollPosition resets it to the top.
	 */
	private static int lastScrollPosition = 0;
	/**
	 * True for two seconds after a first back press; a second press inside that window finishes
	 * the activity.
	 */
	private boolean backPressedOnce = false;
	/**
	 * Set only when the non-empty branch of onDrawing builds a list, so refreshList does nothing
	 * until then.
	 */
	private List list;

	public void onShowing() {
		super.onShowing();		
	
		setTitle(ApplicationMD.getApplication().getString(ApplicationMD.isModeDispatcher() ? R.string.title_vehicles
				: R.string.title_vehicle));
		tabVehicles.activate();
		hideBottomTabs();
		Vehicle.setSelectedVehicle(null);
		Vehicle.setZoomedVehicle(null);
		
		if (ApplicationMD.getSettingsApplication().showPhoneInfo.getValue() && ApplicationMD.isModeDispatcher())
			Dialog.showDialog(DialogInfoCallingDriver.class);
		
		// Cached vehicle data is reused for up to five minutes
		if (Vehicle.getVehicles().size() != 0 && Vehicle.dataTime + 1000 * 60 * 5 >= System.currentTimeMillis()) {
			draw();
		} else {
			new ConnectorVehicles(false, 1).start();
		}
	}

	public void onRefresh() {
		super.onRefresh();
		new ConnectorVehicles(false, 1).start();
	}

	public void onDrawing() {
		super.onDrawing();

		ApplicationMD.trackScreen("VEHICLE LIST");
		
		if (tabAllMessages != null)
			tabAllMessages.setCounter(messagesCount);
		if (tabAllEvents != null)
			tabAllEvents.setCounter(eventsCount);
		
		ArrayList<Vehicle> vehicles = Vehicle.getVehiclesAsArrayList();

		// With no vehicles, dispatcher mode shows a plain message, while driver mode shows a
		// not-logged-in text and puts a login link in the bottom bar.
		if (vehicles.size() == 0) {
			if (ApplicationMD.isModeDispatcher()) {
				ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.no_vehicles)));
			} else {
				LinearLayout layout = (LinearLayout) ActivityMD.getContentView();
				layout.removeAllViews();
				new Text(ActivityMD.getActivity().getString(R.string.no_logged_in)).getView(layout);
				LinkHolder lh = new LinkHolder();
				Link link = new Link() {
					public void onClick() {
						ActivityMD.startRefreshing();
						new ConnectorAccessibleVehicles().start();
						ApplicationMD.trackAction("INTERACTION", "LOGIN TO VEHICLE");
					}
				};
				link.setText(ActivityMD.getActivity().getString(R.string.menu_login));
				link.setImageId(R.drawable.ic_login);
				lh.links.add(link);
				((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom)).removeAllViews();
				lh.getView((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom));
			}
		} else {
			ActivityMD.setContent(list = new List());
			ListView listView = list.getListView();
			listView.setDrawingCacheEnabled(false);
			listView.setScrollingCacheEnabled(false);
			ArrayAdapterVehicle adapter = new ArrayAdapterVehicle(ActivityMD.getActivity(),
					R.layout.item_vehicle_portrait, vehicles);
			listView.setAdapter(adapter);
			// Restores the first visible row recorded by the scroll listener below, which updates
			// it on every scroll.
			listView.setSelection(lastScrollPosition);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					lastScrollPosition = firstVisibleItem;
				}
			});

		}
		// In driver mode the soft keyboard is hidden, and with a current vehicle the bottom bar is
		// replaced by its driver menu, so this overrides the login link placed above.
		if (ApplicationMD.isModeDriver()) {
			try {
				InputMethodManager imm = (InputMethodManager) ActivityMD.getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				View v = ActivityMD.getActivity().getCurrentFocus();
				if (v != null) {
					IBinder binder = v.getWindowToken();
					imm.hideSoftInputFromWindow(binder, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Vehicle.getCurrentVehicle() != null) {
				((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom)).removeAllViews();
				Vehicle.getCurrentVehicle().getDriverMenu()
						.getView((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom));
			}
		}

	}

	public static void clearLastScrollPosition() {
		lastScrollPosition = 0;
	}

	public void refreshList() {
		if (list != null)
			list.getListView().invalidateViews();
	}

	public void onBackPressed() {

		super.onBackPressed();

		// The flag is cleared by the delayed runnable after 2000 ms, so only two presses within
		// that time close the activity; a single press just shows the toast.
		if (backPressedOnce) {
			ActivityMD.getActivity().finish();
			return;
		}
		this.backPressedOnce = true;
		Toast.makeText(ActivityMD.getActivity(),
				ActivityMD.getActivity().getResources().getString(R.string.click_again_for_exit), Toast.LENGTH_SHORT)
				.show();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				backPressedOnce = false;
			}
		}, 2000);
	}
}
