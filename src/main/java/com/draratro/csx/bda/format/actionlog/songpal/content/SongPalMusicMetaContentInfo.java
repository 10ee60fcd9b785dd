package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Every field starts null. The numeric fields are Long and Integer rather than primitives, so an
 * unset number reads back as null instead of 0. Setters only store their argument; no length or
 * range check happens on assignment.
 */
public class SongPalMusicMetaContentInfo {
    private String trackId = null;
    /**
     * The duration getter's Restriction uses Long.MAX_VALUE and Long.MIN_VALUE, the two extreme
     * values of the type.
     */
    private Long duration = null;
    /**
     * The getters for title, artist and albumTitle are the only ones in this class with a = true;
     * the other string getters leave a unset.
     */
    private String title = null;
    private String artist = null;
    private String albumTitle = null;
    private String albumId = null;
    private String albumArtist = null;
    private String albumGenre = null;
    /**
     * The three genre levels are independent fields. Setting one level neither sets nor clears the
     * other two.
     */
    private String albumGenreLevel1 = null;
    private String albumGenreLevel2 = null;
    private String albumGenreLevel3 = null;
    private String codec = null;
    /**
     * The getters for bitRate, bitDepth and samplingRate share one Restriction: c is
     * Integer.MAX_VALUE and d is 0. The duration getter differs, with d = Long.MIN_VALUE.
     */
    private Integer bitRate = null;
    private Integer bitDepth = null;
    private Integer samplingRate = null;
    /**
     * The fingerprint getter has c = 10240, the largest c among the string getters here. Most of
     * the others use 128, 256 or 1024.
     */
    private String gracenoteFingerprint = null;
    private String fileFormat = null;
    private String trackGenre = null;

