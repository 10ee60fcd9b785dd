/*
 * Guards another LogDatabase: each data operation throws LogDatabaseException until open() has
 * run, and afterwards forwards unchanged. Those operations are synchronized on this object, the
 * same monitor ConfigStorageManager locks around its multi-step sequences. beginTransaction and
 * endTransaction do nothing here and return 1; open instead calls the wrapped database's
 * beginTransaction once.
 */
package com.draratro.scalar.lib.log.logcollector;

class DatabaseAccessor implements LogDatabase {

	private final LogDatabase database;
	/**
	 * Becomes true in open() and is never reset, so once opened the accessor stays usable.
	 */
	private boolean opened;

	DatabaseAccessor(LogDatabase database) {
		opened = false;
		if (database == null) {
			throw new IllegalArgumentException("null input is not acceptable");
		} else {
			this.database = database;
			return;
		}
	}

	// ----------- インターフェース実装 ----------
	@Override
	public synchronized int updateContent(String tableName, LogContent content, String whereClause) throws LogDatabaseException {
		if (!opened) {
			throw new LogDatabaseException("DB is not open");
		} else {
			return database.updateContent(tableName, content, whereClause);
		}
	}

	@Override
	public synchronized int createTable(String tableName, String columns) throws LogDatabaseException {
		if (!opened) {
			throw new LogDatabaseException("DB is not open");
		} else {
			return database.createTable(tableName, columns);
		}
	}

	@Override
	public synchronized long insertContent(String tableName, LogContent content) throws LogDatabaseException {
		if (!opened) {
			throw new LogDatabaseException("DB is not open");
		} else {
			return database.insertContent(tableName, content);
		}
	}

	@Override
	public synchronized LogDatabaseResultSet query(String query) throws LogDatabaseException {
		if (!opened) {
			throw new LogDatabaseException("DB is not open");
		} else {
			return database.query(query);
		}
	}

	@Override
	public int beginTransaction() {
		return 1;
	}

	@Override
	public synchronized int recreateTable(String tableName, String columns) throws LogDatabaseException {
		if (!opened) {
			throw new LogDatabaseException("DB is not open");
		} else {
			return database.recreateTable(tableName, columns);
		}
	}

	public int endTransaction() {
		return 1;
	}

	@Override
	public synchronized int deleteRows(String tableName, String whereClause) throws LogDatabaseException {
		if (!opened) {
			throw new LogDatabaseException("DB is not open");
		} else {
			return database.deleteRows(tableName, whereClause);
		}
	}

	// ---------- タイプ独自関数 ----------
	void open() throws LogDatabaseException {
		if (!opened) {
			database.beginTransaction();
			opened = true;
		}
	}


}
