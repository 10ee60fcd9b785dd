/*
 * Stores log entries as rows in one table per id in a LogDatabase, keyed by the pair of time and
 * timeID, and hands them back oldest first. addLog checks the stored count, evicts the oldest log
 * when the count has reached maxSize, then builds a row whose timeID is one above the highest
 * already stored for that time. readLogs turns query rows back into LogData. totalCount and
 * pendingCount cache the number of all logs and of logs with upload=0, with -1 meaning unknown and
 * refetched on next use. Database steps lock the database object and are wrapped in
 * beginTransaction and endTransaction.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.LogStringUtil;
import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log storage manager that stores log data in a local database.
 * If the database is full when a new log data should be
 * saved, oldest log data would be removed to get enough space for the new
 * data.
 *
 */
public class LogStorageManager {
    private String tableName;
    /**
     * True once createTable has succeeded; ensureTable retries creation while it is false.
     */
    private boolean tableReady;
    private int maxSize;
    private final DatabaseAccessor database;

    /**
     * Cached number of distinct (time, timeID) logs, -1 while unknown; addLog and the delete paths
     * adjust it in place instead of requerying.
     */
    private int totalCount;
    /**
     * Cached count of logs with upload=0, -1 when it must be requeried; deletions and evictions
     * reset it to -1 rather than adjusting it.
     */
    private int pendingCount;

    /**
     * id and maxSize must be positive; a failed table creation here is only logged, and
     * ensureTable retries it on later calls.
     */
    LogStorageManager(int id, DatabaseAccessor database, int maxSize) {
        Validate.checkNotNull(database, "Database cannot be null");
        Validate.checkPositive(id, "cannot be negative or zero");
        Validate.checkPositive(maxSize, "maxSize cannot be negative");

        this.database = database;
        tableName = DATABASE_TABLE_PREFIX + id;

        tableReady = false;
        createTable();

        this.maxSize = maxSize;
        // Both counts start unknown and are filled lazily by addLog, deleteLog, removeLog or
        // getPendingCount.
        totalCount = -1;
        pendingCount = -1;
    }

    /**
     * Rebuilds a LogData from the rows of one log. Returns null unless there is exactly one row,
     * or when the stored key or value cannot be decoded or the value is not a JSON object;
     * readLogs deletes logs for which this returns null.
     */
    private LogData toLogData(List<LogContent> list) {
        if (list.size() != 1) {
            return null;
        }

        LogData.LogType type;
        LogContent content = list.get(0);
        // The logType column holds the first letter of the LogType label as written by
        // buildLogContent, so 'a', 's' or 'e'; any other letter throws.
        char c = content.getValue(DATABASE_KEYS[1]).charAt(0);
        if (c == 'a') {
            type = LogData.LogType.Action;
        } else if (c == 's') {
            type = LogData.LogType.Setting;
        } else if (c == 'e') {
            type = LogData.LogType.Error;
        } else {
            throw new IllegalStateException("Illegal logType: " + c);
        }
        LogData log = new LogData(type);
        // Time and timeID are stored as text by buildLogContent and parsed back here; a
        // non-numeric value throws NumberFormatException.
        log.setTime(Long.parseLong(content.getValue(DATABASE_KEYS[2])));
        log.setTimeId(Integer.parseInt(content.getValue(DATABASE_KEYS[0])));

        LogContent content2 = list.get(0);
        String key = LogStringUtil.decodeKey(content2.getValue(DATABASE_KEYS[3]));
        String value = LogStringUtil.decodeValue(content2.getValue(DATABASE_KEYS[4]));
        if (key == null || value == null) {
            return null;
        }
        try {
            log.setKeyValue(key, new JSONObject(value));
        } catch (JSONException e) {
            ShowDebugLog.logInfo("LOG", "Stored data is NOT a JSONObject");
            return null;
        }

        return log;
    }

