/*
 * Sends UPnP AVTransport actions for one device on background threads and supplies position data
 * to the device's lap-time tracker. Setting the transport URI and stopping go through a one-thread
 * queue, so they reach the renderer in submission order. The other actions run on ThreadProvider's
 * shared executor and are not ordered against that queue. URIs set through setTransportUri,
 * loadAndPlay and setNextUri get a zone suffix derived from the current zone. Construction hands
 * LapTime a position loader and a source filter that hold this controller weakly, and release()
 * stops LapTime again.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.upnp.PlayingContentUpdater;
import com.draratro.songpal.app.protocol.upnp.UpnpUtils;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.avt.AvtClient;
import com.draratro.songpal.upnp.client.avt.GetPositionInfoResponse;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfoUtil;
import com.draratro.songpal.upnp.client.rcsv.RcsClient;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.meta.ObjectType;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * DLNA Player Controller.
 */
class DlnaSinglePlayerController {
    private static final String logTag = DlnaSinglePlayerController.class.getSimpleName();
    private final DeviceModel deviceModel;
    private final Upnp upnp;
    /**
     * Can be null, since the constructor checks only upnp. next, pause, play, playUri, previous,
     * seek, setPlayMode, stop and playContent then return without sending anything.
     */
    private final AvtClient avtClient;
    private final RcsClient rcsClient;
    /** Stop and the URI set (with its Play) go to the renderer one after the other, as asked for. */
    private final Executor transportActions = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Set through setZone. null means no zone suffix is added to URIs and playing-content updates
     * go to this device's own PlayerModel.
     */
    private Zone zone;

    /**
     * Shared no-op callback for callers that ignore the result, such as
     * DlnaPlayerController.play().
     */
    static final DlnaPlayerActionCallback EMPTY_CALLBACK = new DlnaPlayerActionCallback() {
        @Override
        public void onResult(int result) {
            // Ignore
        }

        @Override
        public void onError() {
            // Ignore
        }
    };

