package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The player media database behind PlayerMediaProvider. Every scanned object (track, folder,
 * playlist, favorites row, cue sheet track, party queue, party guest media) is one row of
 * "objects", told apart by media_type: 2 track, 4 playlist, 5 favorites, 6 folder, 9 cue sheet
 * track, 10 party queue, 11 party guest media. Artists, albums, genres and composers are group
 * tables the tracks point at by id; the views select the tracks, folders and playlists the
 * provider's queries read.
 */
class PlayerMediaDbHelper extends SQLiteOpenHelper {

    /**
     * A track counts as high resolution when it has more than CD quality in either its sampling
     * rate or its bit depth.
     */
    static final String hiresCondition = "(samplingrate > 48000 OR bitspersample > 16)";

    private static final String cdQualityCondition = "(samplingrate IN (44100, 48000) AND bitspersample = 16)";

    private static final String[] tables = {
            "objects", "artists", "albums", "genres", "composers", "playlists_map", "thumbnails",
            "folder_jackets", "storages", "cue_sheets", "cue_sheet_tracks", "party_media_extras",
            "party_queue_tracks", "play_queue", "play_queue_original_order", "play_queue_play_order",
            "recently_added_albums", "favorite_albums", "favorite_playlists",
    };

    /**
     * The playlist views carry only the playlist's own columns: the member queries join them with
     * music_view and name the track columns (duration, title, is_video, ...) unqualified.
     */
    private static final String playlistColumns = "_id,media_type,_data,storage_uuid,playlist_name,"
            + "playlist_name_key,date_added,date_modified,backup_id,media_type AS playlist_type,"
            + "CASE WHEN _id IN (SELECT playlist_id FROM favorite_playlists) THEN 1 ELSE 0 END AS is_favorite";

    private static final String[] views = {
            "music_view", "hires_music_view", "cd_quality_music_view", "other_quality_music_view",
            "folder_view", "playlist_view", "favorite_view",
    };

