/*
 * Sets up the SQLite file behind the read-record database and hands out its DAO. RoomOpenHelper
 * runs the delegate: it creates the single table keyed by vid on a fresh file, drops it when
 * asked, and on each open keeps the database and starts invalidation tracking for that table. The
 * helper factory named in the configuration builds the open helper around that callback.
 * contentReadRecordDao creates one DAO per database instance on first use, and clearAllTables
 * empties the table in one transaction.
 */
package com.draratro.snc.ad.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.record.ContentReadRecordDao;
import app.record.ContentReadRecordDaoImpl;

/**
 * The Room implementation of SNCAdMediationDatabase (the form Room's annotation processor
 * gives; Room.databaseBuilder finds it by this name). Version 1, one table.
 */
public final class SNCAdMediationDatabase_Impl extends SNCAdMediationDatabase {

    /**
     * Null until the first contentReadRecordDao call; volatile so a thread that reads it outside
     * the lock sees a fully built DAO.
     */
    private volatile ContentReadRecordDaoImpl contentReadRecordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // vid is the primary key, so each content has at most one row; the three integer
                // columns may not be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE_CONTENT_READ_RECORD + "` (`vid` TEXT NOT NULL, "
                        + "`count` INTEGER NOT NULL, `latest` INTEGER NOT NULL, `expiry` INTEGER NOT NULL, "
                        + "PRIMARY KEY(`vid`))");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `" + TABLE_CONTENT_READ_RECORD + "`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Runs on every open, so the tracker is bound to the database just opened and
                // later writes to the table reach its observers.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "sncad-mediation-1");
        // The file name comes from the builder's configuration; the callback above decides how the
        // file is created and opened.
        SupportSQLiteOpenHelper.Configuration helperConfig =
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(callback)
                        .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only this one table is watched for changes.
        return new InvalidationTracker(this, TABLE_CONTENT_READ_RECORD);
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread, since the delete blocks on disk.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // endTransaction sits in finally so that a failed delete is rolled back instead of
            // leaving the transaction open.
            beginTransaction();
            db.execSQL("DELETE FROM `" + TABLE_CONTENT_READ_RECORD + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public ContentReadRecordDao contentReadRecordDao() {
        // Double-checked locking: the lock is taken only while the field is still null, and the
        // second check stops two threads from each building a DAO.
        if (contentReadRecordDao == null) {
            synchronized (this) {
                if (contentReadRecordDao == null) {
                    contentReadRecordDao = new ContentReadRecordDaoImpl(this);
                }
            }
        }
        return contentReadRecordDao;
    }
}
