/*
 * Lists the contents of one filesystem directory as File items, all tagged with the same type
 * constant. The constructor reads the directory at once. A ".." entry is added when the path has a
 * parent and is not the given root. The entries are then sorted by File's natural order. getView
 * places every item's view, in list order, inside a vertical scrollable layout.
 */
package sk.zalmezo.mdshared.containers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import sk.zalmezo.mdshared.items.File;

public class Files {
    /**
     * Type codes passed on to every File this container creates; TYPE_ATTACHMENT is the default.
     */
    public static final int TYPE_ATTACHMENT = 1;
    public static final int TYPE_SOUND_MESSAGES = 2;
    public static final int TYPE_SOUND_ALARMS = 3;
    public static final int TYPE_SOUND_NOTIFICATIONS = 4;
    public static final int TYPE_SOUND_AUTO_ALARMS = 5;

    /**
     * Filled by loadFiles and the addFile methods; sort must be called again after manual
     * additions.
     */
    private ArrayList<File> files = new ArrayList<File>();
    private int type = TYPE_ATTACHMENT;
    private String root;
    private String path;

    /**
     * Fields are set before loadFiles runs, because loadFiles reads path, root and type.
     */
    public Files(Context context, String root, String path, int type) {
        this.root = root;
        this.path = path;
        this.type = type;
        this.loadFiles(context);
    }

    public String getPath() {
        return this.path;
    }

    /**
     * A null path leaves the list empty; a path that cannot be listed leaves at most the ".."
     * entry, unsorted.
     */
    private void loadFiles(Context context) {
        boolean hasParent = false;

        if (this.path == null) {
            return;
        }

        java.io.File file = new java.io.File(this.path);

        // A parent exists when the last slash is not the first character. For example,
        // "/sdcard/Music" has its last slash at index 7, so it has a parent, while "/sdcard" has
        // it at 0, so it has none.
        if (this.path.contains("/") && this.path.lastIndexOf("/") != 0) {
            hasParent = true;
        }

        // Absolute paths are compared so that browsing never goes above root, even when the two
        // paths are spelled differently.
        if (this.root != null) {
            java.io.File rootF = new java.io.File(this.root);
            if (file.getAbsolutePath().equals(rootF.getAbsolutePath())) {
                hasParent = false;
            }
        }

        if (hasParent) {
            // The ".." entry is a folder entry pointing at the parent's absolute path.
            addFile(context, file.getParentFile().getAbsolutePath(), "..", true);
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        java.io.File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            java.io.File f = files[i];
            // Each entry keeps its absolute path, uses its plain name as the title and is flagged
            // as a folder when it is a directory.
            addFile(context, f.getAbsolutePath(), f.getName(), f.isDirectory());
        }

        // Sorting uses File.compareTo, so where ".." ends up depends on that ordering.
        this.sort();
    }

    public ArrayList<File> getFiles() {
        return this.files;
    }

    public Iterator<File> getIterator() {
        return this.files.iterator();
    }

    /**
     * Returns the list size widened to long.
     */
    public long getCount() {
        return this.files.size();
    }

    /**
     * Appends without sorting.
     */
    public void addFile(File file) {
        this.files.add(file);
    }

    public void addFile(Context context, String path, String title, boolean isFolder) {
        // The container's type is given to every created File.
        File file = new File(context, path, title, isFolder, this.type);

        this.files.add(file);
    }

    public void clearFiles() {
        this.files.clear();
    }

    public void sort() {
        Collections.sort(this.files);
    }

    /**
     * Builds a new layout on each call, with the column matching the parent width and the scroll
     * view filling the parent. Rows follow the current list order.
     */
    public View getView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(lparams);
        lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(lparams);
        scrollView.addView(linearLayout);

        Iterator<File> iterator = this.getIterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            // Each File supplies its own row view.
            linearLayout.addView(file.getView());
        }

        return scrollView;
    }
}