    /**
     * LapTime receives its loader and filter here, so it stays active from construction until
     * release() calls stop().
     */
    DlnaSinglePlayerController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        upnp = deviceModel.getDevice().getUpnp();
        ArgsCheck.notNull(upnp);
        avtClient = upnp.getAvtClient();
        rcsClient = upnp.getRcsClient();
        // For LapTime control
        deviceModel.getPlayerModel()
                .getDlnaModel()
                .getLapTime()
                .start(new PositionLoader(this), new SourceFilter(this));
    }

    void release() {
        deviceModel.getPlayerModel()
                .getDlnaModel()
                .getLapTime()
                .stop();
    }

    public Zone getZone() {
        return zone;
    }

    /**
     * Fire and forget: the action runs on the shared executor, and a failure is only logged, with
     * nothing reported to the caller.
     */
    void next() {
        if (avtClient == null) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avtClient.next("0");
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    void pause() {
        if (avtClient == null) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avtClient.pause("0");
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    /**
     * The URI is chosen in this order. A specified URI wins. Otherwise, an audio item on a device
     * that supports audio URIs uses its audio URI, falling back to the best resource for the
     * renderer's protocol infos. Any other item uses that best resource. If nothing is found, the
     * callback gets -100 on the calling thread and nothing is sent.
     */
    void playContent(DlnaContent content, final DlnaPlayerActionCallback callback) {
        if (avtClient == null) {
            return;
        }
        MetaData metaData = content.getMetaData();
        String uri = null;
        if (metaData.getSpecifiedUri() != null) { // Check if the URI is specified.
            uri = metaData.getSpecifiedUri();
        } else if (upnp.supportsAudioUri() && ObjectType.fromClassName(metaData.upnpClass) == ObjectType.ITEM_AUDIO) {
            uri = metaData.getAudioUri();
            if (uri == null) {
                uri = ProtocolInfoUtil.selectBestUrl(metaData.getResources(), upnp.getProtocolInfos());
            }
        } else {
            Map<String, String> resourceUrl = metaData.getResources();
            uri = ProtocolInfoUtil.selectBestUrl(resourceUrl, upnp.getProtocolInfos());
        }

        if (uri == null) {
            SpLog.warn(logTag, "Unable to play: " + content.getTitle());
            callback.onResult(-100);
            return;
        }
        loadAndPlay(uri, metaData, true, callback);
    }

    /**
     * Sends Play at speed "1" on the shared executor. A thrown UpnpActionException is logged and
     * reported as onResult(-1).
     */
    void play(final DlnaPlayerActionCallback callback) {
        if (avtClient == null) {
            return;
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapResponse response = avtClient.play("0", "1");
                    if (response.isError()) {
                        callback.onResult(response.getUpnpErrorCode());
                    } else {
                        callback.onError();
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                    callback.onResult(-1);
                }
            }
        });
    }

    /**
     * Sets the URI with empty metadata and no zone suffix, then sends Play. This runs on the
     * shared executor rather than the transport queue, so it is not ordered against loadAndPlay or
     * stop.
     */
    void playUri(final String uri) {
        if (avtClient == null) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avtClient.setAvTransportUri("0", uri, "");
                    avtClient.play("0", "1");
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    void previous() {
        if (avtClient == null) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avtClient.previous("0");
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    /**
     * The seconds are turned into milliseconds for formatTime; for example, 90 becomes 90000 and
     * is sent as a REL_TIME target. After a successful seek, the lap time is synced 1000 ms later
     * on the scheduled executor. Error responses and exceptions are only logged.
     */
    void seek(final int seconds) {
        if (avtClient == null) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapResponse response = avtClient.seek("0", "REL_TIME", MetaData.formatTime(seconds * 1000));
                    if (response.isError()) {
                        SpLog.warn(logTag, "hasError: " + response.getErrorCode() + ", " + response.getUpnpDescription());
                    } else {
                        SpLog.debug(logTag, "Seek success, sync lap time with delayed");
                        ThreadProvider.getScheduledExecutor().schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (deviceModel == null) {
                                    return;
                                }
                                // Force update Lap-time
                                deviceModel.getPlayerModel().getDlnaModel().getLapTime().sync();
                            }
                        }, 1000, TimeUnit.MILLISECONDS);
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    private String appendZoneParam(String uri) {
        int zoneIndex = getZoneIndex();
        if (zoneIndex > 1) {
            uri = uri + "?dist=zone" + zoneIndex;
        }
        return uri;
    }

    /**
     * Only the last character of the scalar zone's URI is parsed, so a URI ending in "2" gives 2.
     * No zone, no scalar zone, or no URI gives -1.
     */
    private int getZoneIndex() {
        if (zone == null) {
            return -1;
        }
        if (zone.getScalarZone() != null) {
            URI zoneUri = zone.getScalarZone().getUri();
            if (zoneUri != null) {
                String uri = zoneUri.toString();
                return TextUtils.parseInt(uri.substring(uri.length() - 1));
            }
        }
        return -1;
    }

    /**
     * One queued task sets the current URI, optionally plays, calls the callback, and then sets
     * the next URI if one is given. A SetNext failure is only logged, because the callback has
     * already been called by then.
     */
    protected void setTransportUri(final String uri, final MetaData metaData, final String nextUri, final MetaData nextMetaData,
                                   final boolean play, final DlnaPlayerActionCallback callback) {
        transportActions.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String metaDataString = metaData == null ? "" : metaData.toMetaDataString();
                    SoapResponse response = avtClient.setAvTransportUri("0", appendZoneParam(uri), metaDataString);
                    if (response.isError()) {
                        SpLog.error(logTag, "Error in SetAVT: code: " + response.getErrorCode() + ", uri: " + uri);
                        callback.onResult(response.getErrorCode());
                    } else {
                        if (play) {
                            int ret = avtClient.play("0", "1").getUpnpErrorCode();
                            // When Play answers with error code 701, Play is sent once more after
                            // 1500 ms; other codes are not acted on here.
                            if (ret == 701) {
                                delayPlayCheck(1500);
                            }
                        }
                        callback.onError();
                        if (nextUri != null) {
                            String nextMetaStr = nextMetaData != null ? nextMetaData.toMetaDataString() : "";
                            response = avtClient.setNextAvTransportUri("0", appendZoneParam(nextUri), nextMetaStr);
                            if (response.isError()) {
                                SpLog.error(logTag, "Error in SetNextAVT: code: " + response.getErrorCode() + ", nextUri: " + nextUri);
                            }
                        }
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                    callback.onResult(-1);
                }
            }
        });
    }

    /**
     * Like setTransportUri, but with no next URI. It runs on the same queue, so it is ordered with
     * stop() and other URI changes.
     */
    protected void loadAndPlay(final String uri, final MetaData metaData, final boolean play, final DlnaPlayerActionCallback callback) {
        transportActions.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceVersion = deviceModel.getDeviceVersion();
                    if (deviceVersion != null && (deviceVersion.equals("STR-DN1050") || deviceVersion.equals("STR-DN850"))) {
                        PlayStatus playStatus = deviceModel.getPlayerModel().getPlayStatus();
                        // For the two device versions named above, Stop is sent first unless the
                        // status is STOPPED or NO_MEDIA. Stop and the URI change happen in the
                        // same queued task, so no other queued transport action can run between
                        // them.
                        if (!playStatus.equals(PlayStatus.STOPPED) && !playStatus.equals(PlayStatus.NO_MEDIA)) {
                            avtClient.stop("0");
                        }
                    }

                    String metaDataString = metaData == null ? "" : metaData.toMetaDataString();
                    SoapResponse response = avtClient.setAvTransportUri("0", appendZoneParam(uri), metaDataString);
                    if (response.isError()) {
                        SpLog.error(logTag, "Error in SetAVT: code: " + response.getErrorCode() + ", uri: " + uri);
                        callback.onResult(response.getErrorCode());
                    } else {
                        if (play) {
                            response = avtClient.play("0", "1");
                            int ret = response.getUpnpErrorCode();

                            if (ret == 701) {
                                delayPlayCheck(1500);
                            }
                        }
                        callback.onError();
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                    callback.onResult(-1);
                }
            }
        });
    }

    /**
     * Runs on the shared executor, not the transport queue, so it is not ordered against a URI
     * change still waiting there.
     */
    protected void setNextUri(final String uri, final MetaData nextMetaData, final DlnaPlayerActionCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String nextMetaStr = (nextMetaData != null) ? nextMetaData.toMetaDataString() : "";
                    SoapResponse response = avtClient.setNextAvTransportUri("0", appendZoneParam(uri), nextMetaStr);
                    if (response.isError()) {
                        callback.onResult(response.getErrorCode());
                    } else {
                        callback.onError();
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                    callback.onResult(-1);
                }
            }
        });
    }

    /**
     * Failures are only logged, so the caller is not told whether the renderer accepted the mode.
     */
    protected void setPlayMode(final PlayMode playMode) {
        if (avtClient == null) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avtClient.setPlayMode("0", playMode.getValue());
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    /**
     * Queued with the URI changes, so a stop requested after loadAndPlay reaches the renderer
     * after that URI has been set.
     */
    void stop() {
        if (avtClient == null) {
            return;
        }
        transportActions.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    avtClient.stop("0");
                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    /**
     * The app-level mode is mapped to an AVTransport play mode by UpnpUtils before sending.
     */
    void setRsPlayMode(RSPlayMode playMode) {
        setPlayMode(UpnpUtils.toPlayMode(playMode));
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    // Sends Play again after the given delay.
    private void delayPlayCheck(final int delay) {
        ThreadProvider.getScheduledExecutor()
                .schedule(new Runnable() {

                    @Override
                    public void run() {

                        // Only one retry is made. An error response or an exception is logged and
                        // nothing more is tried.
                        try {
                            SoapResponse response;
                            response = avtClient.play("0", "1");
                            if (response.isError()) {
                                SpLog.error(logTag, "Error in Play: code: " + response.getErrorCode());
                                return;
                            }
                        } catch (UpnpActionException e) {
                            SpLog.logException(logTag, e);
                        }

                    }
                }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds the controller weakly, so LapTime keeps no strong reference to it. getPosition returns
     * null once the controller is collected or when the action throws.
     */
    private static class PositionLoader implements LapTime.PositionLoader {
        private final WeakReference<DlnaSinglePlayerController> controllerRef;

        private PositionLoader(DlnaSinglePlayerController c) {
            controllerRef = new WeakReference<>(c);
        }

        @Override
        public LapTime.PositionInfo getPosition() {
            DlnaSinglePlayerController controller = controllerRef.get();

            if (controller == null) {
                return null;
            }

            try {
                GetPositionInfoResponse response = controller.avtClient.getPositionInfo("0");
                MetaData trackMetaData = MetaData.parse(response.getTrackMetaData());
                // Every poll also pushes the current track metadata into the playing-content
                // model.
                controller.updatePlayingContent(trackMetaData);

                long duration = MetaData.parseTime(response.getTrackDuration());
                long relTime = MetaData.parseTime(response.getRelTime());
                // Parsed times are divided by 1000. For example, a duration of 245000 and a
                // relative time of 65000 give PositionInfo(245, 65). A negative relative time
                // becomes -1.
                return new LapTime.PositionInfo((int) (duration / 1000), relTime < 0 ? -1 : (int) (relTime / 1000));
            } catch (UpnpActionException ex) {
                return null;
            }
        }
    }


    /**
     * Reports polling as available only when the controller is still reachable, the protocol is
     * UPNP, and the DLNA status is PLAYING, PAUSED, STOPPED or LOADING. Any other status, such as
     * NO_MEDIA, returns false.
     */
    private static class SourceFilter implements LapTime.SourceFilter {
        private final WeakReference<DlnaSinglePlayerController> controllerRef;

        private SourceFilter(DlnaSinglePlayerController c) {
            controllerRef = new WeakReference<>(c);
        }


        @Override
        public boolean isAvailable() {
            DlnaSinglePlayerController controller = controllerRef.get();
            if (controller == null) {
                return false;
            }

            PlayerModel model = controller.deviceModel.getPlayerModel();
            if (model.getProtocol() != Protocol.UPNP) {
                return false;
            }
            switch (model.getDlnaModel().getPlayStatus()) {
                case PLAYING:
                case PAUSED:
                case STOPPED:
                case LOADING:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * With a zone set, the metadata goes to the zone's device model instead of this device's
     * model.
     */
    private void updatePlayingContent(MetaData metaData) {
        PlayerModel playerModel;
        if (zone == null) {
            playerModel = deviceModel.getPlayerModel();
        } else {
            playerModel = zone.getZoneDeviceModel().getPlayerModel();
        }
        PlayingContentUpdater.updatePlayingContent(playerModel.getDlnaModel(), metaData);
    }
}
