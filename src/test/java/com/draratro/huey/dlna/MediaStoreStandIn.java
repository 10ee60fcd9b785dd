package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's media provider (MediaStore), which Robolectric does not have: the audio
 * and video files of the shared storage, as the system's media scanner would have indexed them (a
 * test adds them), in in-memory tables that answer queries of MediaStore.Audio.Media and
 * MediaStore.Video.Media. Albums have no art (no album answers). Not part of the app.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /** Android's media provider is this stand-in from now on (for the running test). */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, track INTEGER, year INTEGER, _size INTEGER, duration INTEGER,"
                + " _data TEXT, mime_type TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, datetaken INTEGER,"
                + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER,"
                + " duration INTEGER, resolution TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                && !uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            return null;
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    private static String table(Uri uri) {
        return uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? "video" : "audio";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
