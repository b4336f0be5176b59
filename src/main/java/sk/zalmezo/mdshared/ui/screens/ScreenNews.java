/*
 * Shows the news list, loading it first when none is held yet. onShowing shows a wait message and
 * starts ConnectorNews when New.getNews() is empty, and otherwise draws straight away. onDrawing
 * shows a no-news message, or a List bound through ArrayAdapterNew to New.getNews(). Refresh
 * starts ConnectorNews again, and back returns to ScreenVehicles.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.widget.ListView;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterNew;
import sk.zalmezo.mdshared.items.New;
import sk.zalmezo.mdshared.requester.ConnectorNews;

public class ScreenNews extends ScreenApplication {
    @Override
	public void onShowing()
	{
        super.onShowing();
        setTitle(ApplicationMD.getApplication().getString(R.string.title_news));
        hideBottomTabs();
        if(New.getNews().size() == 0) {
            ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.please_wait_data_loading)));
            (new ConnectorNews()).start();
        } else {
			draw();
		}
	}

    @Override
    public void onRefresh(){
        super.onRefresh();
        (new ConnectorNews()).start();
    }

	@Override
	public void onDrawing(){
        super.onDrawing();
        ApplicationMD.trackScreen("NEWS LIST");
        // Still empty at draw time means there is no news, so a message takes the list's place.
        if(New.getNews().size() == 0) {
            ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.no_news)));
        } else {
            List list = new List();
            ActivityMD.setContent(list);
            ListView listView = list.getListView();
            listView.setDrawingCacheEnabled(false);
            listView.setScrollingCacheEnabled(false);
            listView.setAdapter(new ArrayAdapterNew(ActivityMD.getActivity(), R.layout.item_new, New.getNews()));
        }
	}

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Screen.showScreen(ScreenVehicles.class);
    }
}