    /**
     * Walks the result set, gathering consecutive rows that share time and timeID into one group
     * and converting each group with toLogData. Callers order by time then timeID, so the rows of
     * one log are adjacent. Returns null for an empty set, otherwise a list that may be empty.
     */
    private List<LogData> readLogs(LogDatabaseResultSet results) {
        if (results.isAfterLast()) {
            return null;
        }

        List<LogData> logs = new ArrayList<LogData>();

        long lastTime = 0;
        int lastId = 0;
        List<LogContent> list = null;
        results.moveToFirst();
        while (!results.isAfterLast()) {
            long time = results.getLong(DATABASE_KEYS[2]);
            int id = results.getInt(DATABASE_KEYS[0]);
            // A change in either key closes the previous group, e.g. rows (1000,1) then (1000,2)
            // form two groups.
            if (time != lastTime || id != lastId) {
                if (list != null) {
                    LogData log = toLogData(list);
                    if (log == null) {
                        // Unreadable logs are removed from the table so later reads do not return
                        // them again.
                        deleteLog(lastTime, lastId);
                    } else {
                        logs.add(log);
                    }
                }
                list = new ArrayList<LogContent>();
                lastTime = time;
                lastId = id;
            }

            LogContent c = results.getContent();
            if (list != null) {
                list.add(c);
            }

            results.moveToNext();
        }

        // process the last set
        if (list != null && list.size() != 0) {
            // The loop flushes a group only when the next key appears, so the final group is
            // handled here.
            LogData log = toLogData(list);
            if (log != null) {
                logs.add(log);
            } else {
                deleteLog(lastTime, lastId);
            }
        }

        return logs;
    }

    /**
     * Builds the row for a new log: timeID is one more than the highest timeID already stored for
     * the same time, so logs sharing a timestamp stay distinct, e.g. stored ids 1 and 2 at time
     * 5000 give 3, and none gives 1. The chosen timeID is also written back into the LogData.
     * Returns null for a missing value or when encoding fails.
     */
    private LogContent buildLogContent(LogData log) throws LogDatabaseException {
        if (log == null || log.getValue() == null) {
            return null;
        }
        long time = log.getTime();
        int temp = 0;

        LogContent content;
        synchronized (database) {
            database.beginTransaction();
            LogDatabaseResultSet results = null;
            try {
                // highest timeID stored for this time comes first
                results = database.query("SELECT * FROM "
                        + tableName + " WHERE time=" + time + " ORDER BY "
                        + DATABASE_KEYS[0] + " DESC");
                results.moveToFirstRow();
                if (!results.isAfterLast()) {
                    temp = results.getInt(DATABASE_KEYS[0]);
                }
            } finally {
                if (results != null) {
                    results.close();
                }
                // In finally so the transaction is ended even when the query throws.
                database.endTransaction();
            }
        }

        temp++;
        log.setTimeId(temp);
        content = new LogContent();
        content.addField(DATABASE_KEYS[0], String.valueOf(temp));

        content.addField(DATABASE_KEYS[2], String.valueOf(time));
        content.addField(DATABASE_KEYS[1], String.valueOf(log.logType.label.charAt(0)));

        // The key column always holds the encoded constant "logdata", not the key given to
        // setKeyValue.
        String key = LogStringUtil.encodeKey("logdata");

        if (key == null) {
            return null;
        }

        content.addField(DATABASE_KEYS[3], key);

        String value = LogStringUtil.encodeValue(log.getValue().toString());
        if (value == null) {
            return null;
        }
        content.addField(DATABASE_KEYS[4], value);
        // New rows start with upload=0, the value that getLogsUntil, getLogsLimited and
        // getPendingCount select on.
        content.addField(DATABASE_KEYS[5], String.valueOf(0));
        return content;
    }

