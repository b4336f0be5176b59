/*
 * Shows a scrollable menu of ten links, and each link opens a different survey screen. onShowing
 * fills a LinkHolder with anonymous Link subclasses and installs a Scroller as the activity
 * content. It then has the holder build its views into the scroller's content area. Pressing back
 * hands control to the vehicles screen.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.framework.ui.components.Scroller;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicles;

public class ScreenSurveys extends ScreenApplication {

	@Override
	public void onShowing() {
		// The superclass runs first, so the title and content set below are applied after it and
		// are not replaced by it.
		super.onShowing();
		
		setTitle( ApplicationMD.getApplication().getString(R.string.title_surveys) );
		
		Scroller scroller = new Scroller();
		LinkHolder holder = new LinkHolder();
		
		// This minimum width is set on the holder before any link is added and before getView
		// builds the views.
		holder.setMinWidth(200);
		
		// button A 
		Link linkCardIn = new Link() {
			@Override
			public void onClick() {
				// Each click builds a new survey instance. Every visit therefore runs that
				// screen's onShowing on new questions, with no answers carried over from an
				// earlier visit.
				new ScreenSurveyCardIn().show();
			}
		};
		linkCardIn.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_card_in));
		holder.links.add(linkCardIn);
		
		// button B
		Link linkLoading = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyLoad().show();
			}
		};
		linkLoading.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_loading));
		holder.links.add(linkLoading);
			
		// button C
		Link linkUnloading = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyUnload().show();
			}
		};
		linkUnloading.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_unloading));
		holder.links.add(linkUnloading);
		
		// button D
		Link linkFuel = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyFuel().show();
			}
		};
		linkFuel.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_fuel));
		holder.links.add(linkFuel);
		
		// button E
		Link linkRest = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyRest().show();
			}
		};
		linkRest.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_rest));
		holder.links.add(linkRest);
				
		// button F
		Link linkWaiting = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyWaiting().show();
			}
		};
		linkWaiting.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_waiting));
		holder.links.add(linkWaiting);
		
		// button G
		Link linkTrailer = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyTrailer().show();
			}
		};
		linkTrailer.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_trailer));
		holder.links.add(linkTrailer);
		
		// button H
		Link linkExpenses = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyExpenses().show();
			}
		};
		linkExpenses.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_expenses));
		holder.links.add(linkExpenses);
		
		// button I
		Link linkMaintenance = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyMaintenance().show();
			}
		};
		linkMaintenance.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_maintenance));
		holder.links.add(linkMaintenance);
		
		// button J
		Link linkOther = new Link() {
			@Override
			public void onClick() {
				new ScreenSurveyOther().show();
			}
		};
		linkOther.setText(ActivityMD.getActivity().getString(R.string.title_drive_evidence_other));
		holder.links.add(linkOther);

		// The scroller is installed as content first. Then the holder puts its link views into the
		// scroller's content view, which is where the links appear on screen.
		ActivityMD.setContent(scroller);
		holder.getView(scroller.getContentView());
	}
	
	@Override
	public void onBackPressed() {
		// Once the superclass has handled back, the vehicles screen is shown by class. That makes
		// it the destination of back from this menu.
		super.onBackPressed();
		
		Screen.showScreen( ScreenVehicles.class );
	}
}
