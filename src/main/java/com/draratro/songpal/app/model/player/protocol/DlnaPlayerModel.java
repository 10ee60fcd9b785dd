/*
 * Tracks a player reached over UPnP AV transport. GENA events come in through onGenaEvent and are
 * merged into lastGenaEvent, which supplies play status, play mode and transport actions; their
 * track metadata fills currentMetaData and musicServiceInfo. getHomeNetworkType sorts the playing
 * stream into a kind using the detected function source and currentMetaData, and most getters
 * branch on that kind, reading next, previous and play mode from the shared content queue when the
 * phone's own content plays. Play status and metadata changes are passed to ContentQueueManager,
 * and a handled event ends with a listener notification unless it is dropped early.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.protocol.upnp.ContentQueueManager;
import com.draratro.songpal.app.protocol.upnp.IContentQueue;
import com.draratro.songpal.app.protocol.upnp.LegacyFunctionDetector;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.app.protocol.upnp.PlayingContentUpdater;
import com.draratro.songpal.app.protocol.upnp.UpnpSource;
import com.draratro.songpal.app.protocol.upnp.UpnpUtils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.bivl.BivlFeed;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.upnp.gena.AvtGenaEvent;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DlnaPlayerModel extends DefaultPlayerModel {

    private static final String LOG_TAG = DlnaPlayerModel.class.getSimpleName();

    private final DeviceId deviceId;

    /**
     * Starts as AvtGenaEvent.EMPTY, so merging and reading fields such as currentTransportActions
     * never meet a null event before the first GENA event arrives.
     */
    private AvtGenaEvent lastGenaEvent = AvtGenaEvent.EMPTY;

    /**
     * Never null: it starts as MetaData.EMPTY, and each assignment is guarded by a null check, so
     * getHomeNetworkType can read it without a check.
     */
    private MetaData currentMetaData = MetaData.EMPTY;

    /**
     * Basic info is filled from an event's AV transport URI metadata and extended info from its
     * track metadata; updates reach the outer listener because the class is an inner class.
     */
    public final MusicServiceInfo musicServiceInfo = new MusicServiceInfo();

    /**
     * Chosen by getHomeNetworkType: MOBILE_CONTENTS when the stream is served from this phone's
     * host, OTHER_MOBILE_CONTENTS when the object ID is the phone's but the stream comes from
     * elsewhere, HOMENETWORK for other http streams, NONE otherwise.
     */
    public enum HomeNetworkType {
        HOMENETWORK,
        MOBILE_CONTENTS,
        OTHER_MOBILE_CONTENTS,
        NONE
    }

    /**
     * The modes the content queue can offer while the phone's own content plays; other kinds of
     * stream report none or the device's own UPnP modes.
     */
    private static final Set<RSPlayMode> SUPPORTED_RS_PLAY_MODES =
            EnumSet.of(RSPlayMode.PLAY_NORMAL,
                    RSPlayMode.REPEAT_TRACK,
                    RSPlayMode.REPEAT_ALL,
                    RSPlayMode.SHUFFLE_ALL);

    // Actions reported in the available action map.
    private static final Action[] BASIC_ACTIONS = {
            Action.PREV, Action.NEXT, Action.PLAY, Action.PAUSE, Action.STOP, Action.SEEK_POSITION
    };

    public DlnaPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
        // The ID is read once here and serves as the key for every ContentQueueManager call this
        // model makes.
        deviceId = device.getDevice().getId();
    }

    /**
     * Returns null when the device has no UPnP UUID; otherwise the queue is keyed by the device
     * ID, that UUID and the current home network type, and it is created on first use.
     */
    private IContentQueue getContentQueue() {
        if (device.getDevice().getCapability().getFirstUpnpUuid() != null) {
            return ContentQueueManager.getInstance().getOrCreateQueue(
                    deviceId, device.getDevice().getCapability().getFirstUpnpUuid(), getHomeNetworkType());
        }
        return null;
    }

    private Upnp getUpnp() {
        return device.getDevice().getUpnp();
    }

    private void updateContentQueuePlaying(PlayStatus playStatus, HomeNetworkType homeNetworkType) {
        // PLAYING reports true only for MOBILE_CONTENTS and false for other streams; STOPPED
        // reports false; any other status leaves the queue's state as it was.
        switch (playStatus) {
            case PLAYING:
                if (homeNetworkType == HomeNetworkType.MOBILE_CONTENTS) {
                    ContentQueueManager.getInstance().onDeviceStatus(deviceId, true);
                } else {
                    ContentQueueManager.getInstance().onDeviceStatus(deviceId, false);
                }
                break;
            case STOPPED:
                ContentQueueManager.getInstance().onDeviceStatus(deviceId, false);
                break;
            default:
                // do nothing
        }
    }

    @Override
    public RSPlayMode getRsPlayMode() {
        // MOBILE_CONTENTS reads the queue's mode, or PLAY_NORMAL with no queue;
        // OTHER_MOBILE_CONTENTS is always PLAY_NORMAL; HOMENETWORK and NONE convert the merged
        // event's current play mode.
        switch (getHomeNetworkType()) {
            case MOBILE_CONTENTS:
                IContentQueue queue = getContentQueue();
                return (queue != null) ? UpnpUtils.toRsPlayMode(queue.getPlayMode()) : RSPlayMode.PLAY_NORMAL;
            case OTHER_MOBILE_CONTENTS:
                return RSPlayMode.PLAY_NORMAL;
            case HOMENETWORK:
                // fall-through
            default:
                return UpnpUtils.toRsPlayMode(PlayMode.fromValue(lastGenaEvent.currentPlayMode));
        }
    }

    @Override
    public Map<Action, Boolean> getAvailableActions() {
        Map<Action, Boolean> results = new HashMap<>();
        // A missing action list is parsed as empty, so without reported transport actions every
        // basic action comes out false.
        String actions = (lastGenaEvent.currentTransportActions == null) ? "" : lastGenaEvent.currentTransportActions;
        Set<Action> available = UpnpUtils.parseActions(actions);
        switch (getHomeNetworkType()) {
            case MOBILE_CONTENTS:
                IContentQueue queue = getContentQueue();
                if (queue == null) {
                    return Collections.emptyMap();
                }
                // For the phone's own content the queue overrides the device's report: NEXT and
                // PREV are offered exactly when the queue has a next or previous item.
                if (queue.getNext() != null) {
                    available.add(Action.NEXT);
                } else {
                    available.remove(Action.NEXT);
                }
                if (queue.getPrevious() != null) {
                    available.add(Action.PREV);
                } else {
                    available.remove(Action.PREV);
                }
                break;
            case OTHER_MOBILE_CONTENTS:
                // Content from another phone's server cannot be stepped through here, so PREV and
                // NEXT are dropped whatever the device reports.
                available.remove(Action.PREV);
                available.remove(Action.NEXT);
                break;
            case NONE:
            case HOMENETWORK:
                break;
        }

        // The result always has an entry for each basic action, true or false, unless the empty
        // map for a missing queue was returned; actions outside BASIC_ACTIONS are never reported.
        for (Action action : BASIC_ACTIONS) {
            results.put(action, available.contains(action));
        }
        return results;
    }

    @Override
    public AvailablePlayModes getAvailablePlayModes() {
        // Without a UPnP connection the base model's play modes are used.
        if (device.getDevice().getUpnp() == null) {
            return super.getAvailablePlayModes();
        }

        Set<RSPlayMode> availablePlayModes;
        switch (getHomeNetworkType()) {
            case MOBILE_CONTENTS:
                availablePlayModes = SUPPORTED_RS_PLAY_MODES;
                break;
            case OTHER_MOBILE_CONTENTS:
                availablePlayModes = Collections.emptySet();
                break;
            case HOMENETWORK:
                // fall-through
            default:
                // A fresh EnumSet is built from the device's UPnP play modes so the shared
                // constant sets are never changed.
                availablePlayModes = EnumSet.noneOf(RSPlayMode.class);
                for (PlayMode playMode : device.getDevice().getUpnp().getPlayModes()) {
                    availablePlayModes.add(UpnpUtils.toRsPlayMode(playMode));
                }
                break;
        }
        return new AvailablePlayModes.Builder()
                .addRsPlayModes(availablePlayModes)
                .build();
    }

    public HomeNetworkType getHomeNetworkType() {
        // Anything but the HOME_NETWORK function source is NONE before any metadata is checked.
        if (getDetectedFunctionSource().getType() != FunctionSource.Type.HOME_NETWORK) {
            return HomeNetworkType.NONE;
        }
        String streamUri = currentMetaData.getStreamUri();
        String uri = currentMetaData.objectId;
        // The object ID is checked first: if it starts with the phone's content provider ID, the
        // stream host then decides between this phone's own content and content from another
        // phone.
        if (uri != null && uri.startsWith(MobileContentsProvider.getDeviceId())) {
            String host = MobileContentsProvider.getHostAddress(SongPal.getContext());
            if (streamUri != null && streamUri.startsWith("http://" + host)) {
                return HomeNetworkType.MOBILE_CONTENTS;
            }
            return HomeNetworkType.OTHER_MOBILE_CONTENTS;
        }
        if (streamUri != null && streamUri.startsWith("http://")) {
            return HomeNetworkType.HOMENETWORK;
        }
        return HomeNetworkType.NONE;
    }

    /** The metadata of the track now playing, MetaData.EMPTY until an event or update brings one. */
    public MetaData getCurrentMetaData() {
        return currentMetaData;
    }

    /**
     * Applies the track metadata an event carries; unparsable (null) metadata changes nothing.
     */
    public void updateMetaData(MetaData metaData) {
        if (metaData == null) {
            return;
        }
        currentMetaData = metaData;
        updateMetaInfo(metaData.title, metaData.artist, metaData.album);
    }

    public synchronized void onGenaEvent(AvtGenaEvent event) {
        Upnp upnp = getUpnp();
        // Events are dropped without a notification when there is no UPnP connection to detect the
        // source from.
        if (event == null || upnp == null) {
            return;
        }

        FunctionSource.Type type = LegacyFunctionDetector.detect(
                event, upnp.getDescription().getLegacyType(), upnp.getUdn());
        SpLog.debug(LOG_TAG, "FunctionSource detected: " + type);
        // A null type means no source was detected; the current source is then kept and nothing is
        // posted on the bus.
        if (type != null) {
            UpnpSource source = new UpnpSource(type, 0);
            setCurrentSource(source);
            setFunctionSource(source);
            BusProvider.getBus().post(new ActiveFunctionSourceEvent(source, deviceId));
        }

        // Read before the merge, because resetPosition compares the track URI after this event
        // with the one stored before it.
        String previousTrackUri = lastGenaEvent.currentTrackUri;
        lastGenaEvent = AvtGenaEvent.merge(lastGenaEvent, event);

        // Only events that carry a transport state change the play status; the rest keep the
        // merged one.
        if (event.transportState != null) {
            PlayStatus status = UpnpUtils.toPlayStatus(event.transportState);
            setPlayStatus(status);

            // update ContentQueue status
            HomeNetworkType homeNetworkType = getHomeNetworkType();
            updateContentQueuePlaying(status, homeNetworkType);
        }

        boolean resetPosition = false;
        if (event.currentTrackUri != null || event.currentTrackMetaData != null) {
            MetaData metaData;
            if (event.currentTrackMetaData != null) {
                // When Spotify track is played, not update meta data
                metaData = MetaData.parse(event.currentTrackMetaData);
                if (metaData != null && TextUtils.equals("Spotify", metaData.serviceName)) {
                    // Returns before any field changes and without notifying the listener, so the
                    // Spotify track's metadata is not applied.
                    return;
                }
                musicServiceInfo.updateExtendedInfo(metaData);

                PlayingContentUpdater.updatePlayingContent(this, metaData);

                if (metaData != null) {
                    currentMetaData = metaData;
                    updateMetaInfo(metaData.title, metaData.artist, metaData.album);
                }

                // update ContentQueue status
                updateContentQueuePlaying(getPlayStatus(), getHomeNetworkType());
            } else {
                // An event with only a track URI reuses the stored metadata, which is never null,
                // so the check below returns only when parsing failed.
                metaData = this.currentMetaData;
            }
            if (metaData == null) {
                return;
            }

            String uri = (event.currentTrackUri == null) ? lastGenaEvent.currentTrackUri : event.currentTrackUri;
            // True when this event's track URI, or the stored one if absent, differs from the
            // URI stored before this event.
            resetPosition = !TextUtils.equals(uri, previousTrackUri);
        }

        if (event.currentTrackMetaData != null) {
            // Parses the same track metadata again and applies it a second time through
            // updateMetaData, whose null check returns without change.
            updateMetaData(MetaData.parse(event.currentTrackMetaData));

            // Example: stored URI A, an event with URI B and metadata sets resetPosition to true
            // and the lap time to 0; an event with B again leaves it.
            if (resetPosition) {
                // When the track changed, the position is reset to 0.
                getLapTime().setLapTime(0);
            }
        }

        if (event.avTransportUriMetaData != null) {
            MetaData metaData = MetaData.parse(event.avTransportUriMetaData);
            // A null parse result clears the basic info, and updateBasicInfo notifies the listener
            // itself.
            musicServiceInfo.updateBasicInfo(metaData);
        }

        // Notify player model changed.
        listener.onPlayerChanged();
    }

    public class MusicServiceInfo {
        private String title;
        private String artist;
        private String album;
        private String albumArtUri;
        private String artworkUri;
        private String genre;
        private BivlFeed bivlFeed;

        public String getAlbumArtUri() {
            return albumArtUri;
        }

        public String getArtworkUri() {
            return artworkUri;
        }

        public String getGenre() {
            return genre;
        }

        public BivlFeed getBivlFeed() {
            return bivlFeed;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public String getArtist() {
            return artist;
        }

        public void updateBasicInfo(MetaData metaData) {
            // Null metadata clears title, album and both artwork URIs, but artist and genre keep
            // their values.
            if (metaData == null) {
                title = null;
                album = null;
                albumArtUri = null;
                artworkUri = null;
                listener.onPlayerChanged();
                return;
            }
            title = metaData.objectId;
            album = metaData.description;
            albumArtUri = metaData.title;
            artworkUri = metaData.serviceId;
            listener.onPlayerChanged();
        }

        public void updateExtendedInfo(MetaData metaData) {
            if (metaData == null) {
                title = null;
                genre = null;
                bivlFeed = null;
                return;
            }
            // Artist and artwork URI are replaced only by non-null values, while genre and the
            // feed are always replaced.
            if (metaData.serviceName != null) {
                artist = metaData.serviceName;
            }
            if (metaData.serviceId != null) {
                artworkUri = metaData.serviceId;
            }
            genre = metaData.genre;
            bivlFeed = BivlFeed.parseXml(metaData.bivlFeedXml);
            listener.onPlayerChanged();
        }
    }
}
