/*
 * Shows expense rows in a pinned-section list. Each ListItem is cast to Expense so that it can
 * render itself. Only the view and pinning methods are overridden, so the ArrayAdapter defaults of
 * one view type, type 0, apply.
 */
package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.components.PinnedSectionListView;
import sk.zalmezo.mdshared.items.Expense;

public class ArrayAdapterExpense extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter{
    private Context context;

    public ArrayAdapterExpense(Context context, int resource, ArrayList<ListItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every element is an Expense; any other ListItem in the list throws
        // ClassCastException here.
        Expense expense = (Expense)getItem(position);
        return expense.getView(this.context, convertView, parent);
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // No row is ever pinned.
        return false;
    }

}
