package com.draratro.snc.ad.database;

import androidx.room.RoomDatabase;

import app.record.ContentReadRecordDao;

/**
 * The ad SDK's own database: how often, and until when, each ad content was read.
 */
public abstract class SNCAdMediationDatabase extends RoomDatabase {

    static final String TABLE_CONTENT_READ_RECORD = "SNCAdContentReadRecord";

    public abstract ContentReadRecordDao contentReadRecordDao();
}
