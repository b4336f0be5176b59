/*
 * Adapts a list of ListItem objects for a pinned-section list. Rows render themselves and report
 * their view type from a set of three. Only the value 0 is treated as pinned.
 */
package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.components.PinnedSectionListView;

public class ArrayAdapterMessage extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;

    public ArrayAdapterMessage(Context context, int resource, ArrayList<ListItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item creates or reuses its row from convertView, using the context stored at
        // construction.
        return getItem(position).getView(this.context, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Whatever the item returns must fall in 0 to 2, the range set by getViewTypeCount; values
        // outside it break ListView recycling.
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // This evaluates to 3 view types.
        return 1 + 1 + 1;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // True only for the argument 0.
        if (position == 0) {
            return true;
        } else {
            return false;
        }
    }


}
