/*
 * Inserts one audio file shared by a party guest into the PartyGuestMedia table and returns the
 * new row id, or -1 when nothing is inserted. The optional title, artist and album set beforehand
 * are passed to MediaMetadataBuilder, which builds values from them and the file. File attributes
 * and the guest's id and name are then added before the insert.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class PartyGuestMediaRegistrar {

    private final File file;
    private final String userId;
    private final String userName;
    private String title;
    private String artist;
    private String album;

    public PartyGuestMediaRegistrar(File file, String userId, String userName) {
        this.file = file;
        this.userId = userId;
        this.userName = userName;
    }

    private ContentValues buildMediaValues() {
        ContentValues values = new ContentValues();

        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("display_name", MediaFile.getBaseName(file.getPath()));
        // date_added is the insert time in milliseconds; date_modified is the file's own
        // timestamp, also in milliseconds.
        values.put("date_added", System.currentTimeMillis());
        values.put("date_modified", file.lastModified());
        values.put("parent", -1L);
        values.put("mime_type", MediaFile.getMimeType(file.getPath()));

        return values;
    }

    public long insertMedia(Context context) {
        // Missing files, directories and non-audio files return -1 before any metadata is built.
        if (!file.isFile() || !MediaFile.isAudioFile(file.getPath())) {
            return -1;
        }

        ScanCommandHelper.MediaMetadataBuilder metadataBuilder
                = new ScanCommandHelper.MediaMetadataBuilder();
        metadataBuilder.setTitle(this.title);
        metadataBuilder.setArtist(this.artist);
        metadataBuilder.setAlbum(this.album);

        ContentValues values = metadataBuilder.buildContentValues(this.file);
        // A null result from the metadata builder also means no insert.
        if (values == null) {
            return -1;
        }
        // File attributes are merged last, so they replace any same-named keys from the metadata
        // values.
        values.putAll(buildMediaValues());

        values.put("crossfade_fade_in_start_time", (Integer) null);
        values.put("crossfade_fade_out_end_time", (Integer) null);

        values.put("user_id", this.userId);
        values.put("user_name", this.userName);

        Uri uri = context.getContentResolver().insert(
                PlayerMediaStore.Audio.PartyGuestMedia.getUri(), values);

        // A null URI from the resolver means the insert failed, which is reported as -1.
        if (uri != null) {
            return ContentUris.parseId(uri);
        }

        return -1;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
