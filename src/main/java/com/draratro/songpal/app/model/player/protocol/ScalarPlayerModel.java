/*
 * Holds the playing state a device reports over the Scalar web API: the current source ID, content
 * text, the thumbnail endpoint, the device's state string, per-source values and the storages each
 * source reported. updateSourceInfo applies the text and endpoint and notifies and logs only when
 * one of them changed. getAvailableActions limits the actions the capability lists for the current
 * source to those the base model marks as available. Most accessors lock the model, and setters
 * that notify call the listener outside the lock.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageInformation;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.util.IpAddrUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.protocol.scalar.data.PlayerActionsCapability;
import com.draratro.songpal.app.util.ZoneUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScalarPlayerModel extends DefaultPlayerModel {

    private static final String LOG_TAG = ScalarPlayerModel.class.getSimpleName();

    /**
     * Parsed as a URI in getAvailableActions to look up the capability; while it is null no
     * actions are reported.
     */
    private String sourceId;
    private String endpointUrl;
    private String sourceName;
    private URI endpointUri;
    private PlayerActionsCapability actionsCapability;
    private String extraInfo = "";

    /**
     * Keyed by source object, but getSourceValue matches entries by source ID, so another instance
     * with the same ID finds the stored value.
     */
    private Map<FunctionSource, String> sourceValues = new HashMap<>();

    /**
     * The playing state as the device words it ("playing", "uncontrollable", ...). Starts empty,
     * not null, because callers compare it with equals.
     */
    private String state = "";

    private String uri;
    private URI parentUri;
    private String contentKind;
    private String mediaType;
    private String mediaName;
    private String mediaId;
    private String mediaLabel;
    private String mediaStatus;

    /**
     * The storages (discs, USB memories) each source reported, by source ID.
     */
    private final Map<String, List<StorageInformation>> storages = new HashMap<>();

    public ScalarPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
    }

    /**
     * Replaces the first "http://" in the {@link String} with "https://".
     */
    private static String toHttpsUrl(String httpUrl) {
        if (httpUrl.isEmpty()) return "";
        Pattern p = Pattern.compile("http://");
        Matcher m = p.matcher(httpUrl);
        return m.replaceFirst("https://");
    }

    public synchronized String getSourceName() {
        return sourceName;
    }

    public void setActionsCapability(PlayerActionsCapability actionsCapability) {
        this.actionsCapability = actionsCapability;
        // Notifies the listener on every call, even when the same capability is set again.
        listener.onPlayerChanged();
    }

    public void updateSourceInfo(String title,
                                 String album,
                                 String artist,
                                 String endpointUrl) {
        // Endpoints that are not local IP addresses are switched to https
        boolean isThumbnailLoaclIp = true;
        // A null or empty endpoint skips the host check, so the flag stays true and the thumbnail
        // is not marked as remote.
        if (!TextUtils.isEmpty(endpointUrl)) {
            // An endpointUrl that is not a valid URI is dropped, since URI.create throws
            // IllegalArgumentException for it.
            try {
                isThumbnailLoaclIp = IpAddrUtil.isLocalIpAddress(URI.create(endpointUrl).getHost());
            } catch (IllegalArgumentException e) {
                SpLog.warn(LOG_TAG, "Endpoint URL is not a valid URI");
                endpointUrl = null;
            }
            // After an invalid URI the endpoint is null and the flag is still true, so no
            // conversion is tried on the null value.
            if (!isThumbnailLoaclIp) {
                endpointUrl = toHttpsUrl(endpointUrl);
            }
        }

        // The incoming endpoint has already been converted, so it is compared with the converted
        // one stored earlier, and repeating the same http URL counts as no change.
        if (!TextUtils.equals(title, getTitle())
                || !TextUtils.equals(album, getAlbumName())
                || !TextUtils.equals(artist, getArtistName())
                || !TextUtils.equals(endpointUrl, this.endpointUrl)) {
            setTitle(title);
            setAlbum(album);
            setArtist(artist);

            this.endpointUrl = endpointUrl;
            if (this.endpointUrl == null) {
                getThumbnailInfo().setEndpoint(null, false);
            } else {
                // The second argument is true exactly when the host is not a local IP address,
                // that is, when the URL was switched to https.
                getThumbnailInfo().setEndpoint(URI.create(this.endpointUrl), !isThumbnailLoaclIp);
            }
            listener.onPlayerChanged();

            // Logged only when something changed, after the listener has been told.
            LoggerWrapper.logPlayingMusicMetaUpdated(
                    device.getDevice().getId(),
                    device.getPlayerModel(),
                    ZoneUtil.getZoneForDevice(device));
        }
    }

    public synchronized void setEndpointUri(URI endpointUri) {
        this.endpointUri = endpointUri;
    }

    public synchronized void setSourceId(String parentId) {
        // A repeated ID changes nothing and sends no notification.
        if (TextUtils.equals(parentId, this.sourceId)) {
            return;
        }
        this.sourceId = parentId;
        listener.onPlayerChanged();
    }

    public void setExtraInfo(String extraInfo) {
        // Stored without a listener notification.
        this.extraInfo = extraInfo;
    }

    public void setSourceValue(FunctionSource functionSource, String value) {
        // put returns the previous value, so an equal previous value means no change and no
        // notification; the first put of null for a source also counts as no change.
        if (TextUtils.equals(value, sourceValues.put(functionSource, value))) {
            return;
        }
        listener.onPlayerChanged();
    }

    public synchronized void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public Map<Action, Boolean> getAvailableActions() {
        if (this.sourceId == null) {
            SpLog.warn(LOG_TAG, "No source ID to provide action list");
            return Collections.emptyMap();
        }
        URI sourceUri;
        try {
            // A source ID that is not a valid URI gives no actions.
            sourceUri = new URI(this.sourceId);
        } catch (URISyntaxException e) {
            return Collections.emptyMap();
        }
        PlayerActionsCapability capability = actionsCapability;
        if (capability != null) {
            final Set<Action> actions = capability.getActions(sourceUri);
            if (actions == null) {
                SpLog.warn(LOG_TAG, "Scalar Capability not yet obtained for "
                        + sourceUri);
                return Collections.emptyMap();
            }

            // Example: the capability lists PLAY and NEXT and the base model reports PLAY true and
            // nothing for NEXT; the result is PLAY true and NEXT false.
            Map<Action, Boolean> result = new HashMap<>(actions.size());

            // Intersection
            Map<Action, Boolean> stateableActions = super.getAvailableActions();
            for (Action action : actions) {
                Boolean available = stateableActions.get(action);
                result.put(action, (available != null && available.booleanValue()));
            }

            return result;
        } else {
            return Collections.emptyMap();
        }
    }

    public synchronized String getSourceId() {
        return sourceId;
    }

    public synchronized URI getEndpointUri() {
        return endpointUri;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSourceValue(FunctionSource functionSource) {
        // Linear scan over the stored sources; "" when no source has the given ID.
        for (FunctionSource source : sourceValues.keySet()) {
            if (!source.getId().equals(functionSource.getId())) {
                continue;
            }
            return sourceValues.get(source);
        }
        return "";
    }

    public synchronized String getState() {
        return state;
    }

    public void setState(String state) {
        // Only the compare and the assignment are locked; the listener runs after the lock is
        // released.
        synchronized (this) {
            if (TextUtils.equals(state, this.state)) {
                return;
            }
            this.state = state;
        }
        listener.onPlayerChanged();
    }

    /**
     * The URI of the playing content.
     */
    public synchronized String getUri() {
        return uri;
    }

    public synchronized void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * The URI of the folder that holds the playing content: where browsing the current directory
     * starts.
     */
    public synchronized URI getParentUri() {
        return parentUri;
    }

    public synchronized void setParentUri(URI parentUri) {
        this.parentUri = parentUri;
    }

    public synchronized String getContentKind() {
        return contentKind;
    }

    public synchronized void setContentKind(String contentKind) {
        this.contentKind = contentKind;
    }

    public synchronized String getMediaType() {
        return mediaType;
    }

    public synchronized void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public synchronized String getMediaName() {
        return mediaName;
    }

    public synchronized void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public synchronized String getMediaId() {
        return mediaId;
    }

    public synchronized void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public synchronized String getMediaLabel() {
        return mediaLabel;
    }

    public synchronized void setMediaLabel(String mediaLabel) {
        this.mediaLabel = mediaLabel;
    }

    public synchronized String getMediaStatus() {
        return mediaStatus;
    }

    public synchronized void setMediaStatus(String mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /**
     * The storages last reported for the source, matched on source ID; empty when none was.
     */
    public synchronized List<StorageInformation> getStorages(FunctionSource functionSource) {
        List<StorageInformation> list = storages.get(functionSource.getId());
        // Callers get a copy, a new empty list when nothing was stored, so changes to it never
        // reach the stored list.
        return list == null ? new ArrayList<StorageInformation>() : new ArrayList<>(list);
    }

    public synchronized void setStorages(FunctionSource functionSource, List<StorageInformation> storages) {
        // The list is copied, so later changes by the caller leave the stored storages as they
        // were.
        this.storages.put(functionSource.getId(), new ArrayList<>(storages));
    }

    /**
     * Content text without an image URL: the thumbnail is looked up from the text.
     */
    public void setContentInfo(String contentKind, String title, String artist) {
        setContentInfoWithImage(contentKind, title, artist, null);
    }

    /**
     * The album is not part of the playing-content text, so the current one is kept.
     */
    public void setContentInfoWithImage(String contentKind, String title, String artist, String imageUrl) {
        setContentKind(contentKind);
        // The current album is passed back in, so it stays the same and only the title, artist or
        // image can trigger a change.
        updateSourceInfo(title, getAlbumName(), artist, imageUrl);
    }
}
