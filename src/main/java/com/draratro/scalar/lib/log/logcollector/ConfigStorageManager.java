/*
 * Keeps string settings as Key/Value rows in one table per log id, reached through a
 * DatabaseAccessor. Each public operation first makes sure the table exists, calling createTable
 * and failing if the flag is still unset afterwards. Every database step holds the accessor's
 * monitor, which its own synchronized methods also use, so a lookup and its follow-up cannot
 * interleave with another thread's. saveConfig is the upsert: it looks the key up, then hands off
 * to insertConfig or updateConfig.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

public class ConfigStorageManager {

	// 初期化時、IDが決定しテーブル名が決まってくる
	private final DatabaseAccessor database;
	private String tableName;
	/**
	 * Set only when createTable succeeds; it stays false after a failed attempt, so the next
	 * operation retries creation.
	 */
	private boolean initialized;

	/**
	 * Adds a new row and reports OK for a non-negative result, UNKNOWN for a negative one, and
	 * OPERATION_FAILED when the table cannot be made or the insert throws; a key or value over 300
	 * characters throws IllegalArgumentException instead.
	 */
	public LogCollector.LogResult insertConfig(String key, String value) {
		Validate.checkNotNull(key, "Config key should not be null");
		Validate.checkNotNull(value, "Config value should not be null");

		if (key.length() > 300) {
			throw new IllegalArgumentException("Config key is too long");
		}
		if (value.length() > 300) {
			throw new IllegalArgumentException("Config value is too long");
		}

		if (initialized == false) {
			createTable();
			if (initialized == false) {
				return LogCollector.LogResult.OPERATION_FAILED;
			}
		}

		LogCollector.LogResult result = LogCollector.LogResult.OPERATION_FAILED;
		try {
			LogContent logcontent = new LogContent();
			logcontent.addField("Key", key);
			logcontent.addField("Value", value);

			long rc;
			synchronized (database) {
				database.beginTransaction();
				// Insert into the config table
				rc = database.insertContent(tableName, logcontent);
				database.endTransaction();
			}

			if (rc >= 0) {
				result = LogCollector.LogResult.OK;
			} else {
				result = LogCollector.LogResult.UNKNOWN;
			}
		} catch (LogDatabaseException db_exe) {
			ShowDebugLog.logException(db_exe);
		}
		return result;
	}

	public String getConfig(String key) throws LogDatabaseException {
		Validate.checkNotNull(key, "key should be not null");

		if (initialized == false) {
			createTable();
			if (initialized == false) {
				throw new LogDatabaseException("Can not initialize config table");
			}
		}

		// Embedded double quotes are doubled so the key stays inside the quoted text, e.g. key a"b
		// is sent as "a""b".
		String sql = "SELECT * FROM "+tableName+" WHERE Key=\""+key.replace("\"", "\"\"")+"\"";
		String value = null;
		synchronized (database) {
			database.beginTransaction();
			LogDatabaseResultSet rs = database.query(sql);
			// Only the first matching row is read; with no match the cursor is already past the
			// end and null is returned.
			rs.moveToFirst();
			if (!rs.isAfterLast()) {
				value = rs.getString("Value");
			}
			rs.close();
			database.endTransaction();
		}
		return value;
	}

	public void createTable() {
		try {
			synchronized (database) {
				database.beginTransaction();
				// The UNIQUE constraint allows one row per key, which is why saveConfig looks
				// before it inserts.
				database.createTable(tableName, "Key TEXT, Value TEXT, UNIQUE (Key)");
				database.endTransaction();
				initialized = true;
			}
		} catch (LogDatabaseException exp) {
			ShowDebugLog.logException(exp);
		}
	}

	public LogCollector.LogResult saveConfig(String key, String value) {
		Validate.checkNotNull(key, "key should not be null");
		Validate.checkNotNull(value, "value should not be null");

		if (initialized == false) {
			createTable();
			if (initialized == false) {
				return LogCollector.LogResult.OPERATION_FAILED;
			}
		}
		LogCollector.LogResult result;
		try {
			LogContent logcontent = new LogContent();
			logcontent.addField("Key", key);
			logcontent.addField("Value", value);

			synchronized (database) {
				database.beginTransaction();
				// First check if any content exist
				LogDatabaseResultSet localCursor = database.query("SELECT * FROM "
						+ this.tableName + " WHERE Key=\""+key.replace("\"", "\"\"")+"\"");
				localCursor.moveToFirst();
				if (localCursor.isAfterLast()) {
					localCursor.close();
					database.endTransaction();
					// Returns while still holding the lock; insertConfig re-enters the same
					// monitor, which Java allows, and its result is passed through unchanged.
					return insertConfig(key, value);
				}
				localCursor.close();
				database.endTransaction();
			}
			
			// The row count from updateConfig is not checked, so this path reports OK whenever no
			// exception occurs.
			updateConfig(key, value);
			result = LogCollector.LogResult.OK;
		} catch (LogDatabaseException exp) {
			ShowDebugLog.logException(exp);
			result = LogCollector.LogResult.OPERATION_FAILED;
		}
		
		return result;
	}

	/**
	 * Changes only the Value column of rows whose Key matches and returns the count the database
	 * reports; database errors propagate as LogDatabaseException.
	 */
	public int updateConfig(String key, String value) throws LogDatabaseException {
		Validate.checkNotNull(key, "key should not be null");
		Validate.checkNotNull(value, "value should not be null");
		if (key.length() > 300) {
			throw new IllegalArgumentException("Update key is too long: MAX=300, value length="
					+ value.length());
		}
		if (value.length() > 300) {
			throw new IllegalArgumentException("Update value is too long: MAX=300, key length="
					+ key.length());
		}
		
		if (initialized == false) {
			createTable();
			if (initialized == false) {
				throw new LogDatabaseException("Could not initialize");
			}
		}

		LogContent logcontent = new LogContent();
		logcontent.addField("Value", value);
		String sqlbuf = "Key=\"" + key.replace("\"", "\"\"") + "\"";

		synchronized (database) {
			database.beginTransaction();

			// Update the config table
			int rc = database.updateContent(tableName, logcontent, sqlbuf);
			database.endTransaction();
			return rc;
		}
	}

	ConfigStorageManager(int logId, DatabaseAccessor logDatabaseAccessor) {
		Validate.checkNotNull(logDatabaseAccessor, "Database cannot be null");
		Validate.checkPositive(logId, "AppID cannot be zero or negative");
		database = logDatabaseAccessor;
		// For example, logId 7 gives table Config_7, keeping each id's settings apart.
		tableName = "Config_" + logId;
		initialized = false;
	}
}