    /**
     * Set the bitRate.
     *
     * @param bitRate the bitRate to set
     */
    public void setBitRate(Integer bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Set the duration.
     *
     * @param duration the duration to set
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * Set the track id.
     *
     * @param trackId the track id to set
     */
    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    /**
     * Set the bitDepth.
     *
     * @param bitDepth the bitDepth to set
     */
    public void setBitDepth(Integer bitDepth) {
        this.bitDepth = bitDepth;
    }

    /**
     * Set the title.
     *
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the samplingRate.
     *
     * @param samplingRate the samplingRate to set
     */
    public void setSamplingRate(Integer samplingRate) {
        this.samplingRate = samplingRate;
    }

    /**
     * Set the artist.
     *
     * @param artist the artist to set
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Set the albumTitle.
     *
     * @param albumTitle the albumTitle to set
     */
    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    /**
     * Set the albumId .
     *
     * @param albumId the albumId to be set.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Set the albumArtist.
     *
     * @param albumArtist the albumArtist to set
     */
    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    /**
     * Set the albumGenre.
     *
     * @param albumGenre the albumGenre to set
     */
    public void setAlbumGenre(String albumGenre) {
        this.albumGenre = albumGenre;
    }

    /**
     * Set albumGenreLevel1 .
     *
     * @param albumGenreLevel1 the albumGenreLevel1 to set
     */
    public void setAlbumGenreLevel1(String albumGenreLevel1) {
        this.albumGenreLevel1 = albumGenreLevel1;
    }

    /**
     * Set albumGenreLevel3.
     *
     * @param albumGenreLevel3 the albumGenreLevel3 to be set
     */
    public void setAlbumGenreLevel3(String albumGenreLevel3) {
        this.albumGenreLevel3 = albumGenreLevel3;
    }

    /**
     * Set the codec.
     *
     * @param codec the codec to set
     */
    public void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * Setter for GracenoteFingerprint.
     *
     * @param gracenoteFingerprint
     *            the gracenoteFingerprint to be set.
     */
    public void setGracenoteFingerprint(String gracenoteFingerprint) {
        this.gracenoteFingerprint = gracenoteFingerprint;
    }

    /**
     * Setter for fileFormat .
     *
     * @param fileFormat the fileFormat to be set
     */
    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    /**
     * Setter for trackGenre .
     *
     * @param trackGenre the trackGenre to be set
     */
    public void setTrackGenre(String trackGenre) {
        this.trackGenre = trackGenre;
    }

    /**
     * Getter for the albumArtist.
     *
     * @return the albumArtist
     */
    @Restriction(maxValue = 1024, minValue = 1)
    public String getAlbumArtist() {
        return albumArtist;
    }

    /**
     * Getter for the Album Genre.
     *
     * @return the albumGenre
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getAlbumGenre() {
        return albumGenre;
    }

    /**
     * Getter for the albumGenreLevel1.
     *
     * @return top level category for album genre.
     */
    @Restriction(maxValue = 1024, minValue = 1)
    public String getAlbumGenreLevel1() {
        return albumGenreLevel1;
    }

    /**
     * Getter for the albumGenreLevel2.
     *
     * @return mid level category for album genre.
     */
    @Restriction(maxValue = 1024, minValue = 1)
    public String getAlbumGenreLevel2() {
        return albumGenreLevel2;
    }

    /**
     * Getter for the albumGenreLevel3.
     *
     * @return bottom level category for album genre.
     */
    @Restriction(maxValue = 1024, minValue = 1)
    public String getAlbumGenreLevel3() {
        return albumGenreLevel3;
    }

    /**
     * Getter for the albumId.
     *
     * @return the albumId.
     */
    @Restriction(maxValue = 1024, minValue = 1)
    public String getAlbumId() {
        return albumId;
    }

    /**
     * Getter for the albumTitle information.
     *
     * @return the albumTitle
     */
    @Restriction(required = true, maxValue = 128, minValue = 1)
    public String getAlbumTitle() {
        return albumTitle;
    }

    /**
     * Getter for the artist.
     *
     * @return the artist
     */
    @Restriction(required = true, maxValue = 128, minValue = 1)
    public String getArtist() {
        return artist;
    }

    /**
     * Getter for the bitDepth.
     *
     * @return the bitDepth
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getBitDepth() {
        return bitDepth;
    }

    /**
     * Getter for the bitRate.
     *
     * @return the bitRate
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getBitRate() {
        return bitRate;
    }

    /**
     * Getter for the codec.
     *
     * @return the codec which was used in the track.
     */
    @Restriction(maxValue = 32, minValue = 1)
    public String getCodec() {
        return codec;
    }

    /**
     * Getter for the duration.
     *
     * @return the duration
     */
    @Restriction(maxValue = Long.MAX_VALUE, minValue = Long.MIN_VALUE)
    public Long getDuration() {
        return duration;
    }

    /**
     * Getter for the file format.
     *
     * @return the file format
     */
    @Restriction(maxValue = 32, minValue = 1)
    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * Getter for the Gracenote fingerprint.
     *
     * @return the Gracenote fingerprint.
     */
    @Restriction(maxValue = 10240, minValue = 1)
    public String getGracenoteFingerprint() {
        return gracenoteFingerprint;
    }

    /**
     * Getter for the samplingRate.
     *
     * @return the samplingRate
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getSamplingRate() {
        return samplingRate;
    }

    /**
     * Getter for the title information.
     *
     * @return the title
     */
    @Restriction(required = true, maxValue = 128, minValue = 1)
    public String getTitle() {
        return title;
    }

    /**
     * Getter for the track genre.
     *
     * @return the trackGenre
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getTrackGenre() {
        return trackGenre;
    }

    /**
     * Getter for the trackId.
     *
     * @return the trackId
     */
    @Restriction(maxValue = 256, minValue = 1)
    public String getTrackId() {
        return trackId;
    }

    /**
     * Setter for albumGenreLevel2 .
     *
     * @param albumGenreLevel2 the albumGenreLevel2 to be set
     */
    public void setAlbumGenreLevel2(String albumGenreLevel2) {
        this.albumGenreLevel2 = albumGenreLevel2;
    }
}
