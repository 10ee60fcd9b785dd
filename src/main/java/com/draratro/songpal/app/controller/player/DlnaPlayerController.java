/*
 * Routes player commands for one device either to a single-item renderer controller or to a
 * queue-based list controller. Each call chooses by whether the device's DLNA model reports the
 * MOBILE_CONTENTS home network type. The list controller is built around the same single
 * controller, so both drive one renderer and share the zone kept in the single controller. An
 * observer on the device's PlayerModel enters or leaves queue mode whenever the model notifies; it
 * is attached in the constructor and removed in dispose(). The play-content entry points set queue
 * mode themselves, start playback, and then ask the device's player controller to refresh its
 * function.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.util.ZoneUtil;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfoUtil;
import com.draratro.songpal.upnp.meta.MetaData;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DlnaPlayerController extends Player {
    /**
     * Runs on each PlayerModel notification. With no zone set, the home network type alone decides
     * queue mode. With a zone set that is not this device's zone, queue mode is left whatever the
     * network type is.
     */
    private final Observer playerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof PlayerModel) {
                Zone currentZone = getCurrentZone();
                PlayerModel playerModel = (PlayerModel) o;
                if (currentZone == null) {
                    applyPlayerModel(playerModel);
                    return;
                }

                Zone deviceZone = ZoneUtil.getZoneForDevice(deviceModel);
                if (currentZone.equals(deviceZone)) {
                    applyPlayerModel(playerModel);
                } else {
                    listPlayer.exitQueueMode();
                }
            }
        }
    };

    private final DeviceModel deviceModel;
    private final DlnaSinglePlayerController singlePlayer;
    /**
     * Built with singlePlayer, so queue playback uses the same renderer connection and zone as
     * direct playback.
     */
    private final DlnaListPlayerController listPlayer;


    /**
     * The observer is attached here and is removed in dispose().
     */
    public DlnaPlayerController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        this.singlePlayer = new DlnaSinglePlayerController(deviceModel);
        this.listPlayer = new DlnaListPlayerController(deviceModel, singlePlayer);
        deviceModel.getPlayerModel()
                .addObserver(playerObserver);
    }

    /**
     * Reads the model on every call, so routing follows the latest network type rather than the
     * last observer update.
     */
    private boolean isMobileContentsMode() {
        return deviceModel.getPlayerModel()
                .getDlnaModel()
                .getHomeNetworkType() == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS;
    }

    /**
     * MOBILE_CONTENTS enters queue mode; any other network type leaves it.
     */
    private void applyPlayerModel(PlayerModel playerModel) {
        if (playerModel.getDlnaModel().getHomeNetworkType() == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS) {
            listPlayer.enterQueueMode();
        } else {
            listPlayer.exitQueueMode();
        }
    }

    @Override
    public Zone getCurrentZone() {
        return singlePlayer.getZone();
    }

    /**
     * Queue mode is left first so this single item is not treated as part of a queue.
     * refreshFunction runs once the request is handed off, before the renderer has answered,
     * because the single controller sends it on a background thread.
     */
    public void playContent(DlnaContent content, DlnaPlayerActionCallback callback) {
        listPlayer.exitQueueMode();
        singlePlayer.playContent(content, callback);

        deviceModel.getControllers()
                .getPlayerController()
                .refreshFunction();
    }

    /**
     * Only the chosen child is checked for a resource URL matching the renderer's protocol infos.
     * For example, if index 2 names a child with no matching resource, the callback gets -100 at
     * once and queue mode stays as it was. refreshFunction still runs on both branches.
     */
    public void playContentAt(DlnaContent container, int index, DlnaPlayerActionCallback callback) {
        DlnaContent content = container.getChildren().get(index);

        // Check playable or not
        MetaData metaData = content.getMetaData();
        Map<String, String> resourceUrl = metaData.getResources();
        if (ProtocolInfoUtil.selectBestUrl(resourceUrl, deviceModel.getDevice().getUpnp().getProtocolInfos()) == null) {
            // Unable to play
            callback.onResult(-100);
        } else {
            listPlayer.enterQueueMode();
            listPlayer.playContainer(container, index, callback);
        }

        deviceModel.getControllers()
                .getPlayerController()
                .refreshFunction();
    }

    /**
     * Enters queue mode and starts the list controller's queue; unlike playContentAt, no
     * playability check is made here.
     */
    public void startListPlayback(DlnaPlayerActionCallback callback) {
        listPlayer.enterQueueMode();
        listPlayer.playSingleQueue(callback);

        deviceModel.getControllers()
                .getPlayerController()
                .refreshFunction();
    }

    /**
     * The value in seconds goes unchanged to whichever controller handles the current mode.
     */
    public void seekTo(int seconds) {
        if (isMobileContentsMode()) {
            listPlayer.onUserSeekTo(seconds);
        } else {
            singlePlayer.seek(seconds);
        }
    }

    /**
     * The observer is removed first, so model changes arriving during teardown no longer call into
     * the list controller while it is being unbound. Releasing the single player last stops its
     * lap-time polling.
     */
    @Override
    public void dispose() {
        // Called when Player is replaced
        deviceModel.getPlayerModel()
                .deleteObserver(playerObserver);
        listPlayer.onServicesUnbound();
        singlePlayer.release();
    }

    @Override
    public void nextContent() {
        if (isMobileContentsMode()) {
            listPlayer.onUserNext();
        } else {
            singlePlayer.next();
        }
    }

    @Override
    public void previousContent() {
        if (isMobileContentsMode()) {
            listPlayer.onUserPrevious();
        } else {
            singlePlayer.previous();
        }
    }

    @Override
    public void pause() {
        if (isMobileContentsMode()) {
            listPlayer.onUserStop();
        } else {
            singlePlayer.pause();
        }
    }

    /**
     * Always goes to the single controller, even in queue mode, and leaves queue mode unchanged.
     */
    @Override
    public void playUri(String uri) {
        singlePlayer.playUri(uri);
    }

    @Override
    public void play() {
        if (isMobileContentsMode()) {
            listPlayer.onPlaybackEnded();
        } else {
            singlePlayer.play(DlnaSinglePlayerController.EMPTY_CALLBACK);
        }
    }

    /**
     * Tuner calls throw instead of logging like the Player defaults, so callers going through
     * PlayerController receive the exception.
     */
    @Override
    void previousTunerPreset() {
        throw new UnsupportedOperationException("DLNA supports no previousTunerPreset by default");
    }

    @Override
    void seekTunerBackward() {
        throw new UnsupportedOperationException("DLNA supports no seekTunerBackward by default");
    }

    /**
     * The zone is stored in the single controller, which reads it when building transport URIs and
     * when choosing which model gets playing-content updates.
     */
    @Override
    public void setCurrentZone(Zone zone) {
        singlePlayer.setZone(zone);
    }

    @Override
    void seekTunerForward() {
        throw new UnsupportedOperationException("DLNA supports no seekTunerForward by default");
    }

    @Override
    public void setRsPlayMode(RSPlayMode mode) {
        if (isMobileContentsMode()) {
            listPlayer.setPlayMode(mode);
        } else {
            singlePlayer.setRsPlayMode(mode);
        }
    }

    /**
     * Repeat and shuffle are only reachable through setRsPlayMode, which is routed by mode like
     * the other commands.
     */
    @Override
    public void setRepeatMode(RepeatMode repeatMode) {
        throw new UnsupportedOperationException("Only RSPlayMode supported");
    }

    @Override
    public void setShuffleMode(ShuffleMode shuffleMode) {
        throw new UnsupportedOperationException("Only RSPlayMode supported");
    }

    @Override
    public void stop() {
        if (isMobileContentsMode()) {
            listPlayer.pauseQueueMode();
        } else {
            singlePlayer.stop();
        }
    }
}
