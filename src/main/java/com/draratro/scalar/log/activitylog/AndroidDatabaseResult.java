/*
 * Adapts an Android Cursor to the log collector's LogDatabaseResultSet. Dbase.query creates it
 * around its raw query cursor. Each column read looks up the column index by name on the current
 * row, while movement, counting and closing go straight to the cursor.
 */
package com.draratro.scalar.log.activitylog;

import android.database.Cursor;

import com.draratro.scalar.lib.log.logcollector.LogContent;
import com.draratro.scalar.lib.log.logcollector.LogDatabaseResultSet;

public class AndroidDatabaseResult implements LogDatabaseResultSet
{
    private final Cursor mCursor;

    AndroidDatabaseResult(Cursor c) {
        mCursor = c;
    }


    @Override
    public int getInt(String columnName) {
        return mCursor.getInt(mCursor.getColumnIndex(columnName));
    }


    @Override
    public boolean isAfterLast() {
        return mCursor.isAfterLast();
    }


    @Override
    public long getLong(String columnName) {
        return mCursor.getLong(mCursor.getColumnIndex(columnName));
    }


    @Override
    public boolean moveToFirst() {
        return mCursor.moveToFirst();
    }


    @Override
    public String getString(String columnName) {
        return mCursor.getString(mCursor.getColumnIndex(columnName));
    }


    /**
     * Same effect as moveToFirst; both interface methods place the cursor on its first row.
     */
    @Override
    public boolean moveToFirstRow() {
        return mCursor.moveToFirst();
    }


    @Override
    public boolean moveToNext() {
        return mCursor.moveToNext();
    }


    @Override
    public LogContent getContent() {
        // Every column is read as a string and stored under its own name, so the LogContent holds
        // one field per column of the current row, in cursor column order.
        String[] columns = mCursor.getColumnNames();
        LogContent content = new LogContent();
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            content.addField(column, mCursor.getString(mCursor.getColumnIndex(column)));
        }

        return content;
    }


    @Override
    public int getRowCount() {
        // Counts every row of the result, whatever the current position.
        return mCursor.getCount();
    }


    @Override
    public void close() {
        mCursor.close();
    }

}
