/*
 * Opens the single SQLite database that the backup DAOs share, and defines and migrates its schema
 * at version 4. The file lives in a MusicCenter folder under the external storage root, or under
 * the bare file name when no root is found. Tables hold storages, tracks, playlists with their
 * members, and favourite albums and playlists. Member and favourite-playlist rows reference
 * playlists with ON DELETE CASCADE. onConfigure turns foreign key enforcement on for each
 * connection, which is what makes those references act.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * バックアップメタ情報DB管理クラス.
 */
public class BackupMetadataDb extends SQLiteOpenHelper {
    /**
     * Lazily created in getInstance, and shared by every DAO so they all work on one helper and
     * connection.
     */
    private static BackupMetadataDb instance;

    private BackupMetadataDb(Context context) {
        // Version 4 is compared with the stored version to decide whether onCreate or onUpgrade
        // runs.
        super(context, getDbPath(context), null, 4);
    }

    /**
     * For a root of /a/b the result is /a/b/MusicCenter/metadata.db, and a root of /a/b/ gives the
     * same path because the separator is not doubled.
     */
    private static String getDbPath(Context context) {
        String dbPath = "metadata.db";
        File strageRoot = StorageUtil.getExternalStorageRoot(context);
        if (strageRoot != null) {
            String path = strageRoot.getPath();
            if (path.endsWith(File.separator)) {
                path += "MusicCenter";
            } else {
                path += File.separator + "MusicCenter";
            }
            dbPath = path + File.separator + dbPath;
        }
        return dbPath;
    }

    /**
     * Synchronized so concurrent first calls still create only one helper. The first caller's
     * context decides the path, and later contexts are ignored.
     */
    synchronized static BackupMetadataDb getInstance(Context context) {
        if (instance == null) {
            instance = new BackupMetadataDb(context);
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off per connection unless enabled, so without this line the
        // cascades and the favourite-playlist reference would not be enforced.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("storages").append("(");
        stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
        stringBuilder.append("storage_uuid TEXT NOT NULL,");
        stringBuilder.append("system_storage_uuid TEXT,");
        stringBuilder.append("volume_id INTEGER,");
        stringBuilder.append("app_local_storage_id TEXT,");
        // At least one of the three alternative ids must be set; saveStorage in
        // BackupStorageInfoDao rejects the all-null case before inserting.
        stringBuilder.append("CHECK((system_storage_uuid IS NOT NULL) OR (volume_id IS NOT NULL) OR (app_local_storage_id IS NOT NULL))");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("tracks").append("(");
        stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
        stringBuilder.append("storage_uuid TEXT NOT NULL,");
        stringBuilder.append("relative_path TEXT NOT NULL,");
        stringBuilder.append("date_added INTEGER,");
        stringBuilder.append("date_last_played INTEGER,");
        // A track is unique per storage and relative path, so a lookup by that pair matches at
        // most one row.
        stringBuilder.append("CONSTRAINT 'UQ_storage_uuid_relative_path' UNIQUE ('storage_uuid',");
        stringBuilder.append("'relative_path')");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("playlists").append("(");
        stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
        stringBuilder.append("type INTEGER NOT NULL,");
        stringBuilder.append("name TEXT,");
        stringBuilder.append("date_added INTEGER,");
        stringBuilder.append("date_modified INTEGER,");
        stringBuilder.append("storage_uuid TEXT,");
        // Rows that predate ordering get -1, the same default the version 2 upgrade adds.
        stringBuilder.append("playlist_order INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("relative_path TEXT");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("playlist_members").append("(");
        stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
        // Deleting a playlist removes its members through this cascade.
        stringBuilder.append("playlist_id INTEGER NOT NULL REFERENCES playlists(_id) ON DELETE CASCADE,");
        stringBuilder.append("play_order INTEGER NOT NULL,");
        stringBuilder.append("storage_uuid TEXT NOT NULL,");
        stringBuilder.append("relative_path TEXT NOT NULL");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        // The index speeds the per-playlist member lookups and cascade deletes on playlist_id.
        stringBuilder.append("CREATE INDEX IF NOT EXISTS ");
        stringBuilder.append("playlist_members_index ON playlist_members (playlist_id)");
        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("favorite_albums").append("(");
        stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
        stringBuilder.append("album_item_type INTEGER NOT NULL,");
        stringBuilder.append("album_key TEXT NOT NULL,");
        stringBuilder.append("album_order INTEGER NOT NULL");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("favorite_playlists").append("(");
        // playlist_id is both the key and a reference, so each playlist appears once and an
        // unknown id cannot be inserted.
        stringBuilder.append("playlist_id INTEGER PRIMARY KEY REFERENCES playlists(_id) ON DELETE CASCADE,");
        stringBuilder.append("playlist_order INTEGER NOT NULL");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder stringBuilder;

        if (oldVersion < 2) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("ALTER TABLE ");
            stringBuilder.append("playlists");
            // SQLite only lets ALTER TABLE add a NOT NULL column when it carries a default, which
            // -1 provides.
            stringBuilder.append(" ADD COLUMN playlist_order INTEGER NOT NULL DEFAULT -1");
            db.execSQL(stringBuilder.toString());
        }

        if (oldVersion < 3) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE INDEX IF NOT EXISTS ");
            stringBuilder.append("playlist_members_index ON playlist_members (playlist_id)");
            db.execSQL(stringBuilder.toString());
        }

        if (oldVersion < 4) {
            stringBuilder = new StringBuilder();
            // This playlist_members definition, with its cascading reference, is handed to
            // QueryUtil.recreateTable rather than executed directly, since CREATE TABLE IF NOT
            // EXISTS would leave an existing table as it was.
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("playlist_members").append("(");
            stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
            stringBuilder.append("playlist_id INTEGER NOT NULL REFERENCES playlists(_id) ON DELETE CASCADE,");
            stringBuilder.append("play_order INTEGER NOT NULL,");
            stringBuilder.append("storage_uuid TEXT NOT NULL,");
            stringBuilder.append("relative_path TEXT NOT NULL");
            stringBuilder.append(")");
            QueryUtil.recreateTable(db, "playlist_members", stringBuilder.toString());

            stringBuilder = new StringBuilder();
            // The favourites tables arrive at version 4; IF NOT EXISTS keeps this harmless if they
            // already exist.
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("favorite_albums").append("(");
            stringBuilder.append("_id INTEGER NOT NULL PRIMARY KEY,");
            stringBuilder.append("album_item_type INTEGER NOT NULL,");
            stringBuilder.append("album_key TEXT NOT NULL,");
            stringBuilder.append("album_order INTEGER NOT NULL");
            stringBuilder.append(")");
            db.execSQL(stringBuilder.toString());

            stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("favorite_playlists").append("(");
            stringBuilder.append("playlist_id INTEGER PRIMARY KEY REFERENCES playlists(_id) ON DELETE CASCADE,");
            stringBuilder.append("playlist_order INTEGER NOT NULL");
            stringBuilder.append(")");
            db.execSQL(stringBuilder.toString());
        }
    }
}
