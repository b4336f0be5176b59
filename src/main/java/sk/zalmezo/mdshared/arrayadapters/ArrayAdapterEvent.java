/*
 * Adapts a list of ListItem objects for a pinned-section list. Each item builds its own row and
 * supplies its view type. No row is ever pinned, and the constructor's context is used for every
 * row.
 */
package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.components.PinnedSectionListView;

public class ArrayAdapterEvent extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;

    public ArrayAdapterEvent(Context context, int resource, ArrayList<ListItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rendering is delegated to the item, which receives the stored context and may recycle
        // convertView.
        return getItem(position).getView(this.context, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Because getViewTypeCount returns 1, Android requires every item here to return 0.
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        return false;
    }


}
