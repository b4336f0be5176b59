/*
 * Lists the current vehicle's transports grouped by day on a scroller. Showing the screen draws
 * straight from the static TransportMV.transports without a request, while a refresh asks for the
 * current vehicle's transports by its id. Drawing walks the transports in stored order and inserts
 * a day header whenever the label changes: yesterday, today, tomorrow or a numeric date taken from
 * dateTo. With nothing shown it adds a no-transports notice, and back returns to the vehicles
 * screen.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.view.View;

import java.util.Calendar;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.framework.ui.components.Scroller;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.TransportMV;
import sk.zalmezo.mdshared.items.TransportMVDay;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorTransportsMV;

public class ScreenTransportsMV extends ScreenApplication {
	
	@Override
	public void onShowing() {
		super.onShowing();
		setTitle(ApplicationMD.getApplication().getString(R.string.title_transports));
		draw();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		new ConnectorTransportsMV(Vehicle.getCurrentVehicle().id.getValue()).start();
	}
	
	@Override
	public void onDrawing() {
		super.onDrawing();
		ApplicationMD.trackScreen("TRANSPORTS MV");
		Scroller tabScroll=new Scroller();
		ActivityMD.setContent(tabScroll);
		// Label of the last header added; a header is inserted only when a transport's label
		// differs from it, so consecutive transports on the same day share one header.
		String days="";
		int pocet=0;
		for(TransportMV transport: TransportMV.transports) {
			// A transport whose getView returns null is skipped entirely: it gets no header and is
			// not counted.
			View o=transport.getView(ActivityMD.getActivity(), null, tabScroll.getContentView());
			if(o!=null) {
				pocet+=1;
				Calendar date=Calendar.getInstance();
				date.setTimeInMillis(transport.dateTo.getValue());
				Calendar systemDate=Calendar.getInstance();
				// Yesterday and tomorrow come from add, which rolls over month and year, so on the
				// first of a month yesterday is the last day of the previous month; each is
				// compared on day, month and year.
				Calendar yesterday=Calendar.getInstance();//vcerajsi datum
				yesterday.add(Calendar.DAY_OF_MONTH, -1);
				Calendar tommorow=Calendar.getInstance();//zajtrajsi datum
				tommorow.add(Calendar.DAY_OF_MONTH, 1);
				//pride vcera
				if(yesterday.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH) &&
						yesterday.get(Calendar.MONTH)==date.get(Calendar.MONTH) &&
						yesterday.get(Calendar.YEAR)==date.get(Calendar.YEAR) ) {
					if(!days.equals(ActivityMD.getActivity().getString(R.string.yesterday))) {
						days=ActivityMD.getActivity().getString(R.string.yesterday);
						TransportMVDay group=new TransportMVDay();
						group.text=days;
						View transportDay=group.getView(ActivityMD.getActivity(),null,tabScroll.getContentView());
						tabScroll.getContentView().addView(transportDay);
					}
				}//pride dnes
				else if(systemDate.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH) &&
						systemDate.get(Calendar.MONTH)==date.get(Calendar.MONTH) &&
						systemDate.get(Calendar.YEAR)==date.get(Calendar.YEAR) ) {
					if(!days.equals(ActivityMD.getActivity().getString(R.string.today))) {
						days=ActivityMD.getActivity().getString(R.string.today);
						TransportMVDay group=new TransportMVDay();
						group.text=days;
						View transportDay=group.getView(ActivityMD.getActivity(),null,tabScroll.getContentView());
						tabScroll.getContentView().addView(transportDay);
					}
				}//pride zajtra
				else if(tommorow.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH) &&
						tommorow.get(Calendar.MONTH)==date.get(Calendar.MONTH) &&
						tommorow.get(Calendar.YEAR)==date.get(Calendar.YEAR) ) {
					if(!days.equals(ActivityMD.getActivity().getString(R.string.tomorrow))) {
						days=ActivityMD.getActivity().getString(R.string.tomorrow);
						TransportMVDay group=new TransportMVDay();
						group.text=days;
						View transportDay=group.getView(ActivityMD.getActivity(),null,tabScroll.getContentView());
						tabScroll.getContentView().addView(transportDay);
					}
				}//inak
				else {
					// Calendar months start at 0, hence the +1: day 5 with MONTH 2 yields the
					// label 5.3 followed by the year.
					String newDay=date.get(Calendar.DAY_OF_MONTH)+"."+(date.get(Calendar.MONTH)+1)+"."+date.get(Calendar.YEAR);
					if(!days.equals(newDay)) {
						TransportMVDay group=new TransportMVDay();
						group.text=newDay;
						View transportDay=group.getView(ActivityMD.getActivity(),null,tabScroll.getContentView());
						tabScroll.getContentView().addView(transportDay);
						days=newDay;
					}
				}
				// The transport row goes in after any header it needs.
				tabScroll.getContentView().addView(o);
			}
		}
		// pocet counts only transports that produced a view, so a non-empty list whose views are
		// all null still gets the notice.
		if(pocet==0) {
			Message noTransports=new Message(ActivityMD.getActivity().getString(R.string.no_transports));
			noTransports.getView(tabScroll.getContentView());	
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Screen.showScreen(ScreenVehicles.class);
	}
	
}
