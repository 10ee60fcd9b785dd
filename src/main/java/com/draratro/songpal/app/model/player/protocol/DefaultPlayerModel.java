/*
 * Holds the playing state of a device: track text, play modes, sources, tuner state and many track
 * details. Each setter compares the new value with the stored one and calls
 * listener.onPlayerChanged only on a real change, so setting the same value again notifies
 * nothing. The model passes itself as both SourceInfo and ContentInfo to its ThumbnailInfo, which
 * reads source and track text back while finding cover art, and shares one listener with it and
 * with LapTime. Source changes, updateMetaInfo and new tracks also reach the thumbnail.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.TrackChangeEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.model.player.BtPhoneStatus;
import com.draratro.songpal.app.model.player.ContentInfo;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.player.SourceInfo;
import com.draratro.songpal.app.model.player.SxmPlayStatus;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.model.player.TunerInfo;
import com.draratro.songpal.app.model.player.TunerPlayStatus;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.util.ZoneUtil;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import java.util.Objects;
import com.draratro.songpal.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultPlayerModel implements SourceInfo, ContentInfo, TunerInfo {
    protected final DeviceModel device;
    protected final ChangeListener listener;

    /**
     * title, artist and album are the track text given by setTitle, setArtist, setAlbum or
     * updateMetaInfo; they stay null until the first report or reset, and resetTrackInfo sets them
     * to empty strings.
     */
    private String title;
    private String artist;
    private String album;
    private PlayStatus playStatus;
    private RSPlayMode rsPlayMode;
    private Integer trackNumber;
    private String albumArtist;
    private SxmPlayStatus sxmStatus;
    private Integer sampleRate;
    private String coverArtUrl;
    /**
     * Separate from artist: setArtistName writes here and only getArtistName3 reads it, while
     * getArtistName returns artist.
     */
    private String artistName;
    /**
     * Likewise separate from album; setAlbumName writes here and getAlbumName3 reads it.
     */
    private String albumName;
    private Integer releaseYear;
    private String genre;
    private String playlistName;
    private String composer;
    private String subtitle;
    private String lyricist;
    private String conductor;
    private String contentKey;
    private String producer;
    private String remixer;
    private Integer playlistIndex;
    private Integer bitrate;
    private Integer discNumber;
    /**
     * currentSource is returned by getDetectedFunctionSource and changing it resets the track text
     * and the thumbnail; functionSource is returned by getFunctionSource and changing it only
     * notifies.
     */
    private FunctionSource currentSource;
    private FunctionSource functionSource;

    private BtPhoneStatus btPhoneStatus;

    /**
     * Stored and returned as the very object passed to setActionAvailability, without a copy.
     */
    private Map<Action, Boolean> actionAvailability;
    private AvailablePlayModes playModes;
    private ShuffleMode shuffleMode;
    private RepeatMode repeatMode;

    private TunerPlayStatus tunerPlayStatus;
    private TunerBandType tunerBandType;
    private Integer tunerPresetNumber;
    private String psName;

    protected final LapTime lapTime;

    private final ThumbnailInfo thumbnailInfo;

    public DefaultPlayerModel(DeviceModel device, ChangeListener listener) {
        // Both start non-null, so getDetectedFunctionSource and getFunctionSource have a value before
        // any source is reported (a speaker found on its home network before its renderer tells a track).
        currentSource = PlayerModel.DummySource.INSTANCE;
        functionSource = PlayerModel.DummySource.INSTANCE;
        // Modes, statuses, sources and the action map start non-null; the track text, the detail
        // fields, btPhoneStatus, sxmStatus, tunerPresetNumber and psName start null.
        playStatus = PlayStatus.UNKNOWN;
        actionAvailability = new HashMap<>();
        playModes = new AvailablePlayModes.Builder().build();
        shuffleMode = ShuffleMode.OFF;
        repeatMode = RepeatMode.OFF;
        rsPlayMode = RSPlayMode.PLAY_NORMAL;
        tunerPlayStatus = TunerPlayStatus.UNKNOWN;
        tunerBandType = TunerBandType.UNKNOWN;

        this.device = device;
        this.listener = listener;
        // this serves as both SourceInfo and ContentInfo, so the thumbnail reads the current
        // values of this model.
        thumbnailInfo = new ThumbnailInfo(device, this, this, listener);
        lapTime = new LapTime(listener);
    }

    /**
     * Empty strings rather than null; the constructor does not call this, so the three fields
     * start null.
     */
    private void resetTrackInfo() {
        title = "";
        artist = "";
        album = "";
    }

    @Override
    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    /**
     * The duration is kept in lapTime; updateLapTime writes it there.
     */
    @Override
    public Integer getDuration() {
        return lapTime.getDuration();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    @Override
    public RSPlayMode getRsPlayMode() {
        return rsPlayMode;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getArtistName() {
        return artist;
    }

    @Override
    public String getAlbumName() {
        return album;
    }

    @Override
    public AvailablePlayModes getAvailablePlayModes() {
        return playModes;
    }

    @Override
    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    @Override
    public LapTime getLapTime() {
        return lapTime;
    }

    @Override
    public ThumbnailInfo getThumbnailInfo() {
        return thumbnailInfo;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return functionSource;
    }

    public Integer getTrackNumber() {
        return trackNumber;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public SxmPlayStatus getSxmStatus() {
        return sxmStatus;
    }

    public Integer getSampleRate() {
        return sampleRate;
    }

    public String getCoverArtUrl() {
        return coverArtUrl;
    }

    /**
     * Returns artistName from setArtistName, not the artist that getArtistName gives.
     */
    public String getArtistName3() {
        return artistName;
    }

    public String getAlbumName3() {
        return albumName;
    }

    public Integer getReleaseYear() {
        return releaseYear;
    }

    public String getGenre() {
        return genre;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getComposer() {
        return composer;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getConductor() {
        return conductor;
    }

    public String getContentKey() {
        return contentKey;
    }

    public String getProducer() {
        return producer;
    }

    public String getRemixer() {
        return remixer;
    }

    public Integer getPlaylistIndex() {
        return playlistIndex;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    @Override
    public TunerBandType getTunerBandType() {
        return tunerBandType;
    }

    @Override
    public TunerPlayStatus getTunerPlayStatus() {
        return tunerPlayStatus;
    }

    @Override
    public Map<Action, Boolean> getAvailableActions() {
        return actionAvailability;
    }

    /**
     * Returns currentSource, which starts as the dummy source and changes only through
     * setCurrentSource.
     */
    @Override
    public FunctionSource getDetectedFunctionSource() {
        return currentSource;
    }

    public BtPhoneStatus getBtPhoneStatus() {
        return btPhoneStatus;
    }

    /**
     * Changes all three texts in one step and notifies once. The fields are stored before
     * thumbnailInfo.onMetaInfoChanged because the cover lookup it may start reads them back
     * through getTitle, getArtistName and getAlbumName. Example: the same three strings again
     * cause no lookup, no notification and no log entry.
     */
    public void updateMetaInfo(String title, String artist, String album) {
        if (!TextUtils.equals(title, this.title) ||
                !TextUtils.equals(artist, this.artist) ||
                !TextUtils.equals(album, this.album)) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            thumbnailInfo.onMetaInfoChanged(title, artist, album);
            listener.onPlayerChanged();
            // Logs with device.getPlayerModel() and the zone found for the device.
            LoggerWrapper.logPlayingMusicMetaUpdated(device.getDevice().getId(), device.getPlayerModel(), ZoneUtil.getZoneForDevice(device));
        }
    }

    /**
     * Calls no onPlayerChanged here; the duration goes to lapTime, which holds the same listener.
     */
    public void updateLapTime(Integer duration) {
        this.lapTime.setDuration(duration);
    }

    /**
     * lapTime is given the new status before the listener runs.
     */
    public void setPlayStatus(PlayStatus playStatus) {
        if (playStatus != this.playStatus) {
            this.playStatus = playStatus;
            lapTime.setPlayStatus(playStatus);
            listener.onPlayerChanged();
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (repeatMode != this.repeatMode) {
            this.repeatMode = repeatMode;
            listener.onPlayerChanged();
        }
    }

    public void setRsPlayMode(RSPlayMode rsPlayMode) {
        if (rsPlayMode != this.rsPlayMode) {
            this.rsPlayMode = rsPlayMode;
            listener.onPlayerChanged();
        }
    }

    /**
     * Unlike updateMetaInfo, the single-field setters for title, artist and album start no cover
     * lookup.
     */
    public void setTitle(String title) {
        if (!TextUtils.equals(title, this.title)) {
            this.title = title;
            listener.onPlayerChanged();
        }
    }

    public void setArtist(String artist) {
        if (!TextUtils.equals(artist, this.artist)) {
            this.artist = artist;
            listener.onPlayerChanged();
        }
    }

    public void setAlbum(String album) {
        if (!TextUtils.equals(album, this.album)) {
            this.album = album;
            listener.onPlayerChanged();
        }
    }

    /**
     * shuffleMode and repeatMode both start OFF, so reporting OFF first notifies nothing.
     */
    public void setShuffleMode(ShuffleMode shuffleMode) {
        if (shuffleMode != this.shuffleMode) {
            this.shuffleMode = shuffleMode;
            listener.onPlayerChanged();
        }
    }

    /**
     * playModes must be non-null because equals is called on it; a change is found with
     * AvailablePlayModes.equals.
     */
    public void setPlayModes(AvailablePlayModes playModes) {
        if (!playModes.equals(this.playModes)) {
            this.playModes = playModes;
            listener.onPlayerChanged();
        }
    }

    /**
     * A change is decided by FunctionSourceUtil.isSameSource rather than equals. On a change the
     * track text is emptied first, then the thumbnail is cleared and reloaded for the new source,
     * which calls onThumbnailChanged before onPlayerChanged runs here.
     */
    public void setCurrentSource(FunctionSource currentSource) {
        if (!FunctionSourceUtil.isSameSource(this.currentSource, currentSource)) {
            this.currentSource = currentSource;
            resetTrackInfo();
            thumbnailInfo.updateFunctionSource(currentSource);
            listener.onPlayerChanged();
        }
    }

    /**
     * Unlike setCurrentSource, this resets neither the track text nor the thumbnail.
     */
    public void setFunctionSource(FunctionSource functionSource) {
        // functionSource must be non-null because equals is called on it.
        if (!functionSource.equals(this.functionSource)) {
            this.functionSource = functionSource;
            listener.onPlayerChanged();
        }
    }

    /**
     * Integer fields use Objects.equals, which treats two nulls as equal and compares values
     * instead of object identity, so two separately boxed equal numbers count as no change.
     */
    public void setTrackNumber(Integer trackNumber) {
        if (!Objects.equals(trackNumber, this.trackNumber)) {
            this.trackNumber = trackNumber;
            listener.onPlayerChanged();
        }
    }

    public void setAlbumArtist(String albumArtist) {
        if (!TextUtils.equals(albumArtist, this.albumArtist)) {
            this.albumArtist = albumArtist;
            listener.onPlayerChanged();
        }
    }

    /**
     * Enum fields compare by identity, which is enough because each enum constant is a single
     * instance.
     */
    public void setSxmStatus(SxmPlayStatus sxmStatus) {
        if (sxmStatus != this.sxmStatus) {
            this.sxmStatus = sxmStatus;
            listener.onPlayerChanged();
        }
    }

    public void setSampleRate(Integer sampleRate) {
        if (!Objects.equals(sampleRate, this.sampleRate)) {
            this.sampleRate = sampleRate;
            listener.onPlayerChanged();
        }
    }

    public void setCoverArtUrl(String coverArtUrl) {
        if (!TextUtils.equals(coverArtUrl, this.coverArtUrl)) {
            this.coverArtUrl = coverArtUrl;
            listener.onPlayerChanged();
        }
    }

    public void setArtistName(String artistName) {
        if (!TextUtils.equals(artistName, this.artistName)) {
            this.artistName = artistName;
            listener.onPlayerChanged();
        }
    }

    public void setAlbumName(String albumName) {
        if (!TextUtils.equals(albumName, this.albumName)) {
            this.albumName = albumName;
            listener.onPlayerChanged();
        }
    }

    public void setReleaseYear(Integer releaseYear) {
        if (!Objects.equals(releaseYear, this.releaseYear)) {
            this.releaseYear = releaseYear;
            listener.onPlayerChanged();
        }
    }

    public void setGenre(String genre) {
        if (!TextUtils.equals(genre, this.genre)) {
            this.genre = genre;
            listener.onPlayerChanged();
        }
    }

    public void setPlaylistName(String playlistName) {
        if (!TextUtils.equals(playlistName, this.playlistName)) {
            this.playlistName = playlistName;
            listener.onPlayerChanged();
        }
    }

    public void setComposer(String composer) {
        if (!TextUtils.equals(composer, this.composer)) {
            this.composer = composer;
            listener.onPlayerChanged();
        }
    }

    public void setSubtitle(String subtitle) {
        if (!TextUtils.equals(subtitle, this.subtitle)) {
            this.subtitle = subtitle;
            listener.onPlayerChanged();
        }
    }

    public void setLyricist(String lyricist) {
        if (!TextUtils.equals(lyricist, this.lyricist)) {
            this.lyricist = lyricist;
            listener.onPlayerChanged();
        }
    }

    public void setBtPhoneStatus(BtPhoneStatus btPhoneStatus) {
        if (btPhoneStatus != this.btPhoneStatus) {
            this.btPhoneStatus = btPhoneStatus;
            listener.onPlayerChanged();
        }
    }

    public void setConductor(String conductor) {
        if (!TextUtils.equals(conductor, this.conductor)) {
            this.conductor = conductor;
            listener.onPlayerChanged();
        }
    }

    public void setContentKey(String contentKey) {
        if (!TextUtils.equals(contentKey, this.contentKey)) {
            this.contentKey = contentKey;
            listener.onPlayerChanged();
        }
    }

    public void setProducer(String producer) {
        if (!TextUtils.equals(producer, this.producer)) {
            this.producer = producer;
            listener.onPlayerChanged();
        }
    }

    public void setRemixer(String remixer) {
        if (!TextUtils.equals(remixer, this.remixer)) {
            this.remixer = remixer;
            listener.onPlayerChanged();
        }
    }

    public void setPlaylistIndex(Integer playlistIndex) {
        if (!Objects.equals(playlistIndex, this.playlistIndex)) {
            this.playlistIndex = playlistIndex;
            listener.onPlayerChanged();
        }
    }

    public void setBitrate(Integer bitrate) {
        if (!Objects.equals(bitrate, this.bitrate)) {
            this.bitrate = bitrate;
            listener.onPlayerChanged();
        }
    }

    public void setDiscNumber(Integer discNumber) {
        if (!Objects.equals(discNumber, this.discNumber)) {
            this.discNumber = discNumber;
            listener.onPlayerChanged();
        }
    }

    public Integer getDiscNumber() {
        return discNumber;
    }

    /**
     * actionAvailability must be non-null because equals is called on it; Map.equals compares
     * entries, so a new map with the same entries causes no notification.
     */
    public void setActionAvailability(Map<Action, Boolean> actionAvailability) {
        if (!actionAvailability.equals(this.actionAvailability)) {
            this.actionAvailability = actionAvailability;
            listener.onPlayerChanged();
        }
    }

    /**
     * tunerBandType starts at UNKNOWN, so a first report of UNKNOWN notifies nothing;
     * setTunerPlayStatus works the same way.
     */
    public void setTunerBandType(TunerBandType tunerBandType) {
        if (tunerBandType != this.tunerBandType) {
            this.tunerBandType = tunerBandType;
            listener.onPlayerChanged();
        }
    }

    public void setTunerPlayStatus(TunerPlayStatus tunerPlayStatus) {
        if (tunerPlayStatus != this.tunerPlayStatus) {
            this.tunerPlayStatus = tunerPlayStatus;
            listener.onPlayerChanged();
        }
    }

    /**
     * Only a Scalar device names its source; the other protocols have none.
     */
    public String getSourceName() {
        return null;
    }

    public Integer getTunerPresetNumber() {
        return tunerPresetNumber;
    }

    /**
     * Null means the tuner is on no preset.
     */
    public void setTunerPresetNumber(Integer tunerPresetNumber) {
        if (!Objects.equals(tunerPresetNumber, this.tunerPresetNumber)) {
            this.tunerPresetNumber = tunerPresetNumber;
            listener.onPlayerChanged();
        }
    }

    /**
     * The station name the tuner receives (RDS programme service name).
     */
    public String getPsName() {
        return psName;
    }

    public void setPsName(String psName) {
        if (!TextUtils.equals(psName, this.psName)) {
            this.psName = psName;
            listener.onPlayerChanged();
        }
    }

    /**
     * Unlike the setters, it makes no comparison and always notifies. The track text is emptied, a
     * TrackChangeEvent with the detected source and zone goes on the bus, the thumbnail is told,
     * and the lap time is set back to 0 before the listener runs.
     */
    public void notifyTrackChanged() {
        resetTrackInfo();
        Zone zone = ZoneUtil.getZoneForDevice(device);
        BusProvider.getBus().post(new TrackChangeEvent(
                device.getDevice().getId(),
                this.getDetectedFunctionSource(),
                zone
        ));
        // ThumbnailInfo.onTrackChanged only logs, so the cover stays as it was.
        thumbnailInfo.onTrackChanged();
        lapTime.setLapTime(0);
        listener.onPlayerChanged();
    }
}
