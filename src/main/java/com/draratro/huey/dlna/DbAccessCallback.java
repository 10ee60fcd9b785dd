/*
 * Runs SQL against one SQLite database held in mDb: openDatabase must succeed before columnCount,
 * insert or simpleExec, and close releases it so a new open can follow. columnCount, insert and
 * simpleExec return -1 when no database is open, and openDatabase returns -1 when one already is.
 * SQL errors are logged rather than thrown.
 */
package com.draratro.huey.dlna;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

public class DbAccessCallback {

    private final static String TAG = "DbAccessCallback ";
    private final static boolean DEBUG = false;
    private final static int DEFAULT_SQL_CACHE_SIZE_inAndroidFramework = 25;
    private int mToEvictCachedSqlStatements = 0;

    /**
     * null means no database is open; each method checks this first.
     */
    private SQLiteDatabase mDb = null;

    /**
     * Closing twice only logs a warning and still returns 0.
     */
    public int close() {
        if (mDb == null) {
            Log.w(TAG, "Database already closed");
            return 0;
        }

        mDb.close();
        mDb = null;

        return 0;
    }

    /**
     * Returns 1 when the result of sql has a column called name, else 0. Columns are only checked
     * when the query returns at least one row, so an empty result gives 0 even if the column
     * exists.
     */
    public int columnCount(String sql, String name) {
        if (mDb == null) {
            Log.w(TAG, "Database not opened");
            return -1;
        }

        int ret = 0;

        if (sql != null && name != null) {
            // Pad the statement to a varying length so that consecutive queries differ in text.
            if (++mToEvictCachedSqlStatements > DEFAULT_SQL_CACHE_SIZE_inAndroidFramework) {
                mToEvictCachedSqlStatements = 0;
            }
            int originalSqlStatementLength = sql.length();
            String newSize = new String("" + (originalSqlStatementLength + mToEvictCachedSqlStatements));
            String paddedSqlStatementSizeString = new String("%1$-" + newSize + "s");
            String paddedSqlStatement = String.format(paddedSqlStatementSizeString, sql);
            StringBuilder uniquedSql = new StringBuilder(paddedSqlStatement);
            uniquedSql.append(";");

            Cursor c = null;
            try {
                c = mDb.rawQuery(uniquedSql.toString(), null);
            } catch (SQLiteDoneException e) {
                Log.w(TAG, "Exception: " + e.getMessage());
            } catch (SQLException e) {
                Log.w(TAG, "Exception: " + e.getMessage());
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    String n;
                    int i, count;
                    for (i = 0, count = c.getColumnCount(); i < count; i++) {
                        n = c.getColumnName(i);
                        if (n.contentEquals(name)) {
                            ret = 1;
                            break;
                        }
                    }
                }
                c.close();
            }
        }

        return ret;
    }

    public int insert(String sql) {
        int ret = 0;

        if (mDb == null) {
            Log.w(TAG, "Database not opened");
            return -1;
        }

        SQLiteStatement statement = null;

        try {
            statement = mDb.compileStatement(sql);
            statement.executeInsert();
        } catch (SQLException e) {
            Log.w(TAG, "Exception: " + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return ret;
    }

    /**
     * A second open without close is refused; openOrCreateDatabase creates the file when it is
     * missing.
     */
    public int openDatabase(String path) {
        int ret = 0;

        if (mDb != null) {
            Log.w(TAG, "Database already opened");
            return -1;
        }

        try {
            mDb = SQLiteDatabase.openOrCreateDatabase(path, null);
        } catch (SQLException e) {
            Log.w(TAG, "Exception: " + e.getMessage());
            return -1;
        }

        return ret;
    }

    public int simpleExec(String sql) {
        int ret = 0;

        if (mDb == null) {
            Log.w(TAG, "Database not opened");
            return -1;
        }

        try {
            // execSQL runs a single statement that returns no rows.
            mDb.execSQL(sql);
        } catch (SQLException e) {
            Log.w(TAG, "Exception: " + e.getMessage());
            return -1;
        }

        return ret;
    }
}
