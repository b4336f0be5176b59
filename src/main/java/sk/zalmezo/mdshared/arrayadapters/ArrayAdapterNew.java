/*
 * Shows New items directly, with no cast, in a pinned-section list. Each element builds its own
 * row, and nothing is pinned. View type handling is left to the ArrayAdapter default of a single
 * type.
 */
package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.ui.components.PinnedSectionListView;
import sk.zalmezo.mdshared.items.New;

public class ArrayAdapterNew extends ArrayAdapter<New> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;

    public ArrayAdapterNew(Context context, int resource, ArrayList<New> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rendering is delegated to the New item with the stored context, and convertView is
        // handed over for reuse.
        return getItem(position).getView(this.context, convertView, parent);
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        return false;
    }
}
