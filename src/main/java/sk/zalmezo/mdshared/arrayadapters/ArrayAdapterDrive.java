/*
 * Bridges a list of ListItem objects to a pinned-section list. Each row's view and view type come
 * from the item itself, and only the value 0 is reported as pinned. The adapter context given to
 * either constructor is what every row uses to build its view.
 */
package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.components.PinnedSectionListView;

public class ArrayAdapterDrive extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;

    /**
     * Starts with an empty backing list; items are added later through the ArrayAdapter add
     * methods.
     */
    public ArrayAdapterDrive(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public ArrayAdapterDrive(Context context, int resource, ArrayList<ListItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item builds or recycles its own row; convertView is passed through unchanged, so
        // reuse is up to ListItem.getView.
        return getItem(position).getView(this.context, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Android requires this to lie in 0 to getViewTypeCount() - 1, so every item here must
        // return 0, 1 or 2.
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Pinning is true only when the argument equals 0; every other value is unpinned.
        if (position == 0) {
            return true;
        } else {
            return false;
        }
    }

}
