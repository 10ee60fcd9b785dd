/*
 * Pairs each MediaStore external-storage content URI with a number whose hundreds digit groups the
 * kind: 1 for video, 2 for audio tables, 3 for images.
 */
package com.draratro.huey.dlna;

import android.net.Uri;
import android.provider.MediaStore;

public enum HueyMediaUri {
    VIDEO_MEDIA(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            101),

    MUSIC_MEDIA(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            201),

    MUSIC_ARTISTS(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
            202),

    MUSIC_ALBUMS(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            203),

    MUSIC_GENRES(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
            204),

    PHOTO_MEDIA(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            301);

    private final Uri uri;
    /**
     * Each constant has a distinct number, so a number picks out one URI.
     */
    private final int num;
    HueyMediaUri(Uri uri, int num) {
        this.uri = uri;
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public Uri getUri() {
        return uri;
    }

}
