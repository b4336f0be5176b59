/*
 * Renders a plain day header row in a list, showing text in bold. It reuses convertView when one
 * is passed and inflates item_drive_day only otherwise.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.R;

public class TransportMVDay extends ListItem {

	private static final long serialVersionUID = 1L;

	public String text;

	@Override
	public View getView(Context mContext, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_drive_day, parent, false);
		}

		((TextView) convertView.findViewById(R.id.name)).setText(this.text);
		((TextView) convertView.findViewById(R.id.name)).setTypeface(null, Typeface.BOLD);

		return convertView;
	}
}
