/*
 * Models one news entry whose row shows its header, date and text, and opens its URL in a viewing
 * app when tapped. A static list holds the entries, and `getNews` returns that live list, not a
 * copy.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;

public class New extends ListItem {

	private static final long serialVersionUID = 1L;

	private static ArrayList<New> news = new ArrayList<>();

	public PropertyText header = new PropertyText("header", "");
	public PropertyText text= new PropertyText("text", "");
	public PropertyText url = new PropertyText("url", "");
	public PropertyText date = new PropertyText("date", "");

	public New() {
	}

	@Override
	public View getView(Context context, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_new, parent, false);
		}
		((TextView) view.findViewById(R.id.header)).setText(this.header.getValue());
		// Expects a hyphen-separated date in year-month-day order, shown as day.month.year
		// ("a-b-c" becomes "c.b.a"); fewer than three parts throw an index error.
		String[] dateArray = this.date.getValue().split("-");
		((TextView) view.findViewById(R.id.date)).setText(dateArray[2] + "." + dateArray[1] + "." + dateArray[0]);
		((TextView) view.findViewById(R.id.text)).setText(this.text.getValue());
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(New.this.url.getValue()));
				ActivityMD.getActivity().startActivity(browserIntent);
			}
		});

		return view;
    }

	public static ArrayList<New> getNews() {
		return news;
	}

	public static void clearNews() {
		news.clear();
	}
}
