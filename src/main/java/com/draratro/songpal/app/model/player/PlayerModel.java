/*
 * Gives the app one player view over a device that may be reachable through several protocols at
 * once. One protocol-specific model is built for each protocol, and all of them share a single
 * change listener that forwards updates to this object's observers. Each getter recomputes the
 * active protocol through getProtocol, maps it to a model with getPlayerModel and delegates to it,
 * so a change of protocol or source redirects every later read. Many getters read a model field
 * under a different name, so the field read matters more than the getter's name.
 */
package com.draratro.songpal.app.model.player;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.protocol.ChangeListener;
import com.draratro.songpal.app.model.player.protocol.DefaultPlayerModel;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.model.player.protocol.DsappliPlayerModel;
import com.draratro.songpal.app.model.player.protocol.EmptyPlayerModel;
import com.draratro.songpal.app.model.player.protocol.LocalPlayerModel;
import com.draratro.songpal.app.model.player.protocol.ScalarPlayerModel;
import com.draratro.songpal.app.model.player.protocol.TandemPlayerModel;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class PlayerModel extends WeakObservable implements SourceInfo, ContentInfo, TunerInfo {

    /**
     * The order tried when several protocols are connected: the first one listed that is in
     * protocols wins. For example, {UPNP, TANDEM_BT} picks TANDEM_BT before getProtocol's source
     * checks, and TANDEM_IP comes before the Bluetooth variants.
     */
    private static final Protocol[] protocolPriority = new Protocol[] {
            Protocol.SCALAR,
            Protocol.TANDEM_IP,
            Protocol.TANDEM_BT,
            Protocol.TANDEM_BLE,
            Protocol.UPNP,
    };

    /**
     * The connected protocols, copied from the device model in the constructor and replaced in
     * full by setProtocols.
     */
    private final Set<Protocol> protocols = EnumSet.noneOf(Protocol.class);

    /**
     * Shared by every protocol model. Thumbnail and lap-time changes pass the changed object to
     * observers so they can update just that part; onPlayerChanged notifies with no argument and
     * then clears the changed flag.
     */
    private final ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onThumbnailChanged(ThumbnailInfo dat) {
            setChanged();
            notifyObservers(dat);
        }

        @Override
        public void onPlayerChanged() {
            setChanged();
            notifyObservers();
            clearChanged();
        }

        @Override
        public void onLapTimeChanged(LapTime dat) {
            setChanged();
            notifyObservers(dat);
        }
    };

    private final ScalarPlayerModel scalarModel;

    private final TandemPlayerModel tandemBtModel;

    private final TandemPlayerModel tandemIpModel;

    private final DlnaPlayerModel dlnaModel;

    private final DsappliPlayerModel dsappliModel;

    private final LocalPlayerModel localModel;

    /**
     * Fallback for protocols with no model of their own; it is an EmptyPlayerModel.
     */
    private final DefaultPlayerModel defaultModel;

    private final DeviceModel deviceModel;

    /**
     * Every model is created up front, so switching protocol later needs no construction; the two
     * tandem fields are separate instances of the same class.
     */
    public PlayerModel(DeviceModel model) {
        this.protocols.addAll(model.getConnectedProtocols());
        deviceModel = model;
        scalarModel = new ScalarPlayerModel(model, changeListener);
        tandemBtModel = new TandemPlayerModel(model, changeListener);
        tandemIpModel = new TandemPlayerModel(model, changeListener);
        dlnaModel = new DlnaPlayerModel(model, changeListener);
        dsappliModel = new DsappliPlayerModel(model, changeListener);
        localModel = new LocalPlayerModel(model, changeListener);
        defaultModel = new EmptyPlayerModel(model, changeListener);
    }

    /**
     * Picks the protocol whose model supplies the detected function source. Unlike getProtocol,
     * for a PAS_FY14 device it consults only the DLNA model's detected source. In the priority
     * loop it returns the first connected protocol without redirecting home-network sources to
     * UPNP. Other legacy types fall through to that loop, because the switch has no default.
     */
    private Protocol findPrimaryProtocol() {
        if (deviceModel.getDevice().getUpnp() != null) {
            switch (deviceModel.getDevice().getUpnp().getDescription().getLegacyType()) {
                case PAS_FY14:
                    switch (dlnaModel.getDetectedFunctionSource().getType()) {
                        case HOME_NETWORK:
                        case MUSIC_SERVICE:
                            return Protocol.UPNP;
                    }
                    break;
                case BDV_FY14:
                    return Protocol.UPNP;
            }
        }

        for (Protocol priority : protocolPriority) {
            if (protocols.contains(priority)) {
                return priority;
            }
        }

        return Protocol.UNKNOWN;
    }

    private DefaultPlayerModel getPlayerModel(Protocol protocol) {
        // A mobile device always reads from the local model, whatever the protocol.
        if (deviceModel.isMobileDevice()) {
            return localModel;
        }

        switch (protocol) {
            case SCALAR:
                return scalarModel;
            case TANDEM_BT:
            // Both Bluetooth tandem protocols share one model; UNKNOWN and any other protocol land
            // on the empty default model.
            case TANDEM_BLE:
                return tandemBtModel;
            case TANDEM_IP:
                return tandemIpModel;
            case UPNP:
                return dlnaModel;
            default:
                return defaultModel;
        }
    }

    private DefaultPlayerModel getCurrentPlayerModel() {
        // Recomputed on every call, so two successive getters can answer from different models if
        // the protocol set or the detected source changes between them.
        return getPlayerModel(getProtocol());
    }

    @Override
    public PlayStatus getPlayStatus() {
        return getCurrentPlayerModel().getPlayStatus();
    }

    @Override
    public RSPlayMode getRsPlayMode() {
        return getCurrentPlayerModel().getRsPlayMode();
    }

    /**
     * Reads the current model's composer field; the getters below likewise take differently named
     * fields.
     */
    public String getArtistName2() {
        return getCurrentPlayerModel().getComposer();
    }

    public String getAlbumName2() {
        return getCurrentPlayerModel().getSubtitle();
    }

    public BtPhoneStatus getBtPhoneStatus() {
        return getCurrentPlayerModel().getBtPhoneStatus();
    }

    /**
     * The genre comes from the lyricist field.
     */
    public String getGenreName() {
        return getCurrentPlayerModel().getLyricist();
    }

    /**
     * The folder name comes from the content key field.
     */
    public String getFolderName() {
        return getCurrentPlayerModel().getContentKey();
    }

    /**
     * The playlist name reads the producer field, which getDabEnsembleLabel also reads.
     */
    public String getPlaylistName() {
        return getCurrentPlayerModel().getProducer();
    }

    public String getSourceName() {
        return getCurrentPlayerModel().getSourceName();
    }

    /**
     * Reads the same remixer field as getDabServiceLabel.
     */
    public String getRemixer() {
        return getCurrentPlayerModel().getRemixer();
    }

    public DlnaPlayerModel getDlnaModel() {
        return dlnaModel;
    }

    public LocalPlayerModel getLocalModel() {
        return localModel;
    }

    /** What the device tells of the content now playing: its music service, read from the DLNA metadata. */
    public PlayingContentInfo getPlayingContentInfo() {
        // A null service id is passed through, so MusicService.getId returns null when the DLNA
        // metadata has none.
        String serviceId = dlnaModel != null ? dlnaModel.getCurrentMetaData().serviceId : null;
        return new PlayingContentInfo(new MusicService(serviceId));
    }

    /** The support information of the device; no protocol supplies any, so it is empty. */
    public SupportInfo getSupportInfo() {
        return SupportInfo.EMPTY;
    }

    /**
     * Chooses the protocol whose model answers the content getters. For a PAS_FY14 device with a
     * UPnP description, it returns UPNP when the relevant detected source is home network or music
     * service. That source comes from the DLNA model when TANDEM_IP is connected or no tandem link
     * is, and from the Bluetooth tandem model otherwise. A BDV_FY14 device always uses UPNP. In
     * all other cases the first connected protocol in priority order is taken, with the redirects
     * below.
     */
    public Protocol getProtocol() {
        if (deviceModel.getDevice().getUpnp() != null) {
            switch (deviceModel.getDevice().getUpnp().getDescription().getLegacyType()) {
                case PAS_FY14:
                    if (protocols.contains(Protocol.TANDEM_IP)) {
                        switch (dlnaModel.getDetectedFunctionSource().getType()) {
                            case HOME_NETWORK:
                            case MUSIC_SERVICE:
                                return Protocol.UPNP;
                        }
                    } else if (protocols.contains(Protocol.TANDEM_BT) || protocols.contains(Protocol.TANDEM_BLE)) {
                        switch (tandemBtModel.getDetectedFunctionSource().getType()) {
                            case HOME_NETWORK:
                            case MUSIC_SERVICE:
                                return Protocol.UPNP;
                        }
                    } else {
                        switch (dlnaModel.getDetectedFunctionSource().getType()) {
                            case HOME_NETWORK:
                            case MUSIC_SERVICE:
                                return Protocol.UPNP;
                        }
                    }
                    break;
                case BDV_FY14:
                    return Protocol.UPNP;
            }
        }

        // Example: protocols {TANDEM_BT, UPNP} on a device without a UPnP part. SCALAR and
        // TANDEM_IP are absent and TANDEM_BT matches, giving UPNP if the tandem model detects
        // HOME_NETWORK and TANDEM_BT otherwise.
        for (Protocol priority : protocolPriority) {
            if (protocols.contains(priority)) {
                switch (priority) {
                    case SCALAR:
                        // SCALAR hands over to UPNP for a home-network source, and also whenever
                        // Utils.isSourceAvailable accepts its detected source.
                        if (scalarModel.getDetectedFunctionSource().getType() == FunctionSource.Type.HOME_NETWORK) {
                            return Protocol.UPNP;
                        } else if (Utils.isSourceAvailable(deviceModel.getDevice(), scalarModel.getDetectedFunctionSource())) {
                            return Protocol.UPNP;
                        }
                        break;
                    case TANDEM_BT:
                    case TANDEM_BLE:
                        if (tandemBtModel.getDetectedFunctionSource().getType() == FunctionSource.Type.HOME_NETWORK) {
                            return Protocol.UPNP;
                        }
                        break;
                }
                // Any matched protocol that was not redirected is returned as it is; a lower
                // priority is never tried once one matches.
                return priority;
            }
        }

        // Reached only when no prioritized protocol is connected; getPlayerModel maps it to the
        // default model unless the device is mobile.
        return Protocol.UNKNOWN;
    }

    public Integer getTrackNumber() {
        // The track number reads the playlist index, and getTotalTracks reads the disc number
        // field that getTunerFrequency also reads.
        return getCurrentPlayerModel().getPlaylistIndex();
    }

    public Integer getTotalTracks() {
        return getCurrentPlayerModel().getDiscNumber();
    }

    public ScalarPlayerModel getScalarModel() {
        return scalarModel;
    }

    public String getPresetName() {
        // The preset name comes from artistName3, the station name from the genre field and the
        // preset number from the bitrate field.
        return getCurrentPlayerModel().getArtistName3();
    }

    @Override
    public Map<Action, Boolean> getAvailableActions() {
        return getCurrentPlayerModel().getAvailableActions();
    }

    public String getStationName() {
        return getCurrentPlayerModel().getGenre();
    }

    public Integer getPresetNumber() {
        return getCurrentPlayerModel().getBitrate();
    }

    @Override
    public FunctionSource getDetectedFunctionSource() {
        // Uses findPrimaryProtocol instead of getProtocol, so the detected source can come from a
        // different model than getFunctionSource does, for example when getProtocol redirects to
        // UPNP.
        return getPlayerModel(findPrimaryProtocol()).getDetectedFunctionSource();
    }

    public Integer getTotalTime() {
        // The total time reads the sample rate field; the Sxm getters below read albumName3, the
        // release year, the cover art URL and the album artist.
        return getCurrentPlayerModel().getSampleRate();
    }

    public String getSxmChannelName() {
        return getCurrentPlayerModel().getAlbumName3();
    }

    public SxmPlayStatus getSxmPlayStatus() {
        return getCurrentPlayerModel().getSxmStatus();
    }

    public Integer getSxmChannelId() {
        return getCurrentPlayerModel().getReleaseYear();
    }

    @Override
    public AvailablePlayModes getAvailablePlayModes() {
        return getCurrentPlayerModel().getAvailablePlayModes();
    }

    public String getSxmArtistName() {
        return getCurrentPlayerModel().getCoverArtUrl();
    }

    @Override
    public Integer getDuration() {
        return getCurrentPlayerModel().getDuration();
    }

    @Override
    public String getTitle() {
        return getCurrentPlayerModel().getTitle();
    }

    @Override
    public FunctionSource getFunctionSource() {
        return getCurrentPlayerModel().getFunctionSource();
    }

    public String getSxmTitle() {
        return getCurrentPlayerModel().getAlbumArtist();
    }

    public TandemPlayerModel getTandemPlayerModel() {
        // TANDEM_IP wins when connected; otherwise the Bluetooth tandem model is returned even
        // when no tandem protocol is connected.
        return protocols.contains(Protocol.TANDEM_IP) ? tandemIpModel : tandemBtModel;
    }

    @Override
    public TunerBandType getTunerBandType() {
        return getCurrentPlayerModel().getTunerBandType();
    }

    public Integer getTunerPresetNumber() {
        return getCurrentPlayerModel().getTunerPresetNumber();
    }

    @Override
    public ThumbnailInfo getThumbnailInfo() {
        return getCurrentPlayerModel().getThumbnailInfo();
    }

    /**
     * The tuner frequency in Hz, stored where getTotalTracks reads it.
     */
    public Integer getTunerFrequency() {
        return getCurrentPlayerModel().getDiscNumber();
    }

    public String getPsName() {
        return getCurrentPlayerModel().getPsName();
    }

    /*
     * The DAB labels, read from the fields TunerConverter.applyExtensionName writes them to.
     */
    public String getDabServiceLabel() {
        return getCurrentPlayerModel().getRemixer();
    }

    public String getDabComponentLabel() {
        return getCurrentPlayerModel().getConductor();
    }

    public String getDabEnsembleLabel() {
        return getCurrentPlayerModel().getProducer();
    }

    /**
     * The SiriusXM content info text, which only tandem devices report.
     */
    public String getSxmReceivingText() {
        return getTandemPlayerModel().getContentInfo();
    }

    public String getTunerFrequencyName() {
        return getCurrentPlayerModel().getPlaylistName();
    }

    @Override
    public String getAlbumName() {
        return getCurrentPlayerModel().getAlbumName();
    }

    public void setProtocols(Set<Protocol> protocols) {
        // The set is refilled in place because the field is final; onPlayerChanged then makes
        // observers read again through the new protocol choice.
        this.protocols.clear();
        this.protocols.addAll(protocols);
        this.changeListener.onPlayerChanged();
    }

    @Override
    public TunerPlayStatus getTunerPlayStatus() {
        return getCurrentPlayerModel().getTunerPlayStatus();
    }

    @Override
    public ShuffleMode getShuffleMode () {
        return getCurrentPlayerModel().getShuffleMode();
    }

    @Override
    public String getArtistName () {
        return getCurrentPlayerModel().getArtistName();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return getCurrentPlayerModel().getRepeatMode();
    }

    @Override
    public LapTime getLapTime() {
        return getCurrentPlayerModel().getLapTime();
    }

    /**
     * Placeholder source: index -1, type OTHER, empty id, name and title, and always available.
     */
    public static class DummySource implements FunctionSource {
        /**
         * Shared instance; the class holds no state.
         */
        public final static DummySource INSTANCE = new DummySource();

        @Override
        public String getFunctionName() {
            return "";
        }

        @Override
        public String getId() {
            return "";
        }

        @Override
        public int getIndex() {
            return -1;
        }

        @Override
        public Type getType() {
            return Type.OTHER;
        }

        @Override
        public IconIdInfo getIconIdInfo() {
            return IconIdInfo.fromKey("");
        }

        @Override
        public NavigationType getNavigationType() {
            return NavigationType.UNDEFINED;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Value holder returned by getPlayingContentInfo.
     */
    public static class PlayingContentInfo {
        public final MusicService musicService;

        public PlayingContentInfo(MusicService musicService) {
            this.musicService = musicService;
        }
    }

    public static class MusicService {
        private final String id;

        public MusicService(String id) {
            this.id = id;
        }

        /** The music service id (for example "MUSIC_SERVICE_RADIKO"); null when unknown. */
        public String getId() {
            return id;
        }
    }

    /** Support links of a device, per function source. Nothing in the app supplies them. */
    public static class SupportInfo {
        public static final SupportInfo EMPTY = new SupportInfo();

        /** The id of the support page for an error of the source; empty when there is none. */
        public String getErrorLinkId(FunctionSource source) {
            return "";
        }
    }
}
