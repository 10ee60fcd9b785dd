/*
 * Implements LogDatabase over an Android SQLite database whose name is given at construction. The
 * database is opened only by beginTransaction, which must run before any other method because they
 * all use the database field. Writes turn each LogContent name/value pair into a ContentValues
 * entry. Queries return AndroidDatabaseResult wrappers around raw cursors. Each SQLException is
 * rethrown as a LogDatabaseException carrying only its message.
 */
package com.draratro.scalar.log.activitylog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.scalar.lib.log.logcollector.LogContent;
import com.draratro.scalar.lib.log.logcollector.LogDatabase;
import com.draratro.scalar.lib.log.logcollector.LogDatabaseException;
import com.draratro.scalar.lib.log.logcollector.LogDatabaseResultSet;
import com.draratro.scalar.lib.log.logcollector.LogSet;

public class Dbase implements LogDatabase {


    private SQLiteDatabase database;
    private final String name;

    /**
     * Holds the cursor of the latest query; each query replaces it.
     */
    private Cursor cursor;

    private final Context context;


    Dbase(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    /**
     * A later set with the same name overwrites an earlier one, since ContentValues keeps one
     * value per key.
     */
    private ContentValues toContentValues(LogContent content) {
        ContentValues values = new ContentValues();
        for (LogSet s : content.getSets()) {
            values.put(s.name, s.value);
        }

        return values;
    }

    @Override
    public int updateContent(String tableName, LogContent content, String where)
            throws LogDatabaseException {
        try {
            ContentValues values = toContentValues(content);
            // The where string is a raw SQL clause with no bound arguments, and a null where
            // updates every row; the return is the number of rows changed.
            return this.database.update(tableName, values, where, null);
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }

    }

    @Override
    public int createTable(String tableName, String columns) throws LogDatabaseException {
        try {
            // Table name and column definitions are put into the SQL unchanged. IF NOT EXISTS
            // leaves an existing table, even one with another schema, untouched, and the result is
            // always 1.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName +
                    " (" + columns + ");";

            this.database.execSQL(sql);
            return 1;
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }
    }

    @Override
    public long insertContent(String tableName, LogContent content) throws LogDatabaseException {
        try {
            ContentValues values = toContentValues(content);

            // Returns the new row ID, or -1 when SQLite reports a failure, because insert does not
            // throw on constraint errors.
            return this.database.insert(tableName, null, values);
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }
    }

    @Override
    public LogDatabaseResultSet query(String sql) throws LogDatabaseException {
        try {
            // Runs the SQL text as given, with no selection arguments.
            cursor = this.database.rawQuery(sql, null);
            return new AndroidDatabaseResult(cursor);
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }
    }

    @Override
    public int beginTransaction() throws LogDatabaseException {
        try {
            // Opens only when there is no handle or the last one was closed, so repeated calls
            // reuse the open database in private mode (0). No SQL transaction is started, and the
            // result is always 1.
            if (this.database == null || !this.database.isOpen()) {
                this.database = context.openOrCreateDatabase(name, 0, null);
            }
            return 1;
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }
    }

    @Override
    public int recreateTable(String tableName, String schema) throws LogDatabaseException {
        try {
            // Dropping first discards all rows and the old schema, so the table is rebuilt with
            // the given schema. A failure in createTable surfaces as its own LogDatabaseException.
            String sql = "DROP TABLE IF EXISTS " + tableName;
            this.database.execSQL(sql);
            createTable(tableName, schema);
            return 1;
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }
    }

    @Override
    public int deleteRows(String tableName, String where) throws LogDatabaseException {
        try {
            // A null where deletes every row; the return is the number of rows removed.
            return this.database.delete(tableName, where, null);
        } catch (SQLException e) {
            throw new LogDatabaseException(e.getMessage());
        }
    }
}
