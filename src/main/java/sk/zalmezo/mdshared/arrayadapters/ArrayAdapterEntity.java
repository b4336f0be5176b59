/*
 * Adapts a list of ListItem objects for a pinned-section list. Each item supplies its own row view
 * and view type, and nothing is pinned. The context given to the constructor is the one every row
 * uses to build its view.
 */
package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.components.PinnedSectionListView;

public class ArrayAdapterEntity extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter  {
    private Context context;

    public ArrayAdapterEntity(Context context, int resource, ArrayList<ListItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is built by the item with the stored context, and convertView is handed on for
        // the item to reuse or ignore.
        return getItem(position).getView(this.context, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // With a view type count of 1, Android accepts only 0 here, so every item must report view
        // type 0.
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
