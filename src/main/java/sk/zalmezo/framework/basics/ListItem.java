/*
 * Subclasses build each row view and may reuse the convertView passed in; the stored view type is
 * 0 until set, so every row shares one type unless told otherwise.
 */
package sk.zalmezo.framework.basics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Item shown as a row of a list; the view type lets adapters tell row layouts apart.
 */
public abstract class ListItem extends Item {

    private static final long serialVersionUID = 1L;

    private int viewType = 0;

    public ListItem() {
    }

    public abstract View getView(Context context, View convertView, ViewGroup parent);

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
