/*
 * Holds the paging state of an incrementally loaded list: keyed items kept in insertion order, the
 * next start offset, a fixed page size and a flag for when no more pages remain. Subclasses supply
 * the items as an ArrayList.
 */
package sk.zalmezo.framework.basics;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class Container {

    private int start = 0;
    /**
     * Page size, fixed at 20 with no setter.
     */
    private final int count = 20;
    private boolean finished = false;

    private LinkedHashMap<String, ListItem> listItems = new LinkedHashMap<String, ListItem>();
    private int lastScrollPosition = 0;

    public int getLastScrollPosition() {
        return lastScrollPosition;
    }

    public void setLastScrollPosition(int lastScrollPosition) {
        this.lastScrollPosition = lastScrollPosition;
    }

    public void clearListItems() {
        // Resets everything to a first-page state, so the next load starts at offset 0 and is not
        // blocked by an earlier finished flag.
        listItems.clear();
        lastScrollPosition = 0;
        setStart(0);
        setFinished(false);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public LinkedHashMap<String, ListItem> getListItems() {
        return listItems;
    }

    public void setListItems(LinkedHashMap<String, ListItem> listItems) {
        this.listItems = listItems;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getCount() {
        return count;
    }

    public abstract ArrayList<ListItem> getListItemsAsArrayList();

}
