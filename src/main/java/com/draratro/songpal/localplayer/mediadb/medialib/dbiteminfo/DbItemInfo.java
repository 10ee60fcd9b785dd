/*
 * Adds the columns shared by all media items on top of CursorBasedInfo, and a Creator keyed by
 * item id. That Creator turns the subclass's buildQuery result into a cursor for load and for the
 * loader, and widens both to public.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;

public abstract class DbItemInfo extends CursorBasedInfo {

    long id = -1;
    String fullPath;
    String data;
    int size = -1;
    long dateAdded = -1;
    long dateModified = -1;
    String displayName;
    boolean mounted = false;

    /**
     * _id is required: getColumnIndexOrThrow throws IllegalArgumentException when it is missing.
     * Other columns are optional and keep their defaults of -1, null or false.
     */
    @Override
    protected void bindCursor(Cursor c) {
        int index;
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        if ((index = c.getColumnIndex("full_path")) != -1) {
            fullPath = c.getString(index);
        }
        if ((index = c.getColumnIndex("_data")) != -1) {
            data = c.getString(index);
        }
        if ((index = c.getColumnIndex("_size")) != -1) {
            size = c.getInt(index);
        }
        if ((index = c.getColumnIndex("date_added")) != -1) {
            dateAdded = c.getLong(index);
        }
        if ((index = c.getColumnIndex("date_modified")) != -1) {
            dateModified = c.getLong(index);
        }
        if ((index = c.getColumnIndex("display_name")) != -1) {
            displayName = c.getString(index);
        }
        if ((index = c.getColumnIndex("mount_state")) != -1) {
            // Only the value 1 counts as mounted; any other value leaves this false.
            mounted = c.getInt(index) == 1;
        }
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static abstract class Creator<T extends DbItemInfo> extends
            CursorBasedInfo.Creator<T> {

        protected long itemId;
        /**
         * Passed by subclasses into their URI builders; it stays true unless a subclass changes
         * it.
         */
        protected boolean enabled = true;

        protected Creator(long itemId) {
            super();
            this.itemId = itemId;
        }

        protected abstract DbCursorBuilder buildQuery(@NonNull Context context,
                                                      long itemId);

        /**
         * Builds the query for the id given at construction and runs it.
         */
        @Override
        protected Cursor queryCursor(@NonNull Context context) {
            return buildQuery(context, itemId).query(context);
        }

        /**
         * Overrides only to make load public; the behavior is the parent's.
         */
        @Nullable
        @Override
        public T load(@NonNull Context context) {
            return super.load(context);
        }

        @Override
        public Loader<T> createLoader(@NonNull Context context) {
            return super.createLoader(context);
        }
    }
}
