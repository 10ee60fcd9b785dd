/*
 * Static helpers that assemble SQL text for the media database and run small single-column lookups
 * on a SQLiteDatabase. The string builders (select statement, storage filter, column aliases)
 * return fragments that callers combine into one statement. Each query helper opens a cursor,
 * reads the first row or every row of the requested column, and closes the cursor in a finally
 * block. Most helpers log a failure while reading and return a default, null, a partial list or
 * false instead of throwing. recreateTable rebuilds a table under a new schema by copying its rows
 * through a renamed temporary table.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

class QueryUtil {

    /**
     * Builds "SELECT cols FROM src [LEFT OUTER JOIN t ON c]... [WHERE sel] [GROUP BY g]".
     * leftOuterJoins is read as alternating table and ON-condition pairs.
     */
    static String buildSelectQuery(String tableName, String alias, String[] columns,
                                   String selection, String groupBy, String... leftOuterJoins) {
        String strColumns = (columns != null) ? TextUtils.join(",", columns) : null;
        // The parentheses let tableName be a whole subquery that the alias then names.
        String fromStatement = !TextUtils.isEmpty(alias) ?
                "(" + tableName + ") AS " + alias :
                tableName;

        StringBuilder query = new StringBuilder("SELECT " + strColumns + " FROM " + fromStatement);

        // Integer division drops an unpaired trailing element: joins {"t1","c1","t2"} have length
        // 3, so 3/2 = 1 pass appends only "t1 ON c1".
        for (int index = 0; index < (leftOuterJoins.length / 2); index++) {
            String table = leftOuterJoins[index * 2];
            String condition = leftOuterJoins[index * 2 + 1];
            query.append(" LEFT OUTER JOIN ")
                    .append(table)
                    .append(" ON ")
                    .append(condition);
        }

        // WHERE is added only for a non-empty selection, while GROUP BY is added for any non-null
        // groupBy.
        if (!TextUtils.isEmpty(selection)) {
            query.append(" WHERE ").append(selection);
        }

        if (groupBy != null) {
            query.append(" GROUP BY ").append(groupBy);
        }

        return query.toString();
    }

    static String getNotVideoSelection() {
        return "is_video == 0";
    }

    /**
     * Produces "(col IN ('u1','u2') OR col IS NULL)", so rows with no storage uuid always pass.
     * With alias "t" the column becomes "t.storage_uuid". The outer parentheses keep the OR from
     * mixing with surrounding AND terms.
     */
    static String storageUuidFilter(StorageInfo storageInfo, String tableAlias) {
        String columnNameStorageUuid = "storage_uuid";
        if (tableAlias != null) {
            columnNameStorageUuid = tableAlias + "." + columnNameStorageUuid;
        }

        List<String> escapedUuids = new ArrayList<>();
        // Each uuid is wrapped in single quotes and placed directly in the SQL text rather than
        // passed as a selection argument.
        for (String uuid : storageInfo.getMountedUuids()) {
            escapedUuids.add("'" + uuid + "'");
        }
        return "(" + columnNameStorageUuid + " IN (" + TextUtils.join(",", escapedUuids) + ")"
                + " OR " + columnNameStorageUuid + " IS NULL" + ")";
    }

    /**
     * Delegates with a null table name, yielding "col AS alias".
     */
    static String columnAlias(String columnName, String alias) {
        return qualifiedColumnAlias(null, columnName, alias);
    }

    static String qualifiedColumnAlias(String tableName, String columnName, String alias) {
        // A null or empty table name gives an unqualified column; otherwise the result is
        // "table.col AS alias".
        if (TextUtils.isEmpty(tableName)) {
            return columnName + " AS " + alias;
        } else {
            return tableName + "." + columnName + " AS " + alias;
        }
    }

    /**
     * Reads the first column of the first row. defaultValue is returned when the cursor is null,
     * there are no rows, the value is NULL, or reading throws. The early return still passes
     * through finally, so the cursor is closed.
     */
    static int queryIntValue(SQLiteDatabase db, String tableName, String columnName,
                             String selection, String[] selectionArgs, int defaultValue) {
        Cursor cursor = db.query(tableName, new String[]{columnName}, selection, selectionArgs,
                null, null, null);

        if (cursor != null) {
            try {
                boolean moved = cursor.moveToFirst();
                if (moved && !cursor.isNull(0)) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                SpLog.warn("QueryUtil", "getIntValue failed");
            } finally {
                cursor.close();
            }
        }

        return defaultValue;
    }

    /**
     * Wraps queryLongValue and substitutes defaultValue for its null result.
     */
    static long queryLongValueOrDefault(SQLiteDatabase db, String tableName, String columnName,
                                        String selection, String[] selectionArgs, long defaultValue) {
        Long value = queryLongValue(db, tableName, columnName, selection, selectionArgs);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Same lookup as queryIntValue, but it returns null instead of a default, so callers can tell
     * a missing value from a stored one.
     */
    static Long queryLongValue(SQLiteDatabase db, String tableName, String columnName,
                               String selection, String[] selectionArgs) {
        Cursor cursor = db.query(tableName, new String[]{columnName}, selection, selectionArgs,
                null, null, null);

        if (cursor != null) {
            try {
                boolean moved = cursor.moveToFirst();
                if (moved && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                SpLog.warn("QueryUtil", "getLongValue failed");
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Collects the column from every row in orderBy order. If reading fails partway, the values
     * gathered so far are still returned.
     */
    static List<Long> queryLongValueList(SQLiteDatabase db, String tableName, String columnName,
                                         String selection, String[] selectionArgs, String orderBy) {
        List<Long> items = new ArrayList<>();
        Cursor cursor = db.query(tableName, new String[]{columnName}, selection, selectionArgs,
                null, null, orderBy);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(cursor.getLong(0));
                }
            } catch (Exception e) {
                SpLog.warn("QueryUtil", "getLongValueList failed");
            } finally {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Selects MAX(column), grouped by groupBy, and returns only the first result row. It returns 0
     * for a null cursor or no rows. It has no catch, so read errors propagate, although finally
     * still closes the cursor.
     */
    static int queryMaxValue(SQLiteDatabase db, String tableName, String columnName, String groupBy) {
        Cursor cursor = db.query(tableName, new String[]{"MAX(" + columnName + ")"},
                null, null, groupBy, null, null);

        if (cursor == null) {
            return 0;
        }

        try {
            boolean moved = cursor.moveToFirst();
            if (!moved) {
                return 0;
            }

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The null projection selects all columns. moveToFirst is true exactly when at least one row
     * matches.
     */
    static boolean rowExists(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                return cursor.moveToFirst();
            } catch (Exception e) {
                SpLog.warn("QueryUtil", "rowExists failed");
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The order matters. Renaming first frees the name (for example "songs" becomes "_songs_old").
     * createSchema must then recreate tableName. SELECT * copies rows by position, so the new
     * table needs the same column count and order as the old one. Only after the copy is the
     * temporary table dropped.
     */
    static void recreateTable(SQLiteDatabase db, String tableName, String createSchema) {
        final String tempTableName = "_" + tableName + "_old";
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
        db.execSQL(createSchema);
        db.execSQL("INSERT INTO " + tableName + " SELECT * FROM " + tempTableName);
        db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
    }
}
