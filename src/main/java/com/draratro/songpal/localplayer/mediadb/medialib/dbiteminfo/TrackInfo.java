/*
 * Holds one audio track row from the player media store. The nested Creator queries the media
 * content URI with the row id appended and a wide projection. It then builds a TrackInfo whose
 * metaEnabled flag comes from an override or from the auto-scan setting. bindCursor lets the base
 * class bind the shared columns, copies each track column the cursor contains, and finally opens
 * the track's file with SpMetaParser to read the VBR flag. Numeric fields start at -1 to mean not
 * read, and most columns are checked for NULL so that a stored NULL keeps the sentinel.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.mediadb.provider.SpMetaParser;

/**
 * Audio file information class
 *
 * @see PlayerMediaStore.Audio.Media
 */
public class TrackInfo extends DbItemInfo {
    /**
     * The ID fields default to -1 and their columns are read without a NULL check, so -1 means
     * only that the column was absent.
     */
    private long artistId = -1;
    private String artistName;
    private long albumId = -1;
    private String albumName;
    private long albumArtistId = -1;
    private String albumArtist;
    private long effectiveArtistId = -1;
    private long genreId = -1;
    private String genreName;
    private long composerId = -1;
    private String composerName;
    /**
     * -1 until a non-NULL track column is read; the same rule holds for the totals, disc, year and
     * duration.
     */
    private int trackNumber = -1;
    private int totalTracks = -1;
    private int discNumber = -1;
    private int totalDiscs = -1;
    private int year = -1;
    private String title;
    private int duration = -1;
    /**
     * -1 unless a non-NULL date_last_played value is read.
     */
    private long dateLastPlayed = -1;
    private String mimeType;
    /**
     * Starts as UNKNOWN and is replaced by whatever fromCode returns for the stored code.
     */
    private MediaFile.Format format = MediaFile.Format.UNKNOWN;
    private MediaFile.Codec codec = MediaFile.Codec.UNKNOWN;
    /**
     * The four audio property fields stay -1 for an absent or NULL column, which the getters
     * report as information not available.
     */
    private int channelCount = -1;
    private int samplingRate = -1;
    private int bitsPerSample = -1;
    private int bitRate = -1;
    /**
     * The boolean flags default to false, which is also what a stored 0 maps to.
     */
    private boolean isHires;
    private boolean isFavorite;
    private boolean isVideo;
    private boolean isCompilation;
    private long mediaId = -1;
    /**
     * Not a cursor column; it is filled from the file itself at the end of bindCursor.
     */
    private boolean isVbr;
    private int startTime = -1;
    /**
     * Null means the column was absent or NULL, which keeps "no crossfade point" apart from a real
     * position of 0.
     */
    private Integer crossfadeFadeInStartTime;
    private Integer crossfadeFadeOutEndTime;
    /**
     * Final and fixed at construction; it decides which album id column bindCursor reads.
     */
    private final boolean metaEnabled;

    protected TrackInfo(boolean metaEnabled) {
        this.metaEnabled = metaEnabled;
    }

