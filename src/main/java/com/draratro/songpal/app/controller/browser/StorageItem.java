/*
 * Tree node for browsable storage, identified by a key, with a title and an optional child list
 * whose presence marks a directory. Equality and hash depend only on the key. A loaded flag is set
 * by markLoaded and cleared by clearChildren or setKey, and needsLoading reads it. Child access is
 * synchronized and returns copies, so callers cannot change the internal list.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageItem<T extends StorageItem<T, K>, K> extends WeakObservable {
    private final static String TAG = StorageItem.class.getSimpleName();
    private K key;
    private final String title;
    private boolean loaded = false;
    private final List<T> children;
    private final StorageItem<T, K> parent;

    public StorageItem(final K key, final String title, final boolean isDirectory, final StorageItem<T, K> parent) {
        this.title = title;
        this.key = key;
        this.parent = parent;
        // Directory-ness is fixed here: files get no list, and addChild on them throws.
        children = isDirectory ? new ArrayList<T>() : null;
    }

    public synchronized void addChild(final T child) {
        if (isDirectory() == false) {
            SpLog.error(TAG, "Add children to file is not supported");
            throw new UnsupportedOperationException("Add children to file is not supported");
        }

        children.add(child);
    }

    public synchronized void clearChildren() {
        if (children != null) {
            children.clear();
            loaded = false;
        }
    }

    public synchronized List<T> getChildren() {
        if (children == null) {
            return new ArrayList<>();
        }
        // Returns a copy, so later adds by a browse task do not show up in a list already handed
        // out.
        return new ArrayList<>(children);
    }

    public synchronized List<T> getChildrenFrom(final int idx) {
        // idx equal to the size yields an empty list; with 3 children, index 3 returns nothing and
        // index 1 returns two items.
        if (idx < 0 || idx > children.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(children.subList(idx, children.size()));
    }

    public K getKey() {
        return key;
    }

    public StorageItem<T, K> getParent() {
        return parent;
    }

    public boolean isDirectory() {
        return children != null;
    }

    public boolean needsLoading() {
        return children != null && !loaded;
    }

    protected void setKey(final K key) {
        // A new key means the old children no longer apply, so the item is marked as needing a
        // load again.
        this.key = key;
        loaded = false;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || o instanceof StorageItem == false) {
            return false;
        }

        final StorageItem<?, ?> that = (StorageItem<?, ?>) o;
        // Items with the same key are equal even when their titles or children differ.
        return this.key.equals(that.key);
    }

    public abstract String getUriString();

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void setChanged() {
        // Re-declared public so that browser code can mark a change before calling
        // notifyObservers.
        super.setChanged();
    }

    void markLoaded() {
        loaded = true;
    }
}
