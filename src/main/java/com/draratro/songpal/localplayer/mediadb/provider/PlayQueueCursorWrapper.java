/*
 * Presents a wrapped cursor's rows in the order given by positions: wrapper row i shows underlying
 * row positions.get(i). It also hides the column named provider_private_storage_uuid_column from
 * callers. Row values are read from wherever the wrapped cursor currently sits, so they match the
 * wrapper's row only after a successful move through the wrapper. Closing, observers, extras and
 * requery are passed straight through.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PlayQueueCursorWrapper implements Cursor {
    private Cursor cursor;
    /**
     * Maps each wrapper row to an underlying row index. Its size is the row count, and a repeated
     * index shows the same underlying row more than once.
     */
    private List<Integer> positions;
    /**
     * Wrapper row index: -1 before the first row and getCount() after the last.
     */
    private int position = -1;

    PlayQueueCursorWrapper(final Cursor cursor,
                           final List<Integer> positions) {
        this.cursor = cursor;
        this.positions = positions;
    }

    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
        cursor.copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    @Deprecated
    public void deactivate() {
        cursor.deactivate();
    }

    @Override
    public byte[] getBlob(final int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    /**
     * Counts only the names left once the hidden column is removed.
     */
    @Override
    public int getColumnCount() {
        return getColumnNames().length;
    }

    @Override
    public int getColumnIndex(final String name) {
        // Looking up the hidden column behaves as if it did not exist; every other index is the
        // wrapped cursor's own.
        if ("provider_private_storage_uuid_column".equals(name)) {
            return -1;
        }
        return cursor.getColumnIndex(name);
    }

    @Override
    public int getColumnIndexOrThrow(final String columnName) {
        if ("provider_private_storage_uuid_column".equals(columnName)) {
            throw new IllegalArgumentException();
        }
        return cursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(final int columnIndex) {
        final String ret = cursor.getColumnName(columnIndex);
        // Returns null for the hidden column's index instead of its name.
        if ("provider_private_storage_uuid_column".equals(ret)) {
            return null;
        }
        return ret;
    }

    @Override
    public String[] getColumnNames() {
        final List<String> names = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        names.remove("provider_private_storage_uuid_column");

        return names.toArray(new String[]{});
    }

    /**
     * The size of positions, not the wrapped cursor's count.
     */
    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public double getDouble(final int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    @Override
    public Bundle getExtras() {
        return cursor.getExtras();
    }

    @Override
    public float getFloat(final int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public int getInt(final int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(final int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public Uri getNotificationUri() {
        // Before KitKat the wrapped cursor is not asked; the play queue members URI is returned
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return cursor.getNotificationUri();
        }
        return PlayerMediaStore.Audio.PlayQueue.Members.getUri();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public short getShort(final int columnIndex) {
        return cursor.getShort(columnIndex);
    }

    @Override
    public String getString(final int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public int getType(final int columnIndex) {
        return cursor.getType(columnIndex);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        // An empty cursor reports both before first and after last.
        return getCount() == 0 || position == getCount();
    }

    @Override
    public boolean isBeforeFirst() {
        return getCount() == 0 || position == -1;
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }

    @Override
    public boolean isFirst() {
        return position == 0 && getCount() != 0;
    }

    @Override
    public boolean isLast() {
        return position == getCount() - 1 && getCount() != 0;
    }

    @Override
    public boolean isNull(final int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    /**
     * Relative moves go through moveToPosition, so they get the same clamping and index mapping.
     */
    @Override
    public boolean move(final int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    /**
     * Example: with positions [3, 0, 2], moveToPosition(1) moves the wrapped cursor to row 0. Past
     * the end the position clamps to getCount(), and below zero to -1, both returning false.
     * Asking for the current row returns true without moving the wrapped cursor. If the wrapped
     * move fails, the position falls back to -1.
     */
    @Override
    public boolean moveToPosition(int position) {
        boolean ret = false;
        if (position >= getCount()) {
            this.position = getCount();
        } else if (position < 0) {
            this.position = -1;
        } else if (position == this.position) {
            ret = true;
        } else {
            int pos = positions.get(position);
            ret = cursor.moveToPosition(pos);
            if (ret) {
                this.position = position;
            } else {
                this.position = -1;
            }
        }

        return ret;
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public void registerContentObserver(final ContentObserver observer) {
        cursor.registerContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        cursor.registerDataSetObserver(observer);
    }

    @Override
    @Deprecated
    public boolean requery() {
        return cursor.requery();
    }

    @Override
    public Bundle respond(final Bundle extras) {
        return cursor.respond(extras);
    }

    @Override
    public void setExtras(Bundle extras) {
        // Before Marshmallow the extras are dropped with no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cursor.setExtras(extras);
        }
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        cursor.setNotificationUri(cr, uri);
    }

    @Override
    public void unregisterContentObserver(final ContentObserver observer) {
        cursor.unregisterContentObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        cursor.unregisterDataSetObserver(observer);
    }
}
