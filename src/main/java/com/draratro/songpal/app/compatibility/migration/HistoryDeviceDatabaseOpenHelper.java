/*
 * Opens the local device history database at schema version 5, one row per device with Bluetooth
 * and network addresses, names, control-line blobs, flags and a required time. A fresh database
 * gets the full table from onCreate. An existing one at version 2 or 3 is altered in place inside
 * one transaction, and any other older version has its table dropped and recreated, losing its
 * rows.
 */
package com.draratro.songpal.app.compatibility.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.SpLog;

public class HistoryDeviceDatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String logTag = "HistoryDeviceDatabaseOpenHelper";

	/**
	 * Version 2 and version 3 can be upgraded in place; version 5 is the current version passed to
	 * the superclass.
	 */
	private static final int AUDIOCOMPANION_DATABASE_VERSION_V100 = 2;
	private static final int AUDIOCOMPANION_DATABASE_VERSION_V210 = 3;
	private static final int AUDIOCOMPANION_DATABASE_VERSION_V220 = 5;
	private static final String AUDIOCOMPANION_DATABASE_NAME = "audiocomp_database";
	private static final String AUDIOCOMPANION_HISTORY_DEVICE_TABLE = "audiocomp_history_device";

	/**
	 * It takes the application context from SongPal, so that context must exist before this helper
	 * is built.
	 */
	HistoryDeviceDatabaseOpenHelper() {
		super(SongPal.getContext(), AUDIOCOMPANION_DATABASE_NAME, null, AUDIOCOMPANION_DATABASE_VERSION_V220);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table already holds every column that the upgrade paths add; only time is NOT NULL.
		db.execSQL(
				"create table " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE + "("
						+ "bt_address text, "
						+ "bt_name text, "
						+ "supported_ctrl_line_from_bt blob, "
						+ "line_priority_from_bt blob, "
						+ "dmr_uuid_from_bt text, "
						+ "upnp_uuid_from_bt text, "
						+ "mac_address_from_bt1 text, "
						+ "mac_address_from_bt2 text, "
						+ "mac_address_from_bt3 text, "
						+ "mac_address_from_bt4 text, "
						+ "mac_address_from_bt5 text, "
						+ "device_name_from_bt text, "
						+ "device_version_from_bt text, "
						+ "is_osusowake_target integer, "
						+ "never_display_osusowake_flag  integer, "
						+ "nw_address1 text, "
						+ "nw_address2 text, "
						+ "nw_address3 text, "
						+ "nw_address4 text, "
						+ "nw_address5 text, "
						+ "nw_name text, "
						+ "nw_dmr_uuid text, "
						+ "nw_has_dmr integer, "
						+ "unique_id text, "
						+ "total_ctrl_line blob, "
						+ "time integer not null )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only oldVersion is examined and newVersion is ignored; versions 2 and 3 share one
		// transactional block.
		switch(oldVersion) {
			case AUDIOCOMPANION_DATABASE_VERSION_V100:
			case AUDIOCOMPANION_DATABASE_VERSION_V210: {
				try {
					db.beginTransaction();

					switch(oldVersion) {
						case AUDIOCOMPANION_DATABASE_VERSION_V100:
							SpLog.debug(logTag, "onUpgrade : AUDIOCOMPANION_DATABASE_VERSION_V100");
							// From version 2 all four columns are added, and their defaults fill
							// existing rows: 0 for the flags, NULL for unique_id.
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD nw_has_dmr"
											+ " INTEGER DEFAULT 0");
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD is_osusowake_target"
											+ " INTEGER DEFAULT 0");
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD unique_id"
											+ " TEXT DEFAULT NULL");
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD never_display_osusowake_flag"
											+ " INTEGER DEFAULT 0");
							break;
						case AUDIOCOMPANION_DATABASE_VERSION_V210:
							SpLog.debug(logTag, "onUpgrade : AUDIOCOMPANION_DATABASE_VERSION_V210");
							// From version 3 nw_has_dmr is not added, only the other three
							// columns.
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD is_osusowake_target"
											+ " INTEGER DEFAULT 0");
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD unique_id"
											+ " TEXT DEFAULT NULL");
							db.execSQL(
									"ALTER TABLE " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE
											+ " ADD never_display_osusowake_flag"
											+ " INTEGER DEFAULT 0");
							break;
					}

					db.setTransactionSuccessful();

				} catch (IllegalStateException e) {
					SpLog.error(logTag, "onCreate() IllegalStateException.", e);
				} catch (SQLException e) {
					SpLog.error(logTag, "onCreate() SQLException.", e);
				} finally {
					db.endTransaction();
				}
				break;
			}
			// Any other old version, such as 1 or 4, is not migrated: the table and all its rows
			// are dropped and rebuilt.
			default: {
				SpLog.debug(logTag, "onUpgrade : drop table and create : " + oldVersion);
				db.execSQL("DROP TABLE IF EXISTS " + AUDIOCOMPANION_HISTORY_DEVICE_TABLE);
				onCreate(db);
				break;
			}
		}

	}
}
