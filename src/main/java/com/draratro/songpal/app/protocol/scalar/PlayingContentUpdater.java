/*
 * Copies playing-content and storage reports from the device's scalar web API into the player
 * model of one device, or of each zone. An instance is built for either a zone model or a single
 * device model, never both. The public update methods pick the target either by matching a
 * report's output to a zone's scalar URI or, in device mode, by taking only reports with an empty
 * output. Playing content and notifications resolve the reported source to a function source, post
 * an ActiveFunctionSourceEvent when it differs from the current one, then write metadata, play or
 * tuner status, state, times, playlist and media fields. Storage reports store the mounted
 * storages per source and may recompute the play status of the current source. The model that
 * comparisons read from is the same object that receives the writes, so the order of reads and
 * writes decides what counts as old.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlayingContentInfoNotification;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentInfoPlaying;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageInformation;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageStatus;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.ScalarDashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.model.player.protocol.ScalarPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.PlayerPropertiesConverter;
import com.draratro.songpal.app.protocol.scalar.data.ScalarCoreFunction;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

public class PlayingContentUpdater {

    private static final String logTag = PlayingContentUpdater.class.getSimpleName();

    /**
     * Set only in device mode and null in zone mode, where the storage update methods do nothing.
     */
    private final DeviceModel deviceModel;

    /**
     * Set only in zone mode; when non-null it takes precedence in updatePlayingContent and
     * handleNotification, and reports are routed per zone.
     */
    private final ZoneModel zoneModel;

    /**
     * Zone mode: reports go to the zone device model of whichever zone matches their output.
     */
    public PlayingContentUpdater(ZoneModel zoneModel) {
        ArgsCheck.notNull(zoneModel);
        deviceModel = null;
        this.zoneModel = zoneModel;
    }

    /**
     * Device mode: only reports with an empty output are applied, all to this one device model.
     */
    public PlayingContentUpdater(DeviceModel deviceModel) {
        ArgsCheck.notNull(deviceModel);
        this.deviceModel = deviceModel;
        zoneModel = null;
    }

    /**
     * Returns the device's scalar function whose URI, as a string, equals newSource exactly. It
     * returns null when the device has no function list, no scalar functions or no match, and
     * callers then fall back to ScalarCoreFunction.create. newSource is the receiver of equals, so
     * it must not be null.
     */
    private static Function findFunction(DeviceModel deviceModel, String newSource) {
        if (deviceModel.getFunctions() == null) {
            return null;
        }
        List<Function> functions = deviceModel.getFunctions().getScalarFunctions();
        if (functions == null) {
            return null;
        }
        for (Function function : functions) {
            if (newSource.equals(function.getUri().toString())) {
                return function;
            }
        }
        return null;
    }

    /**
     * True only for a USB source whose dashboard panel is found, is a ScalarDashboardPanel and
     * reports itself available. Any other source type, an unmatched panel or a non-scalar panel
     * gives false.
     */
    private static boolean isUsbPanelActive(FunctionSource activeFunctionSource,
                                            DeviceModel deviceModel) {
        if (activeFunctionSource.getType() == FunctionSource.Type.USB) {
            DashboardPanel panel = Utils.findDashboardPanel(activeFunctionSource,
                    deviceModel.getDashboardModel().getPanels());
            if (panel instanceof ScalarDashboardPanel) {
                if (((ScalarDashboardPanel) panel).isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the source is AirPlay and the device reports AirPlay metadata support; the
     * Spotify check below follows the same pattern. Either one being true switches metadata to the
     * path that carries a thumbnail.
     */
    private static boolean isAirPlayAvailable(FunctionSource activeFunctionSource,
                                              DeviceModel deviceModel) {
        if (activeFunctionSource.getType() != FunctionSource.Type.AIR_PLAY) {
            return false;
        }
        return deviceModel.getDevice().getScalar().isAirPlayMetaSupported();
    }

    private static boolean isSpotifyAvailable(FunctionSource activeFunctionSource,
                                              DeviceModel deviceModel) {
        if (activeFunctionSource.getType() != FunctionSource.Type.SPOTIFY) {
            return false;
        }
        return deviceModel.getDevice().getScalar().isSpotifyMetaSupported();
    }

    /**
     * Decides whether a new content URI on an unchanged source counts as a track change. Never for
     * an available USB panel; for Spotify or AirPlay only when the device supports metadata for
     * Spotify or for AirPlay; always for every other source type.
     */
    private static boolean needsNotificationUpdate(FunctionSource activeFunctionSource,
                                                   DeviceModel deviceModel) {
        if (isUsbPanelActive(activeFunctionSource, deviceModel)) {
            return false;
        }
        if (activeFunctionSource.getType() == FunctionSource.Type.SPOTIFY
                || activeFunctionSource.getType() == FunctionSource.Type.AIR_PLAY) {
            return deviceModel.getDevice().getScalar().isSpotifyMetaSupported()
                    || deviceModel.getDevice().getScalar().isAirPlayMetaSupported();
        } else {
            return true;
        }
    }

    /**
     * Applies one playing-content result to a device's scalar player model; zone goes only into
     * the source event and is null in device mode. Unlike applyNotification, it always records the
     * function source and always writes title, artist and times, even for USB. It also leaves the
     * disc number unchanged when totalCount is missing or not positive.
     */
    private static void applyPlayingContent(PlayingContentInfo playingContentInfo,
                                            DeviceModel deviceModel,
                                            Zone zone) {
        ScalarPlayerModel oldPlayerModel = deviceModel.getPlayerModel().getScalarModel();
        // Same object as oldPlayerModel; the two names only mark which reads must happen before
        // the writes.
        ScalarPlayerModel newPlayerModel = oldPlayerModel;

        // Set active source
        FunctionSource activeFunctionSource;
        try {
            // Every source other than network audio is first matched against the device's
            // functions, then parsed directly.
            if ("netService:audio".equals(playingContentInfo.source)) {
                // Network audio is resolved from its source URI
                activeFunctionSource = ScalarCoreFunction
                        .create(playingContentInfo.uri);
            } else {
                activeFunctionSource = findFunction(deviceModel, playingContentInfo.source);
                if (activeFunctionSource == null) {
                    activeFunctionSource = ScalarCoreFunction
                            .create(playingContentInfo.source);
                }
            }
        } catch (URISyntaxException e) {
            SpLog.warn(logTag, "URISyntaxException: " + playingContentInfo.source);
            // Nothing has been written yet at this point, so a malformed source leaves the model
            // untouched.
            return;
        }
        newPlayerModel.setCurrentSource(activeFunctionSource);

        // This check must run before setFunctionSource below. Swapping the two would make old and
        // new always equal and suppress the event.
        if (!FunctionSourceUtil.isSameSource(oldPlayerModel.getFunctionSource(),
                activeFunctionSource)) {
            ActiveFunctionSourceEvent event = new ActiveFunctionSourceEvent(
                    activeFunctionSource, deviceModel.getDevice().getId(), zone);
            BusProvider.getBus().post(event);
        }
        newPlayerModel.setFunctionSource(activeFunctionSource);

        // Keeps the raw reported source string, which for network audio differs from the URI the
        // function source was built from.
        newPlayerModel.setSourceId(playingContentInfo.source);

        // Set metadata
        boolean isSpotifyAvailable = isSpotifyAvailable(activeFunctionSource, deviceModel);
        boolean isAirPlayAvailable = isAirPlayAvailable(activeFunctionSource, deviceModel);
        // Without Spotify or AirPlay metadata support, the plain setter is used and no thumbnail
        // is read. Otherwise the thumbnail URL is passed when present, and null when the content
        // block or its URL is missing.
        if (!isSpotifyAvailable && !isAirPlayAvailable) {
            newPlayerModel.setContentInfo(
                    playingContentInfo.contentKind, playingContentInfo.title,
                    playingContentInfo.artist);

        } else {
            ContentInfoPlaying contentInfoPlaying = playingContentInfo.content;
            if (contentInfoPlaying != null) {
                String imageurl = contentInfoPlaying.thumbnailUrl;
                if (imageurl != null) {
                    newPlayerModel.setContentInfoWithImage(playingContentInfo.contentKind, playingContentInfo.title,
                            playingContentInfo.artist, imageurl);
                } else {
                    newPlayerModel.setContentInfoWithImage(playingContentInfo.contentKind, playingContentInfo.title,
                            playingContentInfo.artist, null);
                }
            } else {
                newPlayerModel.setContentInfoWithImage(playingContentInfo.contentKind, playingContentInfo.title,
                        playingContentInfo.artist, null);
            }
        }

        // Tuner sources set the band and tuner status, others the play status
        switch (activeFunctionSource.getType()) {
            case AM:
                newPlayerModel.setTunerBandType(TunerBandType.AM);
                newPlayerModel.setTunerPlayStatus(PlayerPropertiesConverter
                        .toTunerPlayStatusV12(playingContentInfo.stateInfo));
                break;
            case FM:
                newPlayerModel.setTunerBandType(TunerBandType.FM);
                newPlayerModel.setTunerPlayStatus(PlayerPropertiesConverter
                        .toTunerPlayStatusV12(playingContentInfo.stateInfo));
                break;
            case DAB:
                newPlayerModel.setTunerBandType(TunerBandType.DAB);
                newPlayerModel.setTunerPlayStatus(PlayerPropertiesConverter
                        .toTunerPlayStatusV12(playingContentInfo.stateInfo));
                break;
            default:
                newPlayerModel
                        .setPlayStatus(PlayerPropertiesConverter
                                .toPlayStatusV12(playingContentInfo.stateInfo));
                break;
        }

        // Set state
        if (playingContentInfo.stateInfo != null
                && !TextUtils.isEmpty(playingContentInfo.stateInfo.state)) {
            newPlayerModel.setState(playingContentInfo.stateInfo.state);

            if ("uncontrollable".equals(playingContentInfo.stateInfo.state)) {
                // Storages come from the storage methods below, which store a report only while
                // its medium is mounted.
                if (newPlayerModel.getStorages(activeFunctionSource).isEmpty()) {
                    newPlayerModel.setPlayStatus(PlayStatus.NOT_SUPPORTED_DISC);
                } else {
                    newPlayerModel.setPlayStatus(PlayStatus.UNCONTROLLABLE);
                }
            }

        } else {
            newPlayerModel.setState("");
        }

        // Set time
        newPlayerModel.updateLapTime((playingContentInfo.durationMsec != null && playingContentInfo.durationMsec > 0) ?
                        playingContentInfo.durationMsec / 1000 : null);

        // Position is truncated to whole seconds and defaults to 0 when missing; for example,
        // 61999 ms gives 61.999, then 61 after the int cast.
        LapTime newLapTime = newPlayerModel.getLapTime();
        newLapTime
                .setLapTime((playingContentInfo.positionMsec == null)
                        ? 0 : (int) (playingContentInfo.positionMsec / 1000.0f));

        // -1 means the index did not change, so the stored index is kept.
        if (playingContentInfo.index != -1) {
            newPlayerModel.setPlaylistIndex(playingContentInfo.index);
        }

        // A missing or non-positive count keeps the previous disc number here, whereas
        // notifications clear it.
        if (playingContentInfo.totalCount != null && playingContentInfo.totalCount > 0) {
            newPlayerModel.setDiscNumber(playingContentInfo.totalCount);
        }

        newPlayerModel.setContentKind(playingContentInfo.contentKind);

        // mediaType is copied only together with mediaInfo, so a type without an info block is
        // ignored.
        if (playingContentInfo.mediaInfo != null) {
            // Set media information
            newPlayerModel.setMediaType(playingContentInfo.mediaType);
            newPlayerModel.setMediaName(playingContentInfo.mediaInfo.name);
            newPlayerModel.setMediaId(playingContentInfo.mediaInfo.id);
            newPlayerModel.setMediaLabel(playingContentInfo.mediaInfo.label);
            newPlayerModel.setMediaStatus(playingContentInfo.mediaInfo.status);
        }

        // Everything else is already written, so an unparsable parent URI is only logged and the
        // update still counts.
        if (!TextUtils.isEmpty(playingContentInfo.parentUri)) {
            try {
                newPlayerModel.setParentUri(new URI(playingContentInfo.parentUri));
            } catch (URISyntaxException e) {
                SpLog.warn(logTag, "Ignore invalid uri parent dir: " + playingContentInfo.parentUri);
            }
        }
    }

    /**
     * The storages one storage report gives its source: the reported storage while it is mounted,
     * none otherwise (an unmounted medium is nothing to play from).
     */
    private static List<StorageInformation> storagesOf(StorageInformation information) {
        if ("mounted".equals(information.mounted)) {
            return Collections.singletonList(information);
        }
        return Collections.emptyList();
    }

    /**
     * As for StorageInformation: a storage-status notification carries the same keys.
     */
    private static List<StorageInformation> storagesOf(StorageStatus status) {
        // Serializes the status with its converter and parses the JSON back as StorageInformation,
        // so the mounted check above decides both kinds of report.
        return storagesOf(StorageInformation.Converter.INSTANCE.fromJson(
                StorageStatus.Converter.INSTANCE.toJson(status)));
    }

    /**
     * Records which storages a source has, from one storage report. The source is resolved from
     * the report's URI as a playing-content source is. A URI that matches no function and does not
     * parse is logged and dropped.
     */
    public static void applyStorageInformation(StorageInformation storageInformation,
                                               DeviceModel deviceModel) {

        ScalarPlayerModel oldPlayerModel = deviceModel.getPlayerModel().getScalarModel();
        ScalarPlayerModel newPlayerModel = oldPlayerModel;

        FunctionSource activeFunctionSource = findFunction(deviceModel, storageInformation.uri);

        if (activeFunctionSource == null) {
            try {
                activeFunctionSource = ScalarCoreFunction.create(storageInformation.uri);
            } catch (URISyntaxException e) {
                SpLog.warn(logTag, "URISyntaxException: " + storageInformation.uri);
            }
        }

        // Null here only when the create call above threw.
        if (activeFunctionSource == null) {
            return;
        }

        // An unmounted report stores an empty list, which later makes an uncontrollable state on
        // this source read as NOT_SUPPORTED_DISC.
        newPlayerModel.setStorages(activeFunctionSource, storagesOf(storageInformation));

        // If the updated source is the active one and uncontrollable, refresh the play status
        if (activeFunctionSource.getId().equals(oldPlayerModel.getFunctionSource().getId())) {
            if (oldPlayerModel.getState().equals("uncontrollable")) {
                if (storagesOf(storageInformation).isEmpty()) {
                    newPlayerModel.setPlayStatus(PlayStatus.NOT_SUPPORTED_DISC);
                } else {
                    newPlayerModel.setPlayStatus(PlayStatus.UNCONTROLLABLE);
                }
            }
        }
    }

    /**
     * Same steps as applyStorageInformation for a storage-status notification, converted through
     * StorageInformation so both paths store storages alike.
     */
    public static void applyStorageStatus(StorageStatus storageStatus,
                                          DeviceModel deviceModel) {
        ScalarPlayerModel oldPlayerModel = deviceModel.getPlayerModel().getScalarModel();
        ScalarPlayerModel newPlayerModel = oldPlayerModel;

        FunctionSource activeFunctionSource = findFunction(deviceModel, storageStatus.uri);

        if (activeFunctionSource == null) {
            try {
                activeFunctionSource = ScalarCoreFunction.create(storageStatus.uri);
            } catch (URISyntaxException e) {
                SpLog.warn(logTag, "URISyntaxException: " + storageStatus.uri);
            }
        }

        if (activeFunctionSource == null) {
            return;
        }

        newPlayerModel.setStorages(activeFunctionSource, storagesOf(storageStatus));

        // If the updated source is the active one and uncontrollable, refresh the play status
        if (activeFunctionSource.getId().equals(oldPlayerModel.getFunctionSource().getId())) {
            if (oldPlayerModel.getState().equals("uncontrollable")) {
                if (storagesOf(storageStatus).isEmpty()) {
                    newPlayerModel.setPlayStatus(PlayStatus.NOT_SUPPORTED_DISC);
                } else {
                    newPlayerModel.setPlayStatus(PlayStatus.UNCONTROLLABLE);
                }
            }
        }
    }

    /**
     * Applies one playing-content notification and returns true only when the reported source
     * differs from the current function source. An empty source, or a malformed source or URI,
     * returns false with nothing written. Unlike applyPlayingContent, it writes the function
     * source only on change and skips title, artist and times for an available USB panel. It also
     * signals a track change when the content URI changes on the same source.
     */
    private static boolean applyNotification(
            PlayingContentInfoNotification notification,
            DeviceModel deviceModel, Zone zone) {

        if (notification.source.isEmpty()) {
            return false;
        }

        ScalarPlayerModel oldPlayerModel = deviceModel.getPlayerModel().getScalarModel();
        ScalarPlayerModel newPlayerModel = oldPlayerModel;

        // Set active source
        FunctionSource activeFunctionSource;
        try {
            if ("netService:audio".equals(notification.source)) {
                // Network audio is resolved from its source URI
                activeFunctionSource = ScalarCoreFunction
                        .create(notification.uri);
            } else {
                activeFunctionSource = findFunction(deviceModel, notification.source);
                if (activeFunctionSource == null) {
                    activeFunctionSource = ScalarCoreFunction
                            .create(notification.source);
                }
            }
        } catch (URISyntaxException e) {
            SpLog.warn(logTag, "URISyntaxException: " + notification.source);
            return false;
        }

        newPlayerModel.setCurrentSource(activeFunctionSource);

        // Computed before setFunctionSource, so it compares against the previous source; it also
        // drives the return value and the track-change check below.
        boolean sameSource = FunctionSourceUtil.isSameSource(
                oldPlayerModel.getFunctionSource(), activeFunctionSource);

        if (!sameSource) {
            newPlayerModel.setFunctionSource(activeFunctionSource);

            ActiveFunctionSourceEvent event = new ActiveFunctionSourceEvent(activeFunctionSource,
                    deviceModel.getDevice().getId(), zone);
            BusProvider.getBus().post(event);
        }

        newPlayerModel.setSourceId(notification.source);

        // Taken only on an unchanged source with a new, non-empty content URI, compared against
        // the stored URI before setUri overwrites it. A source change posts the event above and
        // leaves the stored URI alone.
        if (sameSource
                && !TextUtils.isEmpty(notification.uri)
                && !TextUtils.equals(notification.uri, (oldPlayerModel.getUri()))) {

            // When this is false the stored URI is not advanced either, so the same URI counts as
            // new again on the next notification.
            if (needsNotificationUpdate(activeFunctionSource, deviceModel)) {
                newPlayerModel.setUri(notification.uri);

                // The playing content has been changed, so need to refresh player model.
                newPlayerModel.notifyTrackChanged();
            }
        }

        // Set metadata
        boolean isSpotifyAvailable = isSpotifyAvailable(activeFunctionSource, deviceModel);
        boolean isAirPlayAvailable = isAirPlayAvailable(activeFunctionSource, deviceModel);
        if (!isSpotifyAvailable && !isAirPlayAvailable) {
            // The USB check matters only on this branch, since a Spotify or AirPlay source can
            // never be USB.
            boolean isUsbContent = isUsbPanelActive(activeFunctionSource, deviceModel);
            if (!isUsbContent) {
                //not set for USB
                newPlayerModel.setContentInfo(
                        notification.contentKind, notification.title,
                        notification.artist);
            }
        } else {
            // The v1_0 notification carries the thumbnail in contentInfo; a missing block or URL
            // passes null as the image.
            ContentInfo contentInfoPlaying = notification.contentInfo;
            if (contentInfoPlaying != null) {
                String imageurl = contentInfoPlaying.thumbnailUrl;
                if (imageurl != null) {
                    newPlayerModel.setContentInfoWithImage(notification.contentKind, notification.title,
                                notification.artist, imageurl);
                } else {
                    newPlayerModel.setContentInfoWithImage(notification.contentKind, notification.title,
                            notification.artist, null);
                }
            } else {
                newPlayerModel.setContentInfoWithImage(notification.contentKind, notification.title,
                        notification.artist, null);
            }
        }

        // Tuner sources set the band and tuner status, others the play status
        switch (activeFunctionSource.getType()) {
            // Same branching as in applyPlayingContent, with the converters for the notification's
            // state block.
            case AM:
                newPlayerModel.setTunerBandType(TunerBandType.AM);
                newPlayerModel.setTunerPlayStatus(PlayerPropertiesConverter
                        .toTunerPlayStatus(notification.stateInfo));
                break;
            case FM:
                newPlayerModel.setTunerBandType(TunerBandType.FM);
                newPlayerModel.setTunerPlayStatus(PlayerPropertiesConverter
                        .toTunerPlayStatus(notification.stateInfo));
                break;
            case DAB:
                newPlayerModel.setTunerBandType(TunerBandType.DAB);
                newPlayerModel.setTunerPlayStatus(PlayerPropertiesConverter
                        .toTunerPlayStatus(notification.stateInfo));
                break;
            default:
                newPlayerModel
                        .setPlayStatus(PlayerPropertiesConverter
                                .toPlayStatus(notification.stateInfo));
                break;
        }

        // Set state (Convert to play status)
        if (notification.stateInfo != null
                && !TextUtils.isEmpty(notification.stateInfo.state)) {
            newPlayerModel.setState(notification.stateInfo.state);

            if ("uncontrollable".equals(notification.stateInfo.state)) {

                if (newPlayerModel.getStorages(activeFunctionSource).isEmpty()) {
                    newPlayerModel.setPlayStatus(PlayStatus.NOT_SUPPORTED_DISC);
                } else {
                    newPlayerModel.setPlayStatus(PlayStatus.UNCONTROLLABLE);
                }
            }

        } else {
            newPlayerModel.setState("");
        }

        // For an available USB panel, duration and position keep their values. Otherwise the
        // playing-content rules apply; for example, a position of 61999 ms gives 61 seconds.
        if (!isUsbPanelActive(activeFunctionSource, deviceModel)) {
            // not set for USB
            newPlayerModel.updateLapTime(notification.durationMsec != null && notification.durationMsec > 0 ?
                            notification.durationMsec / 1000 : null);

            LapTime newLapTime = newPlayerModel.getLapTime();
            newLapTime
                    .setLapTime((notification.positionMsec == null)
                            ? 0 : (int) (notification.positionMsec / 1000.0f));

        }

        if (notification.index
                    == -1) {
                // Not changed, thus do nothing
        } else {
            newPlayerModel
                    .setPlaylistIndex(notification.index);

        }

        // A missing count keeps the disc number, while a present count of zero or less clears it
        // to null.
        if (notification.totalCount != null) {

            if (notification.totalCount > 0) {
                newPlayerModel.setDiscNumber(notification.totalCount);
            } else {
                newPlayerModel.setDiscNumber(null);
            }

        }

        newPlayerModel.setContentKind(notification.contentKind);

        if (notification.mediaInfo != null) {
            // Set media information
            newPlayerModel
                    .setMediaType(notification.mediaType);
            newPlayerModel
                    .setMediaName(notification.mediaInfo.name);
            newPlayerModel
                    .setMediaId(notification.mediaInfo.id);
            newPlayerModel
                    .setMediaLabel(notification.mediaInfo.label);
            newPlayerModel
                    .setMediaStatus(notification.mediaInfo.status);
        }

        // As for playing content, a bad parent URI is only logged.
        if (!TextUtils.isEmpty(notification.parentUri)) {
            try {
                newPlayerModel.setParentUri(new URI(notification.parentUri));
            } catch (URISyntaxException e) {
                SpLog.warn(logTag, "Ignore invalid uri parent dir: " + notification.parentUri);
            }
        }

        // True means the source changed and an ActiveFunctionSourceEvent was posted.
        return !sameSource;
    }

    /**
     * Ignored in zone mode and for a status without a URI, since the URI identifies the source
     * whose storages change.
     */
    public void updateStorageStatus(StorageStatus storageStatus) {
        if (deviceModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(storageStatus.uri)) {
            applyStorageStatus(storageStatus, deviceModel);
        }
    }

    /**
     * Handles a full playing-content reply; a null or empty array does nothing. In zone mode, each
     * zone with a scalar zone takes every entry whose output equals its URI, in array order, so
     * later entries overwrite what earlier ones wrote. In device mode, only entries without an
     * output are applied.
     */
    public void updatePlayingContent(PlayingContentInfo[] playingContentInfos) {
        if (playingContentInfos == null || playingContentInfos.length == 0) {
            return;
        }
        if (zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                // Zones without a scalar zone have no URI to match, so they are skipped with a
                // debug log.
                if (zone.getScalarZone() == null) {
                    SpLog.debug(logTag, "Scalar zone does not exist");
                    continue;
                }
                String zoneUri = zone.getScalarZone().getUri().toString();
                for (PlayingContentInfo playingContentInfo : playingContentInfos) {
                    if (TextUtils.equals(zoneUri, playingContentInfo.output)) {
                        applyPlayingContent(playingContentInfo, zone.getZoneDeviceModel(), zone);
                    }
                }
            }
        } else if (deviceModel != null) {
            // Entries naming an output are not applied in device mode.
            for (PlayingContentInfo playingContentInfo : playingContentInfos) {
                if (TextUtils.isEmpty(playingContentInfo.output)) {
                    applyPlayingContent(playingContentInfo, deviceModel, null);
                }
            }
        }
    }

    /**
     * Applies each storage report with a non-empty URI to the single device model, in array order.
     * Zone mode and an empty array do nothing.
     */
    public void updateStorageInformation(StorageInformation[] storageInformations) {
        if (storageInformations.length == 0 || deviceModel == null) {
            return;
        }

        for (StorageInformation info : storageInformations) {
            if (TextUtils.isEmpty(info.uri)) {
                continue;
            }
            applyStorageInformation(info, deviceModel);
        }
    }

    /**
     * Routes one notification and tells whether it changed the active source. In zone mode, only
     * the first zone whose scalar URI equals the notification's output is updated. In device mode,
     * only a notification with an empty output is applied. In every other case false is returned
     * and nothing changes.
     */
    public boolean handleNotification(PlayingContentInfoNotification notification) {
        boolean isUpdate = false;
        if (zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                if (zone.getScalarZone() == null) {
                    SpLog.debug(logTag, "Scalar zone does not exist");
                    continue;
                }
                String zoneUri = zone.getScalarZone().getUri().toString();
                if (TextUtils.equals(zoneUri, notification.output)) {
                    isUpdate = applyNotification(notification, zone.getZoneDeviceModel(), zone);
                    break;
                }
            }
        } else if (deviceModel != null && TextUtils.isEmpty(notification.output)) {
            isUpdate = applyNotification(notification, deviceModel, null);
        }
        return isUpdate;
    }
}