    @Override
    protected void bindCursor(Cursor cursor) {
        // Runs first, so the inherited fullPath and size are bound before the track columns and
        // before the VBR check below.
        super.bindCursor(cursor);
        {
            int idx = cursor.getColumnIndex("format");
            if (idx != -1) {
                // No NULL check here, unlike codec, so any present format column goes through
                // fromCode.
                format = MediaFile.Format.fromCode(cursor.getInt(idx));
            }
        }
        {
            int idx = cursor.getColumnIndex("title");
            // A NULL title keeps title null, the same result as an absent column.
            if (idx != -1 && !cursor.isNull(idx)) {
                title = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("mime_type");
            if (idx != -1) {
                mimeType = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("artist");
            if (idx != -1 && !cursor.isNull(idx)) {
                artistName = cursor.getString(idx);
            }
        }
        {
            // No NULL check, so a present artist_id column always replaces the -1 default.
            int idx = cursor.getColumnIndex("artist_id");
            if (idx != -1) {
                artistId = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("album");
            if (idx != -1 && !cursor.isNull(idx)) {
                albumName = cursor.getString(idx);
            }
        }
        {
            int idx;
            // With metadata enabled effective_album_id is read, otherwise album_id; both are in
            // the projection. For example, metaEnabled true with effective_album_id 30 and
            // album_id 12 gives albumId 30.
            if (metaEnabled) {
                idx = cursor.getColumnIndex("effective_album_id");
            } else {
                idx = cursor.getColumnIndex("album_id");
            }
            if (idx != -1) {
                albumId = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("album_artist");
            if (idx != -1 && !cursor.isNull(idx)) {
                albumArtist = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("album_artist_id");
            if (idx != -1) {
                albumArtistId = cursor.getLong(idx);
            }
        }
        {
            // Kept separately from artistId and albumArtistId; each comes from its own column.
            int idx = cursor.getColumnIndex("effective_artist_id");
            if (idx != -1) {
                effectiveArtistId = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("track");
            if (idx != -1 && !cursor.isNull(idx)) {
                trackNumber = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("total_tracks");
            if (idx != -1 && !cursor.isNull(idx)) {
                totalTracks = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("disc");
            if (idx != -1 && !cursor.isNull(idx)) {
                discNumber = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("total_discs");
            if (idx != -1 && !cursor.isNull(idx)) {
                totalDiscs = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("year");
            if (idx != -1 && !cursor.isNull(idx)) {
                year = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("duration");
            if (idx != -1 && !cursor.isNull(idx)) {
                duration = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("date_last_played");
            if (idx != -1 && !cursor.isNull(idx)) {
                dateLastPlayed = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("codec");
            // Only a non-NULL code replaces the UNKNOWN default.
            if (idx != -1 && !cursor.isNull(idx)) {
                codec = MediaFile.Codec.fromCode(cursor.getInt(idx));
            }
        }
        {
            int idx = cursor.getColumnIndex("channel");
            if (idx != -1 && !cursor.isNull(idx)) {
                channelCount = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("samplingrate");
            if (idx != -1 && !cursor.isNull(idx)) {
                samplingRate = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("bitspersample");
            if (idx != -1 && !cursor.isNull(idx)) {
                bitsPerSample = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("bitrate");
            if (idx != -1 && !cursor.isNull(idx)) {
                bitRate = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("is_hires");
            if (idx != -1) {
                // Any nonzero value counts as true, here and for the other flag columns below.
                isHires = (cursor.getInt(idx) != 0);
            }
        }
        {
            int idx = cursor.getColumnIndex("genre");
            if (idx != -1 && !cursor.isNull(idx)) {
                genreName = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("genre_id");
            if (idx != -1) {
                genreId = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("composer");
            if (idx != -1 && !cursor.isNull(idx)) {
                composerName = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("composer_id");
            if (idx != -1) {
                composerId = cursor.getLong(idx);
            }
        }
        {
            // Reads "is_favorites", the exact name listed in the Creator projection.
            int idx = cursor.getColumnIndex("is_favorites");
            if (idx != -1) {
                isFavorite = (cursor.getInt(idx) != 0);
            }
        }
        {
            int idx = cursor.getColumnIndex("media_id");
            if (idx != -1) {
                // Also the source of getSourceId, which narrows this value to int.
                mediaId = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("is_video");
            if (idx != -1) {
                isVideo = cursor.getInt(idx) != 0;
            }
        }
        {
            int idx = cursor.getColumnIndex("is_compilation");
            if (idx != -1) {
                isCompilation = cursor.getInt(idx) != 0;
            }
        }
        {
            int idx = cursor.getColumnIndex("start_time");
            if (idx != -1) {
                // No NULL check, so startTime stays -1 only when the column is absent.
                startTime = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("crossfade_fade_in_start_time");
            if (idx != -1 && !cursor.isNull(idx)) {
                // Boxed, so an absent or NULL column keeps the value null rather than -1.
                crossfadeFadeInStartTime = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("crossfade_fade_out_end_time");
            if (idx != -1 && !cursor.isNull(idx)) {
                crossfadeFadeOutEndTime = cursor.getInt(idx);
            }
        }

        // Runs after all columns are bound and uses the inherited fullPath; with a null path no
        // parser is created and isVbr stays false.
        if (fullPath != null) {
            SpMetaParser parser = new SpMetaParser();
            try {
                // Any exception from open or getBoolean is swallowed and leaves isVbr as it was,
                // while the finally block still closes the parser even when open failed.
                parser.open(fullPath);
                isVbr = parser.getBoolean(SpMetaParser.MetaType.IS_VBR, false);
            } catch (Exception e) {
                //ignore error
            } finally {
                parser.close();
            }
        }
    }

    /**
     * Get album artist ID
     *
     * @return album artist ID
     */
    public long getAlbumArtistId() {
        return albumArtistId;
    }

    /**
     * Get album artist name
     *
     * @return album artist name
     */
    public String getAlbumArtist() {
        return albumArtist;
    }

    /**
     * Get album ID
     *
     * @return album ID
     */
    public long getAlbumId() {
        return albumId;
    }

    /**
     * Get album name
     *
     * @return album name
     */
    public String getAlbumName() {
        return albumName;
    }

    /**
     * Get artist ID
     *
     * @return artist ID
     */
    public long getArtistId() {
        return artistId;
    }

    /**
     * Get artist name
     *
     * @return artist name
     */
    public String getArtistName() {
        return artistName;
    }

    /**
     * Get bit rate
     *
     * @return bit rate. Return <code>-1</code> if information is not available
     */
    public int getBitRate() {
        // Returns -1 when the bitrate column was absent or NULL.
        return bitRate;
    }

    /**
     * Get the number of bits per sample
     *
     * @return the number of bits per sample. Return <code>-1</code> if information is not available
     */
    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /**
     * Get number of channels
     *
     * @return number of channels. Return <code>-1</code> if information is not available
     */
    public int getChannelCount() {
        return channelCount;
    }

    /**
     * Get codec
     *
     * @return codec
     */
    public MediaFile.Codec getCodec() {
        return codec;
    }

    /**
     * Get composer ID
     *
     * @return composer ID
     */
    public long getComposerId() {
        return composerId;
    }

    /**
     * Get composer name
     *
     * @return composer name
     */
    public String getComposerName() {
        return composerName;
    }

    /**
     * Get fade-in start position of crossfade processing
     *
     * @return position. Return <code>null</code> if information is not available
     */
    public Integer getCrossfadeFadeInStartTime() {
        // Null rather than -1 when unknown, unlike the int getters.
        return crossfadeFadeInStartTime;
    }

    /**
     * Get fade-out end position of crossfade processing
     *
     * @return position. Return <code>null</code> if information is not available
     */
    public Integer getCrossfadeFadeOutEndTime() {
        return crossfadeFadeOutEndTime;
    }

    /**
     * Get disc number
     *
     * @return disc number
     */
    public int getDiscNumber() {
        return discNumber;
    }

    /**
     * Get duration
     *
     * @return duration
     */
    public int getDuration() {
        // -1 when the duration column was absent or NULL.
        return duration;
    }

    /**
     * Get effective artist ID
     *
     * @return effective artist ID
     */
    public long getEffectiveArtistId() {
        return effectiveArtistId;
    }

    /**
     * Get source ID
     *
     * @return source ID
     */
    public int getSourceId() {
        // Narrows the long mediaId to int, so values outside the int range wrap; for example,
        // 4294967297 becomes 1, and the -1 default stays -1.
        return (int) mediaId;
    }

    /**
     * Get file size
     *
     * @return file size in bytes
     */
    public int getFileSize() {
        // Returns the inherited size field.
        return size;
    }

    /**
     * Get metadata format
     *
     * @return format
     */
    public MediaFile.Format getFormat() {
        // UNKNOWN unless a format column was present.
        return format;
    }

    /**
     * Get genre id
     *
     * @return genre id
     */
    public long getGenreId() {
        return genreId;
    }

    /**
     * Get genre name
     *
     * @return genre name
     */
    public String getGenreName() {
        return genreName;
    }

    /**
     * Get media ID
     *
     * @return media ID
     */
    public long getMediaId() {
        // -1 when no media_id column was read.
        return mediaId;
    }

    /**
     * Get mime type
     *
     * @return mime type
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Get start position of track
     *
     * @return start position of track
     */
    public int getStartTime() {
        // -1 only when the start_time column was absent.
        return startTime;
    }

    /**
     * Get sampling rate
     *
     * @return sampling rate. Return <code>-1</code> if information is not available
     */
    public int getSamplingRate() {
        return samplingRate;
    }

    /**
     * Get title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get track number
     *
     * @return track number
     */
    public int getTrackNumber() {
        return trackNumber;
    }

    /**
     * Get year
     *
     * @return year (<code>-1</code> if information is not available)
     */
    public int getYear() {
        // -1 for an absent or NULL year column.
        return year;
    }

    /**
     * Get full path
     *
     * @return full path
     */
    public String getFullPath() {
        // The same inherited path that bindCursor passes to SpMetaParser.
        return fullPath;
    }

    /**
     * Have compilation flag
     *
     * @return true if compilation
     */
    public boolean isCompilation() {
        return isCompilation;
    }

    /**
     * Return true if it is a favorite track.
     *
     * @return favorite status
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Is High Resolution audio
     *
     * @return true if high resolution audio
     */
    public boolean isHires() {
        return isHires;
    }

    /**
     * Is VBR
     *
     * @return true if VBR, false if CBR
     */
    public boolean isVbr() {
        // Reflects only what SpMetaParser reported during bindCursor, and is false when the path
        // was null or reading failed.
        return isVbr;
    }

    /**
     * Is video file
     *
     * @return true if video file
     */
    public boolean isVideo() {
        return isVideo;
    }

    public static class Creator extends DbItemInfo.Creator<TrackInfo> {
        /**
         * bindCursor reads only the columns listed here. Removing one leaves its field at the
         * default, and removing either album id column breaks the matching metaEnabled branch.
         */
        private static final String[] projection = new String[]{
                "_id",
                "_size",
                "date_added",
                "date_modified",
                "full_path",
                "mount_state",

                "format",

                "mime_type",

                "title",

                "artist",
                "artist_id",
                "album",
                "album_id",
                "effective_album_id",
                "track",
                "total_tracks",
                "disc",
                "total_discs",
                "year",

                "album_artist",
                "album_artist_id",
                "effective_artist_id",

                "duration",
                "date_last_played",
                "codec",
                "channel",
                "samplingrate",
                "bitspersample",
                "bitrate",
                "is_hires",
                "genre",
                "genre_id",
                "composer",
                "composer_id",
                "is_favorites",
                "media_id",

                "is_video",
                "is_compilation",
                "start_time",
                "crossfade_fade_in_start_time",
                "crossfade_fade_out_end_time",
        };

        /**
         * When non-null, it takes precedence over the auto-scan setting in isMetaEnabled.
         */
        private Boolean metaOverride;

        public Creator(long id) {
            super(id);
        }

        private boolean isMetaEnabled(Context context) {
            if (metaOverride != null) {
                return metaOverride;
            } else {
                return MediaLibSettings.isAutoScanEnabled(context);
            }
        }

        @Override
        protected DbCursorBuilder buildQuery(Context context, long id) {
            // The inherited enabled flag picks the media content URI, and the row id is appended;
            // for example, id 21 gives that URI plus "/21".
            Uri uri = PlayerMediaStore.Audio.Media.getContentUri(enabled);
            uri = ContentUris.withAppendedId(uri, id);
            return new DbCursorBuilder(uri).setProjection(projection);
        }

        @Override
        protected TrackInfo createInfo(Context context) {
            // The flag is resolved once for each created instance and kept as final, so a later
            // settings change does not affect an existing TrackInfo.
            return new TrackInfo(isMetaEnabled(context));
        }
    }
}
