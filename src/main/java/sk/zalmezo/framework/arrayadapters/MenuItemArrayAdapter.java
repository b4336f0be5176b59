/*
 * Feeds a list of MenuItem objects to an Android list widget, letting each item build its own row
 * view instead of the adapter's default text row.
 */
package sk.zalmezo.framework.arrayadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.containers.MenuItem;

public class MenuItemArrayAdapter extends ArrayAdapter<MenuItem> {
    private Context context;

    public MenuItemArrayAdapter(Context context, int textViewResourceId,
                            ArrayList<MenuItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context kept from construction is handed to the item, which inflates or reuses
        // convertView itself.
        return getItem(position).getView(context, convertView, parent);
    }
}