    PlayerMediaDbHelper(Context context) {
        super(context, "player_media.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append("objects").append("(");
        stringBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        stringBuilder.append("media_type INTEGER NOT NULL,");
        stringBuilder.append("_data TEXT,");
        stringBuilder.append("storage_uuid TEXT,");
        stringBuilder.append("parent INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("title TEXT,");
        stringBuilder.append("title_key TEXT,");
        stringBuilder.append("title_index TEXT,");
        stringBuilder.append("title_kana_order TEXT,");
        stringBuilder.append("normalized_title TEXT,");
        stringBuilder.append("normalized_title_kana TEXT,");
        stringBuilder.append("normalized_title_abbreviated_kana TEXT,");
        stringBuilder.append("display_name TEXT,");
        stringBuilder.append("display_name_key TEXT,");
        stringBuilder.append("_size INTEGER,");
        stringBuilder.append("mime_type TEXT,");
        stringBuilder.append("format TEXT,");
        stringBuilder.append("codec TEXT,");
        stringBuilder.append("duration INTEGER,");
        stringBuilder.append("bitrate INTEGER,");
        stringBuilder.append("samplingrate INTEGER,");
        stringBuilder.append("bitspersample INTEGER,");
        stringBuilder.append("channel INTEGER,");
        stringBuilder.append("track INTEGER,");
        stringBuilder.append("disc INTEGER,");
        stringBuilder.append("total_tracks INTEGER,");
        stringBuilder.append("total_discs INTEGER,");
        stringBuilder.append("year INTEGER,");
        stringBuilder.append("artist_id INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("album_artist_id INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("album_id INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("album_artist_album_id INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("genre_id INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("composer_id INTEGER NOT NULL DEFAULT -1,");
        stringBuilder.append("is_compilation INTEGER NOT NULL DEFAULT 0,");
        stringBuilder.append("is_video INTEGER NOT NULL DEFAULT 0,");
        stringBuilder.append("contain_cover_art_hash TEXT,");
        stringBuilder.append("date_added INTEGER,");
        stringBuilder.append("date_modified INTEGER,");
        stringBuilder.append("date_last_played INTEGER,");
        stringBuilder.append("scan_date INTEGER,");
        stringBuilder.append("start_time INTEGER,");
        stringBuilder.append("playlist_name TEXT,");
        stringBuilder.append("playlist_name_key TEXT,");
        stringBuilder.append("backup_id INTEGER,");
        stringBuilder.append("crossfade_fade_in_start_time INTEGER,");
        stringBuilder.append("crossfade_fade_out_end_time INTEGER");
        stringBuilder.append(")");
        db.execSQL(stringBuilder.toString());
        db.execSQL("CREATE INDEX IF NOT EXISTS objects_media_type_index ON objects (media_type)");
        db.execSQL("CREATE INDEX IF NOT EXISTS objects_parent_index ON objects (parent)");
        // The one favorites row (media_type 5): marking a track as favorite adds it to this row's
        // members, and a restore writes the favorites backup onto it. Its dates are copied into
        // the backup when one is made, so they are set, as for a new playlist.
        long now = System.currentTimeMillis();
        ContentValues favorites = new ContentValues();
        favorites.put("media_type", 5);
        favorites.put("date_added", now);
        favorites.put("date_modified", now);
        db.insert("objects", null, favorites);

        createGroupTable(db, "artists", "artist", "artist_key", "artist_index", "artist_kana_order",
                "normalized_artist", "normalized_artist_kana TEXT,normalized_artist_abbreviated_kana TEXT,"
                        + "artist_item_type INTEGER NOT NULL DEFAULT 10,");
        createGroupTable(db, "albums", "album", "album_key", "album_index", "album_kana_order",
                "normalized_album", "normalized_album_kana TEXT,normalized_album_abbreviated_kana TEXT,"
                        + "album_item_type INTEGER NOT NULL DEFAULT 10,");
        createGroupTable(db, "genres", "name", "name_key", "name_index", "name_kana_order",
                "normalized_name", "");
        createGroupTable(db, "composers", "name", "name_key", "name_index", "name_kana_order",
                "normalized_name", "");
        // The -1 rows stand for "unknown": tracks without the tag point at them, and the orphan
        // cleanup never removes them.
        db.execSQL("INSERT OR IGNORE INTO artists (_id, artist, artist_key) VALUES (-1, '', '')");
        db.execSQL("INSERT OR IGNORE INTO albums (_id, album, album_key) VALUES (-1, '', '')");
        db.execSQL("INSERT OR IGNORE INTO genres (_id, name, name_key) VALUES (-1, '', '')");
        db.execSQL("INSERT OR IGNORE INTO composers (_id, name, name_key) VALUES (-1, '', '')");

        db.execSQL("CREATE TABLE IF NOT EXISTS playlists_map ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "playlist_id INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                + "play_order INTEGER NOT NULL DEFAULT 0,"
                + "backup_member_id INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS playlists_map_playlist_index ON playlists_map (playlist_id)");

        // Keyed by media_id alone: the cover art queries join it with objects on "_id=media_id",
        // which a second _id column would make ambiguous.
        db.execSQL("CREATE TABLE IF NOT EXISTS thumbnails ("
                + "media_id INTEGER PRIMARY KEY,"
                + "parent INTEGER NOT NULL DEFAULT -1,"
                + "hash TEXT,"
                + "folder_jacket_id INTEGER NOT NULL DEFAULT -1)");

        db.execSQL("CREATE TABLE IF NOT EXISTS folder_jackets ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "folder_id INTEGER,"
                + "storage_uuid TEXT,"
                + "_data TEXT,"
                + "format INTEGER,"
                + "hash TEXT,"
                + "date_added INTEGER,"
                + "date_modified INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS storages ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "storage_uuid TEXT NOT NULL UNIQUE,"
                + "last_mounted INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS cue_sheets ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "storage_uuid TEXT,"
                + "_data TEXT,"
                + "album TEXT,"
                + "artist TEXT,"
                + "album_key TEXT,"
                + "album_kana_order TEXT,"
                + "album_index TEXT,"
                + "date_added INTEGER,"
                + "date_modified INTEGER,"
                + "ape_id INTEGER NOT NULL DEFAULT -1,"
                + "ape_date_modified INTEGER NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS cue_sheet_tracks ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cue_sheet_id INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                + "track_order INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS party_media_extras ("
                + "media_id INTEGER PRIMARY KEY,"
                + "user_id TEXT,"
                + "user_name TEXT,"
                + "party_media_bpm INTEGER,"
                + "party_media_fade_in_start_time INTEGER,"
                + "party_media_fade_out_end_time INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS party_queue_tracks ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "media_id INTEGER NOT NULL,"
                + "play_order INTEGER NOT NULL DEFAULT 0)");

        // No AUTOINCREMENT: a new queue replaces all rows and numbers them from 1 again, as
        // PlayQueueEditor takes a row's _id - 1 as its position.
        db.execSQL("CREATE TABLE IF NOT EXISTS play_queue ("
                + "_id INTEGER PRIMARY KEY,"
                + "media_id INTEGER NOT NULL,"
                + "selection_source_id INTEGER)");
        // PlayQueueEditor fills both order tables with "INSERT INTO t VALUES (?,?)": the column
        // order here is (_id, order) and must stay so.
        db.execSQL("CREATE TABLE IF NOT EXISTS play_queue_original_order ("
                + "_id INTEGER PRIMARY KEY,"
                + "original_order INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS play_queue_play_order ("
                + "_id INTEGER PRIMARY KEY,"
                + "play_order INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS recently_added_albums ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "album_id INTEGER NOT NULL,"
                + "scan_date INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_albums ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "album_id INTEGER NOT NULL UNIQUE,"
                + "album_order INTEGER NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_playlists ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "playlist_id INTEGER NOT NULL UNIQUE,"
                + "playlist_order INTEGER NOT NULL DEFAULT 0)");

        createViews(db);
    }

    private static void createGroupTable(SQLiteDatabase db, String table, String nameColumn, String keyColumn,
                                         String indexColumn, String kanaOrderColumn, String normalizedColumn,
                                         String extraColumns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + nameColumn + " TEXT,"
                + keyColumn + " TEXT,"
                + indexColumn + " TEXT,"
                + kanaOrderColumn + " TEXT,"
                + extraColumns
                + normalizedColumn + " TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_key_index ON " + table + " (" + keyColumn + ")");
    }

    private static void createViews(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS music_view AS SELECT * FROM objects WHERE media_type=2");
        db.execSQL("CREATE VIEW IF NOT EXISTS hires_music_view AS SELECT * FROM music_view WHERE "
                + hiresCondition);
        db.execSQL("CREATE VIEW IF NOT EXISTS cd_quality_music_view AS SELECT * FROM music_view WHERE "
                + cdQualityCondition);
        db.execSQL("CREATE VIEW IF NOT EXISTS other_quality_music_view AS SELECT * FROM music_view WHERE NOT "
                + hiresCondition + " AND NOT " + cdQualityCondition);
        db.execSQL("CREATE VIEW IF NOT EXISTS folder_view AS SELECT * FROM objects WHERE media_type=6");
        db.execSQL("CREATE VIEW IF NOT EXISTS playlist_view AS SELECT " + playlistColumns + " FROM objects WHERE media_type IN (4,5)");
        db.execSQL("CREATE VIEW IF NOT EXISTS favorite_view AS SELECT " + playlistColumns + " FROM objects WHERE media_type=5");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuild(db);
    }

    /**
     * Drops every table and view and creates the empty schema again. The media is scanned anew
     * afterwards; playlists and favorites come back from the backup database.
     */
    void rebuild() {
        rebuild(getWritableDatabase());
    }

    private void rebuild(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (String view : views) {
                db.execSQL("DROP VIEW IF EXISTS " + view);
            }
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