    /**
     * Deletes one log like removeLog, but takes no lock and opens no transaction; its caller
     * readLogs already runs inside a locked transaction in getLogsUntil and getLogsLimited.
     */
    private LogCollector.LogResult deleteLog(long time, long timeId) {
        if (time < 0) {
            throw new IllegalArgumentException("Time should NOT be negative");
        }

        LogCollector.LogResult result = LogCollector.LogResult.OK;
        // totalCount is made known first so the decrement below applies to a real count.
        if (totalCount == -1) {
            totalCount = countLogs();
        }
        pendingCount = -1;

        try {
            int row = database.deleteRows(tableName, DATABASE_KEYS[2] + "="
                    + time + " AND " + DATABASE_KEYS[0] + "=" + timeId);
            if (row > 0 && totalCount >= 0) {
                totalCount--;
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
            result = LogCollector.LogResult.OPERATION_FAILED;
        }

        return result;
    }

    /**
     * tableReady is set only after every database call succeeds; on an exception it stays false
     * and the error is only logged.
     */
    private void createTable() {

        try {
            synchronized (database) {
                database.beginTransaction();
                database.createTable(tableName, DATABASE_CREATE_TABLE_SQL);
                database.endTransaction();
                tableReady = true;
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
        }
    }

    /**
     * Gate used by the public methods: retries table creation until it succeeds and returns false
     * while the table is unavailable.
     */
    private boolean ensureTable() {
        if (tableReady) {
            return true;
        }
        createTable();
        return tableReady;
    }

    /**
     * Counts distinct logs, not rows, by grouping on time and timeID; returns -1 when the table is
     * unavailable or the query fails.
     */
    public int countLogs() {

        int result = -1;
        if (!ensureTable()) {
            return result;
        }

        try {
            String sql = "SELECT * FROM " + tableName + " GROUP BY "
                    + DATABASE_KEYS[2] + ", " + DATABASE_KEYS[0];
            synchronized (database) {
                database.beginTransaction();
                LogDatabaseResultSet rs = database.query(sql);
                int rows = rs.getRowCount();
                rs.close();
                database.endTransaction();
                result = rows;
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
        }

        return result;
    }

    /**
     * Counts distinct logs whose time lies in [startTime, endTime], both ends included. Returns 0
     * for a negative start, a non-positive end or an end before the start, and -1 when the table
     * is missing or the query fails.
     */
    public int countLogsBetween(long startTime, long endTime) {
        int result = -1;
        if (!ensureTable()) {
            return result;
        }
        if (startTime < 0 || endTime <= 0 || endTime < startTime) {
            return 0;
        }

        try {
            String sql = "SELECT " + DATABASE_KEYS[2] + " FROM " + tableName + " WHERE " + DATABASE_KEYS[2] + ">="
                    + startTime + " AND " + DATABASE_KEYS[2] + "<="
                    + endTime + " GROUP BY " + DATABASE_KEYS[2] + ", " + DATABASE_KEYS[0];

            synchronized (database) {
                database.beginTransaction();
                LogDatabaseResultSet rs = database.query(sql);
                int rows = rs.getRowCount();
                rs.close();
                database.endTransaction();
                result = rows;
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
        }

        return result;
    }

    /**
     * Stores one log. OK means plain insert; DATABASEFULL means either the oldest log was evicted
     * and the new one still inserted, or no log could be evicted and nothing was stored. UNKNOWN
     * means the row could not be built; OPERATION_FAILED means a missing table, an unknown count
     * or a database error.
     */
    public LogCollector.LogResult addLog(LogData log) {
        Validate.checkNotNull(log, "log should not be null");

        if (!ensureTable()) {
            return LogCollector.LogResult.OPERATION_FAILED;
        }

        if (totalCount == -1) {
            totalCount = countLogs();
            if (totalCount == -1) {
                return LogCollector.LogResult.OPERATION_FAILED;
            }
        }

        if (pendingCount < 0) {
            pendingCount = getPendingCount();
        }

        boolean storageFull = false;

        try {
            // Eviction case: with maxSize 100 and totalCount 100, the earliest log whose upload is
            // at most 1 is deleted before the insert.
            if (totalCount >= maxSize) {
                String sql = "SELECT * from " + tableName
                        + " WHERE " + DATABASE_KEYS[5] + "<=1"
                        + " ORDER BY " + DATABASE_KEYS[2] + ", "
                        + DATABASE_KEYS[0];

                synchronized (database) {
                    database.beginTransaction();
                    LogDatabaseResultSet rs = database.query(sql);
                    // No candidate row means no space can be freed, so the new log is dropped.
                    if (rs.getRowCount() <= 0) {
                        rs.close();
                        database.endTransaction();
                        return LogCollector.LogResult.DATABASEFULL;
                    }
                    rs.moveToFirst();
                    if (!rs.isAfterLast()) {
                        long time = rs.getLong(DATABASE_KEYS[2]);
                        int temp = rs.getInt(DATABASE_KEYS[0]);
                        database.deleteRows(tableName, DATABASE_KEYS[2] + "="
                                + time + " AND " + DATABASE_KEYS[0] + "=" + temp);
                        // The evicted log may have been pending, so the pending count is
                        // invalidated.
                        pendingCount = -1;
                    }
                    rs.close();
                    database.endTransaction();
                }
                storageFull = true;
            }

            LogContent c = buildLogContent(log);
            if (c == null) {
                return LogCollector.LogResult.UNKNOWN;
            }

            synchronized (database) {
                database.beginTransaction();
                database.insertContent(tableName, c);
                database.endTransaction();
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
            return LogCollector.LogResult.OPERATION_FAILED;
        }

        // Counts change only after a successful insert; an unknown pendingCount stays -1.
        totalCount++;
        if (pendingCount >= 0) {
            pendingCount++;
        }

        return storageFull ? LogCollector.LogResult.DATABASEFULL : LogCollector.LogResult.OK;
    }

    /**
     * Returns logs with upload=0 and time at most timestamp, oldest first; null when the table is
     * unavailable, the query fails or nothing matches.
     */
    public List<LogData> getLogsUntil(long timestamp) {
        if (timestamp < 0) {
            throw new IllegalArgumentException("timestamp should NOT be negative");
        }
        List<LogData> logs = null;

        if (!ensureTable()) {
            return logs;
        }

        try {
            String sql = "SELECT * FROM " + tableName + " WHERE "
                    + DATABASE_KEYS[5] + "=0 AND "
                    + DATABASE_KEYS[2] + " <= "
                    + timestamp + " ORDER BY " + DATABASE_KEYS[2] + ", "
                    + DATABASE_KEYS[0];

            synchronized (database) {
                database.beginTransaction();
                LogDatabaseResultSet rs = database.query(sql);
                logs = readLogs(rs);
                rs.close();
                database.endTransaction();
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
        }

        return logs;
    }

    /**
     * Same as getLogsUntil, but LIMIT caps the number of rows read at limit, which must be
     * positive.
     */
    public List<LogData> getLogsLimited(long timestamp, int limit) {
        if (timestamp < 0) {
            throw new IllegalArgumentException("timestamp should NOT be negative");
        }
        if (limit <= 0) {
            throw new IllegalArgumentException("count should NOT be negative");
        }

        List<LogData> logs = null;

        if (!ensureTable()) {
            return logs;
        }

        try {
            synchronized (database) {
                database.beginTransaction();
                LogDatabaseResultSet rs = database.query("SELECT * FROM " + tableName
                        + " WHERE " + DATABASE_KEYS[5] + "=0 AND "
                        + DATABASE_KEYS[2] + " <= " + timestamp
                        + " ORDER BY " + DATABASE_KEYS[2] + ", "
                        + DATABASE_KEYS[0] + " LIMIT " + limit);
                logs = readLogs(rs);
                rs.close();
                database.endTransaction();
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
        }

        return logs;
    }

    /**
     * Returns the cached pending count when it is positive; zero or -1 triggers a fresh grouped
     * count, which is then cached. Returns -1 if the table is unavailable or the query fails.
     */
    public int getPendingCount() {
        int result = -1;
        if (!ensureTable()) {
            return result;
        }

        if (pendingCount > 0) {
            result = pendingCount;
            return result;
        }

        try {
            String sql = "SELECT " + DATABASE_KEYS[2] + " from "
                    + tableName + " WHERE " + DATABASE_KEYS[5]
                    + "=0 GROUP BY " + DATABASE_KEYS[2] + ", " + DATABASE_KEYS[0];

            synchronized (database) {
                database.beginTransaction();
                LogDatabaseResultSet rs = database.query(sql);
                int rows = rs.getRowCount();
                rs.close();
                database.endTransaction();
                pendingCount = rows;
                result = rows;
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
        }

        return result;
    }

    /**
     * Deletes one log by time and timeID. pendingCount is reset because the deleted row's upload
     * state is not known here; totalCount drops by one only when a row was removed and the count
     * is known.
     */
    public LogCollector.LogResult removeLog(long time, long timeId) {
        if (time < 0) {
            throw new IllegalArgumentException("Time should NOT be negative");
        }

        if (!ensureTable()) {
            return LogCollector.LogResult.OPERATION_FAILED;
        }

        if (totalCount == -1) {
            totalCount = countLogs();
        }
        pendingCount = -1;

        LogCollector.LogResult result = LogCollector.LogResult.OK;

        try {
            synchronized (database) {
                database.beginTransaction();
                int row = database.deleteRows(tableName, DATABASE_KEYS[2] + "="
                        + time + " AND " + DATABASE_KEYS[0] + "=" + timeId);
                database.endTransaction();
                if (row > 0 && totalCount >= 0) {
                    totalCount--;
                }
            }

        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
            result = LogCollector.LogResult.OPERATION_FAILED;
        }

        return result;
    }

    /**
     * Empties the table by recreating it, then sets totalCount to 0 and marks the pending count
     * unknown.
     */
    public LogCollector.LogResult clearLogs() {
        if (!ensureTable()) {
            return LogCollector.LogResult.OPERATION_FAILED;
        }

        LogCollector.LogResult result = LogCollector.LogResult.OK;
        try {
            synchronized (database) {
                database.beginTransaction();
                database.recreateTable(tableName, DATABASE_CREATE_TABLE_SQL);
                database.endTransaction();
            }

            totalCount = 0;
            pendingCount = -1;
        } catch (LogDatabaseException e) {
            ShowDebugLog.logException(e);
            result = LogCollector.LogResult.OPERATION_FAILED;
        }

        return result;
    }

    /**
     * Column names by index as used throughout: 0 timeID, 1 logType, 2 time, 3 key, 4 value, 5
     * upload.
     */
    private static final String[] DATABASE_KEYS;
    static {
        DATABASE_KEYS = new String[6];
        initializeKeys();
    }

    private static void initializeKeys() {
        DATABASE_KEYS[0] = "timeID";
        DATABASE_KEYS[1] = "logType";
        DATABASE_KEYS[2] = "time";
        DATABASE_KEYS[3] = "key";
        DATABASE_KEYS[4] = "value";
        DATABASE_KEYS[5] = "upload";
    }

    private static final String DATABASE_CREATE_TABLE_SQL;
    static {
        // Static initializers run in textual order, so DATABASE_KEYS is filled before this block
        // reads it; placing this block first would throw a NullPointerException.
        DATABASE_CREATE_TABLE_SQL = DATABASE_KEYS[0] + " INTEGER, "
                + DATABASE_KEYS[2] + " INTEGER, " + DATABASE_KEYS[1] + " CHAR, "
                + DATABASE_KEYS[3] + " TEXT, " + DATABASE_KEYS[4] + " TEXT, "
                + DATABASE_KEYS[5] + " INTEGER";
    }

    /**
     * Prefix of the per-id table name, e.g. id 3 gives Log_3.
     */
    private static final String DATABASE_TABLE_PREFIX = "Log_";
}
