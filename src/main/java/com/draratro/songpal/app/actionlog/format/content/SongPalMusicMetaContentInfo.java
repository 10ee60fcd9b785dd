/*
 * Builds the track metadata record, content type 9003, which a caller fills field by field. Twenty
 * keys are declared, each with one entry in RESTRICTIONS, and the constructor hands that table to
 * ActionLog.ContentInfo. The setters route text through setString, whole-number fields through
 * setInteger and the duration through setLong, each returning this so calls chain. The setter
 * family a field uses matches the restriction class given to its key, so changing a field's type
 * means changing both.
 */
package com.draratro.songpal.app.actionlog.format.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalMusicMetaContentInfo extends ActionLog.ContentInfo<SongPalMusicMetaContentInfo> {
    /**
     * Entries split by value type: RestrictionString for text fields, RestrictionLong only for
     * duration, and RestrictionInteger for bitRate, bitDepth, samplingRate, isVideo and
     * isCompilation. Only title, artist and albumTitle pass true as the boolean argument. The
     * numeric arguments vary widely: duration spans Long.MIN_VALUE to Long.MAX_VALUE, isVideo and
     * isCompilation take 0 and 1, the other integers take 0 and Integer.MAX_VALUE, and
     * gracenoteFingerprint has the largest string figure, 10240.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(Key.trackId, false, null, 1, 256),
            new CSXActionLogField.RestrictionLong(Key.duration, false, Long.MIN_VALUE, Long.MAX_VALUE),
            new CSXActionLogField.RestrictionString(Key.title, true, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.artist, true, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.albumTitle, true, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.albumId, false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(Key.albumArtist, false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(Key.albumGenre, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.albumGenreLevel1, false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(Key.albumGenreLevel2, false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(Key.albumGenreLevel3, false, null, 1, 1024),
            new CSXActionLogField.RestrictionString(Key.codec, false, null, 1, 32),
            new CSXActionLogField.RestrictionInteger(Key.bitRate, false, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionInteger(Key.bitDepth, false, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionInteger(Key.samplingRate, false, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionString(Key.gracenoteFingerprint, false, null, 1, 10240),
            new CSXActionLogField.RestrictionString(Key.fileFormat, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.trackGenre, false, null, 1, 128),
            new CSXActionLogField.RestrictionInteger(Key.isVideo, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.isCompilation, false, 0, 1),
    };

    /**
     * Every instance shares the single static table, so edits to RESTRICTIONS affect all records
     * of this type at once.
     */
    public SongPalMusicMetaContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getContentTypeId() {
        return 9003;
    }

    /**
     * Stores under albumArtist, whose string entry has the 1024 figure also used by albumId and
     * the three genre levels.
     */
    public SongPalMusicMetaContentInfo setAlbumArtist(String albumArtist) {
        setString(Key.albumArtist, albumArtist);
        return this;
    }

    public SongPalMusicMetaContentInfo setAlbumGenre(String albumGenre) {
        setString(Key.albumGenre, albumGenre);
        return this;
    }

    public SongPalMusicMetaContentInfo setAlbumGenreLevel1(String albumGenreLevel1) {
        setString(Key.albumGenreLevel1, albumGenreLevel1);
        return this;
    }

    public SongPalMusicMetaContentInfo setAlbumGenreLevel2(String albumGenreLevel2) {
        setString(Key.albumGenreLevel2, albumGenreLevel2);
        return this;
    }

    public SongPalMusicMetaContentInfo setAlbumGenreLevel3(String albumGenreLevel3) {
        setString(Key.albumGenreLevel3, albumGenreLevel3);
        return this;
    }

    public SongPalMusicMetaContentInfo setAlbumId(String albumId) {
        setString(Key.albumId, albumId);
        return this;
    }

    public SongPalMusicMetaContentInfo setAlbumTitle(String albumTitle) {
        setString(Key.albumTitle, albumTitle);
        return this;
    }

    public SongPalMusicMetaContentInfo setArtist(String artist) {
        setString(Key.artist, artist);
        return this;
    }

    /**
     * Takes a boxed Integer, so a caller may pass null; what setInteger then does is decided by
     * the superclass.
     */
    public SongPalMusicMetaContentInfo setBitDepth(Integer bitDepth) {
        setInteger(Key.bitDepth, bitDepth);
        return this;
    }

    public SongPalMusicMetaContentInfo setBitRate(Integer bitRate) {
        setInteger(Key.bitRate, bitRate);
        return this;
    }

    public SongPalMusicMetaContentInfo setCodec(String codec) {
        setString(Key.codec, codec);
        return this;
    }

    /**
     * Takes a boxed Long for duration, the only long-valued field, which is stored through setLong
     * rather than setInteger.
     */
    public SongPalMusicMetaContentInfo setDuration(Long duration) {
        setLong(Key.duration, duration);
        return this;
    }

    public SongPalMusicMetaContentInfo setFileFormat(String fileFormat) {
        setString(Key.fileFormat, fileFormat);
        return this;
    }

    public SongPalMusicMetaContentInfo setGracenoteFingerprint(String gracenoteFingerprint) {
        setString(Key.gracenoteFingerprint, gracenoteFingerprint);
        return this;
    }

    /**
     * isCompilation and isVideo are plain Integers rather than booleans, and the restriction entry
     * for each gives the integer pair 0 and 1.
     */
    public SongPalMusicMetaContentInfo setIsCompilation(Integer isCompilation) {
        setInteger(Key.isCompilation, isCompilation);
        return this;
    }

    public SongPalMusicMetaContentInfo setIsVideo(Integer isVideo) {
        setInteger(Key.isVideo, isVideo);
        return this;
    }

    public SongPalMusicMetaContentInfo setSamplingRate(Integer samplingRate) {
        setInteger(Key.samplingRate, samplingRate);
        return this;
    }

    public SongPalMusicMetaContentInfo setTitle(String title) {
        setString(Key.title, title);
        return this;
    }

    public SongPalMusicMetaContentInfo setTrackGenre(String trackGenre) {
        setString(Key.trackGenre, trackGenre);
        return this;
    }

    /**
     * The setters run alphabetically, so their order says nothing about the order of Key or
     * RESTRICTIONS.
     */
    public SongPalMusicMetaContentInfo setTrackId(String trackId) {
        setString(Key.trackId, trackId);
        return this;
    }

    /**
     * The constants follow the same order as RESTRICTIONS. getKeyName() returns name(), so renaming a
     * constant such as gracenoteFingerprint changes the key string it reports.
     */
    private enum Key implements CSXActionLogField.Key {
        trackId,
        duration,
        title,
        artist,
        albumTitle,
        albumId,
        albumArtist,
        albumGenre,
        albumGenreLevel1,
        albumGenreLevel2,
        albumGenreLevel3,
        codec,
        bitRate,
        bitDepth,
        samplingRate,
        gracenoteFingerprint,
        fileFormat,
        trackGenre,
        isVideo,
        isCompilation,
        ;
        /**
         * One override in the enum body serves every constant, unlike the per-constant bodies in
         * the application-info class.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }
}
