/*
 * Keeps logs per tag in one SQLite table whose autoincrement ids record storage order, so
 * ascending id means oldest first. Writers pass logs already in stored form: cipher text with an
 * IV, or plain text with a null IV. Every query decrypts rows that have an IV on the way out,
 * keeping their record ids. All public methods are synchronized on the store, so access through
 * the single open helper is serialized.
 */
package com.draratro.csx.quiver.analytics.internal.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.analytics.internal.LogEncryptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The logs waiting for upload, kept in a database by tag in the order they were stored. Encrypted
 * logs are handed out decrypted.
 */
public class ContentStore {

    private static final String TAG = "ContentStore";

    private static final String DB_NAME = "com.draratro.csx.quiver.analytics.db";
    private static final String TABLE = "logs";
    private static final String COL_ID = "id";
    private static final String COL_TAG = "tag";
    private static final String COL_CONTENT = "content";
    private static final String COL_LENGTH = "byte_length";
    private static final String COL_IV = "iv";

    private final SQLiteOpenHelper helper;

    private final LogEncryptor encryptor;

    public ContentStore(Context context, LogEncryptor encryptor) {
        this.encryptor = encryptor;
        // Schema version 1; the table is created the first time the database is opened.
        this.helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A null iv column marks a plain log; byte_length keeps the text's byte size, so
                // byte totals need no decoding.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COL_TAG + " TEXT NOT NULL, " + COL_CONTENT + " TEXT NOT NULL, "
                        + COL_LENGTH + " INTEGER NOT NULL, " + COL_IV + " BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized EncryptedLog encrypt(String tag, EncryptedLog log) {
        // Encrypts the log's text for the tag and carries the record id over, so the result can go
        // to replaceLog.
        return encryptor.encrypt(tag, log.getContent()).setId(log.getId());
    }

    private EncryptedLog decrypt(String tag, EncryptedLog log) {
        // A null IV marks a plain log, which is returned unchanged.
        if (log.getIv() == null) {
            return log;
        }
        return encryptor.decrypt(tag, log.getIv(), log.getContent()).setId(log.getId());
    }

    /**
     * Stores a log and returns its record id.
     */
    public synchronized long addLog(String tag, EncryptedLog log) {
        ContentValues values = new ContentValues();
        values.put(COL_TAG, tag);
        values.put(COL_CONTENT, log.getContent());
        values.put(COL_LENGTH, log.getByteLength());
        values.put(COL_IV, log.getIv());
        // Android's insert returns -1 instead of throwing on failure, hence the check.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            throw new AnalyticsExecutionException("Failed to store log for tag, " + tag);
        }
        return id;
    }

    private List<EncryptedLog> query(String tag, String where, String[] args, String order, long limit) {
        List<EncryptedLog> logs = new ArrayList<>();
        // The tag fills the first placeholder, then the caller's args follow in order, matching
        // the tag = ? prefix placed before where.
        String[] selectionArgs = new String[args.length + 1];
        selectionArgs[0] = tag;
        System.arraycopy(args, 0, selectionArgs, 1, args.length);
        try (Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[] {COL_ID, COL_CONTENT, COL_LENGTH, COL_IV},
                COL_TAG + " = ?" + where, selectionArgs, null, null, order,
                limit == Long.MAX_VALUE ? null : String.valueOf(limit))) {
            while (c.moveToNext()) {
                // Column indices follow the projection order: id, content, byte_length, iv.
                EncryptedLog log = new EncryptedLog()
                        .setId(c.getLong(0))
                        .setContent(c.getString(1))
                        .setByteLength(c.getInt(2))
                        .setIv(c.isNull(3) ? null : c.getBlob(3));
                logs.add(decrypt(tag, log));
            }
        }
        return logs;
    }

    /**
     * The logs of a tag whose record id is at most toIndex, newest first, at most limit of them.
     */
    public synchronized List<EncryptedLog> getLogs(String tag, long toIndex, long limit) {
        // Example: toIndex 50 with limit 10 returns the ten highest ids up to 50, such as 50 down
        // to 41 if all exist.
        return query(tag, " AND " + COL_ID + " <= ?", new String[] {String.valueOf(toIndex)}, COL_ID + " DESC", limit);
    }

    /**
     * The oldest logs of a tag, oldest first, at most limit of them.
     */
    public synchronized List<EncryptedLog> getOldestLogs(String tag, long limit) {
        return query(tag, "", new String[0], COL_ID + " ASC", limit);
    }

    public synchronized int getLogCount(String tag) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE " + COL_TAG + " = ?", new String[] {tag})) {
            // COUNT yields one row even for an unknown tag; the 0 fallback only guards an empty
            // cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public synchronized long getStoredBytes(String tag) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT TOTAL(" + COL_LENGTH + ") FROM " + TABLE + " WHERE " + COL_TAG + " = ?", new String[] {tag})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public synchronized void removeLogs(String tag, List<EncryptedLog> logs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction: either every listed log is deleted or, if a delete throws, none are,
        // because endTransaction without setTransactionSuccessful rolls back.
        db.beginTransaction();
        try {
            for (EncryptedLog log : logs) {
                // Because the tag is matched too, an id belonging to another tag deletes nothing.
                db.delete(TABLE, COL_TAG + " = ? AND " + COL_ID + " = ?", new String[] {tag, String.valueOf(log.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void removeAllLogs(String tag) {
        int removedCount = helper.getWritableDatabase().delete(TABLE, COL_TAG + " = ?", new String[] {tag});
        AnalyticsLogger.getInstance().debug(TAG, "Removed %d logs for tag, [%s].", removedCount, tag);
    }

    /**
     * Replaces the text of the stored log with the same record id.
     */
    public synchronized void replaceLog(String tag, EncryptedLog log) {
        ContentValues values = new ContentValues();
        values.put(COL_CONTENT, log.getContent());
        values.put(COL_LENGTH, log.getByteLength());
        values.put(COL_IV, log.getIv());
        // If no row has this tag and id, nothing is updated and no error is raised.
        helper.getWritableDatabase().update(TABLE, values, COL_TAG + " = ? AND " + COL_ID + " = ?",
                new String[] {tag, String.valueOf(log.getId())});
    }
}
