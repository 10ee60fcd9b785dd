/*
 * Plays a list of items on a DLNA renderer by keeping a client-side content queue and pushing its
 * current and next items to the renderer through the single-item controller. User actions such as
 * next, previous, seek and play container move the queue and then call startPlayback or
 * updateNextTrack. AVTransport events and a polling task find out when the renderer has taken its
 * next URI, and onAutoNext then advances the queue. When the home network type is mobile contents,
 * the local PlaybackService is paused, stopped or resumed to match. enterQueueMode and
 * exitQueueMode bracket the event subscription and polling, and the services-bound bus event
 * supplies the playback and foundation services used by many steps.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.protocol.upnp.ContentQueueManager;
import com.draratro.songpal.app.protocol.upnp.IContentQueue;
import com.draratro.songpal.app.protocol.upnp.UpnpUtils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.EventListener;
import com.draratro.songpal.upnp.client.SubscribeException;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.avt.AvtClient;
import com.draratro.songpal.upnp.client.avt.GetMediaInfoResponse;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfo;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfoUtil;
import com.draratro.songpal.upnp.gena.AvtGenaEvent;
import com.draratro.songpal.upnp.gena.GenaEvent;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class DlnaListPlayerController {

    private static final String TAG = "DlnaListPlayerController";
    /**
     * Set by startPlayback. For 5000 ms afterwards, auto-next is always blocked, and once a user
     * play has started, user next and previous are blocked too.
     */
    private long lastPlayTime = 0;
    /**
     * Stamped whenever the renderer answers a transport-setting call, whether it succeeds or
     * fails. isAutoNextBlocked uses it for a 1000 ms window after a user play.
     */
    private long lastActionTime = 0;

    private final Upnp upnp;
    private final PlayerModel playerModel;
    private final DeviceId deviceId;

    /**
     * Read and changed with getAndSet, so repeated enterQueueMode or exitQueueMode calls run their
     * body only once per state change.
     */
    private final AtomicBoolean queueModeEnabled = new AtomicBoolean(false);

    /**
     * Obtained from ContentQueueManager by device id, UPnP UUID and MOBILE_CONTENTS. It is handed
     * to the playback service in onSongPalServicesBound.
     */
    private final IContentQueue contentQueue;
    private final DlnaSinglePlayerController singlePlayerController;
    private final AvtEventListener avtEventListener;
    /**
     * The container whose children fill the queue. playContainer detaches childObserver from the
     * previous container before replacing it.
     */
    private DlnaContent container;
    private Observer childObserver;
    private PlaybackService playbackService;
    private FoundationService foundationService;
    private final UpnpUuid upnpUuid;
    private RendererStatusWatcher statusWatcher = new RendererStatusWatcher(this);

    /**
     * The last URI sent as current, or taken from a renderer report. onAutoNext uses it to ignore
     * repeated reports for the same track.
     */
    private String currentUri;
    /**
     * Set to true by startPlayback and never cleared in this class. The 1000 ms action window and
     * isUserActionBlocked take effect only once it is set.
     */
    private boolean userPlayStarted;

    private IPlaybackListener playbackListener = new IPlaybackListener() {

        // Returns "" instead of null, so the equals comparisons below never meet a null.
        private String getCurrentUri() {
            return contentQueue.getCurrent() != null ? contentQueue.getCurrent().getKey() : "";
        }

        private String getNextUri() {
            return contentQueue.getNext() != null ? contentQueue.getNext().getKey() : "";
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {
        }

        @Override
        public void onPosition(int position) {

        }

        @Override
        public void onSeekComplete() {
            SpLog.debug(TAG,"onPlayItemListChanged");
            // Takes the next key before the queue is refreshed, so the next URI is pushed again
            // only when it actually changed.
            String next = getNextUri();

            contentQueue.updateContents(null);

            if (!getNextUri().equals(next))
                updateNextTrack();
        }

        @Override
        public void onError(Const.Error error) {

        }

        @Override
        public void onPlayStateChanged(Const.PlayState state) {
            // Asks the service itself rather than the state argument. Passing null keeps the local
            // service running and stops at most one other mobile-contents renderer.
            if (playbackService.isPlaying()) {
                stopOtherPlayers(null);
            }
        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {
            SpLog.debug(TAG,"onPlayModeChanged");
            // A repeat or shuffle change can change which item follows, so the next URI is always
            // pushed again here.
            contentQueue.updateContents(null);

            updateNextTrack();
        }

        @Override
        public void onOutputChanged(Const.Output output) {

        }

        @Override
        public void onEqPreset(Const.EqPreset eqPreset) {

        }

        @Override
        public void onDuration(int duration) {

            SpLog.debug(TAG,"onPlayItemListIndexChanged");
            // With no current item there is nothing to compare, so the renderer is left untouched.
            if (contentQueue.getCurrent() == null) {
                SpLog.debug(TAG,"current() == null");
                return;
            }

            String previousCurrent = getCurrentUri();
            String previousNext = getNextUri();

            contentQueue.updateContents(null);

            String current = getCurrentUri();
            String next = getNextUri();

            // If the current item changed, the renderer restarts on it and keeps its playing or
            // paused state. If only the following item changed, just the next URI is replaced.
            if (!current.equals(previousCurrent)) {
                startPlayback(isPlaying(), DlnaSinglePlayerController.EMPTY_CALLBACK);
            }
            else if (!next.equals(previousNext)) {
                updateNextTrack();
            }
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange playbackRange) {

        }

        @Override
        public void onChannelMap(final int[] channelMap) {

        }
    };

    /**
     * The device must have an AvtClient, or ArgsCheck rejects it. A null singlePlayerController
     * makes this object create its own. Registering on the bus is what lets onSongPalServicesBound
     * receive the services, and onServicesUnbound undoes it.
     */
    DlnaListPlayerController(DeviceModel deviceModel, DlnaSinglePlayerController singlePlayerController) {
        deviceId = deviceModel.getDevice().getId();
        upnpUuid = deviceModel.getDevice().getCapability().getFirstUpnpUuid();
        playerModel = deviceModel.getPlayerModel();
        upnp = deviceModel.getDevice().getUpnp();
        ArgsCheck.notNull(upnp.getAvtClient());

        if (singlePlayerController == null) {
            this.singlePlayerController = new DlnaSinglePlayerController(deviceModel);
        }
        else {
            this.singlePlayerController = singlePlayerController;
        }

        this.avtEventListener = new AvtEventListener(this, upnp.getAvtClient());

        this.contentQueue = ContentQueueManager.getInstance().getOrCreateQueue(deviceModel.getDevice().getId(),
                        upnpUuid,
                        DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS);

        BusProvider.getBus().register(this);
    }

    private boolean isMobileContents() {
        return playerModel.getDlnaModel().getHomeNetworkType() == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS;
    }

    private boolean isPlaying() {
        return (playerModel.getPlayStatus() == PlayStatus.PLAYING);
    }

    private void stopPlaybackIfMobile() {
        if (isMobileContents() && playbackService != null)
            playbackService.stop();
    }

    /**
     * Called when the renderer seems to have advanced by itself. This happens either from an event
     * with an empty next URI or from polling.
     */
    private void onAutoNext(String uri) {
        SpLog.debug(TAG,"onAutoNext: " + contentQueue);

        // Repeated URIs are ignored except in REPEAT_ONE, or REPEAT_ALL with one item, where the
        // same URI legitimately plays again. For example, in NORMAL mode with currentUri "a", a
        // second report of "a" returns here. In REPEAT_ONE it goes on.
        if (contentQueue.getPlayMode() != PlayMode.REPEAT_ONE &&
                (contentQueue.getPlayMode() != PlayMode.REPEAT_ALL || contentQueue.size() != 1)) {
            if (uri != null && uri.equals(currentUri)) {
                return;
            }
        }
        // Recorded even when the blocking check below returns, so a later duplicate report is
        // still filtered.
        currentUri = uri;

        if (isAutoNextBlocked()) {
            SpLog.debug(TAG,"onAutoNext blocked");
            return;
        }

        SpLog.debug(TAG,"onAutoNext time: " + (System.currentTimeMillis() - lastActionTime));
        // Stops the local service before the queue moves. In mobile mode with no auto-next item,
        // it stays stopped and the queue is not advanced.
        stopPlayback();
        if (isMobileContents()) {
            if (contentQueue.getAutoNextContent() == null)
                return;
        }

        // Only the queue and the renderer's next URI are updated here. The current transport URI
        // is not set, and the local service resumes afterwards.
        contentQueue.playNextAuto();
        if (contentQueue.getAutoNextContent() != null) {
            setNextAvtTransport(contentQueue.getAutoNextContent());
        }
        resumePlayback();
    }

    /**
     * Stops the renderer first, even when the queue has no current item. In that case it returns
     * without sending any URI or touching the timestamps.
     */
    private void startPlayback(boolean doPlay, final DlnaPlayerActionCallback actionCallback) {
        SpLog.debug(TAG,"onUserPlay: " + contentQueue);
        final DlnaContent current = contentQueue.getCurrent();
        final DlnaContent nextContent  = contentQueue.getAutoNextContent();
        singlePlayerController.stop();

        if (current == null) {
            return;
        }

        lastPlayTime = System.currentTimeMillis();
        // Remembers the URI being sent, so the renderer's later report of it is treated as a
        // duplicate in onAutoNext.
        currentUri = getProtocolUri(current.getMetaData());

        // Sends current and next together when there is a following item. Otherwise it sends only
        // the current item.
        if (nextContent != null)
            setAvtTransportWithNext(current, nextContent, doPlay, actionCallback);
        else
            setAvtTransport(current, doPlay, actionCallback);

        ContentQueueManager.getInstance().onUserAction(deviceId, doPlay);

        userPlayStarted = true;

    }

    /**
     * A non-null deviceId means this renderer started playing. The local service is then detached
     * from its renderer and stopped. The loop then stops the first other mobile-contents DLNA
     * device that is playing or paused, marks it STOPPED and breaks, so at most one is stopped per
     * call.
     */
    private void stopOtherPlayers(DeviceId deviceId) {
        if (deviceId != null) {
            if (playbackService != null) {
                playbackService.setRenderer(null);
                playbackService.stop();
            }
        }

        // Without the foundation service, other devices cannot be reached, so only the local stop
        // above happens.
        if (foundationService == null)
            return;

        for (DeviceModel deviceModel : foundationService.getDeviceModels().values()) {
            if (deviceModel.getDevice().getId().equals(deviceId))
                continue;

            DlnaPlayerModel dlnaPlayerModel =  deviceModel.getPlayerModel().getDlnaModel();
            if (dlnaPlayerModel == null)
                continue;

            if (dlnaPlayerModel.getHomeNetworkType() != DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS)
                continue;

            if (dlnaPlayerModel.getPlayStatus() == PlayStatus.PLAYING ||
                    dlnaPlayerModel.getPlayStatus() == PlayStatus.PAUSED) {
                DlnaPlayerController controller = deviceModel.getControllers().getDlnaPlayerController();
                if (controller == null)
                    continue;
                controller.stop();

                dlnaPlayerModel.setPlayStatus(PlayStatus.STOPPED);
                break;
            }
        }
    }

    /**
     * Always returns true. A null next is sent as a null URI and null metadata. The wrapper stamps
     * lastActionTime before forwarding either outcome to the caller's callback, if there is one.
     */
    private boolean setAvtTransportWithNext(DlnaContent current, DlnaContent next, boolean doPlay, final DlnaPlayerActionCallback actionCallback) {
        MetaData currentMetaData = current.getMetaData();
        String currentUri = getProtocolUri(currentMetaData);

        MetaData nextMetaData = (next == null) ? null : next.getMetaData();
        String nextUri = (nextMetaData != null) ?  getProtocolUri(nextMetaData) : null;

        singlePlayerController.setTransportUri(currentUri, currentMetaData,
                nextUri, nextMetaData, doPlay, new DlnaPlayerActionCallback() {
                    @Override
                    public void onResult(int result) {
                        lastActionTime = System.currentTimeMillis();
                        if (actionCallback != null)
                            actionCallback.onResult(result);
                    }

                    @Override
                    public void onError() {
                        lastActionTime = System.currentTimeMillis();
                        if (actionCallback != null)
                            actionCallback.onError();
                    }
                });

        return true;
    }

    /**
     * Returns false when no resource of the item matches the renderer's protocol infos. In that
     * case nothing is sent and actionCallback is never called.
     */
    private boolean setAvtTransport(DlnaContent current, boolean doPlay, final DlnaPlayerActionCallback actionCallback) {
        MetaData metaData = current.getMetaData();
        ArgsCheck.notNull(metaData);
        String uri = getProtocolUri(metaData);

        if (uri != null) {
            SpLog.info(TAG,"SetAvt: " + current.getTitle() + ", " + uri);
            singlePlayerController.loadAndPlay(uri, metaData, doPlay, new DlnaPlayerActionCallback() {
                        @Override
                        public void onResult(int result) {
                            lastActionTime = System.currentTimeMillis();
                            if (actionCallback != null)
                                actionCallback.onResult(result);
                        }

                        @Override
                        public void onError() {
                            lastActionTime = System.currentTimeMillis();
                            if (actionCallback != null)
                                actionCallback.onError();
                        }
                    });

            return true;
        }

        return false;
    }

    /**
     * Like setAvtTransport, but it sets only the renderer's next URI, ignores the reply and
     * returns false when no URL matches.
     */
    private boolean setNextAvtTransport(DlnaContent next) {
        MetaData metaData = next.getMetaData();
        ArgsCheck.notNull(metaData);
        String uri = getProtocolUri(metaData);
        if (uri != null) {
            SpLog.info(TAG,"SetNextAvt: " + next.getTitle() + ", " + uri);
            singlePlayerController.setNextUri(uri, metaData, DlnaSinglePlayerController.EMPTY_CALLBACK);
            return true;
        }
        return false;
    }

    private void resumePlayback() {
        if (isMobileContents() && playbackService != null)
            playbackService.play(null);
    }

    private void pausePlayback() {
        if (isMobileContents() && playbackService != null)
            playbackService.pause(null);
    }

    private void stopPlayback() {
        if (isMobileContents() && playbackService != null)
            playbackService.stop();
    }

    /**
     * Chooses among the item's resources using the protocol infos from upnp. Callers of
     * setAvtTransport and setNextAvtTransport check the result for null.
     */
    private String getProtocolUri(MetaData metaData) {
        List<ProtocolInfo> protocolInfoList = upnp.getProtocolInfos();
        return ProtocolInfoUtil.selectBestUrl(metaData.getResources(), protocolInfoList);
    }

    /**
     * Example: after startPlayback at t=0, an auto-next at 3000 ms is blocked by the 5000 ms rule.
     * At 6000 ms it is blocked only if the renderer answered after 5000 ms and a user play has
     * started.
     */
    private boolean isAutoNextBlocked() {
        if ((userPlayStarted && System.currentTimeMillis() - lastActionTime < 1000)
                || (System.currentTimeMillis() - lastPlayTime < 5000)) {
            return true;
        }
        return false;
    }

    /**
     * Next and previous are ignored for 5000 ms after startPlayback, once a user play has started.
     */
    private boolean isUserActionBlocked() {
        if (userPlayStarted && System.currentTimeMillis() - lastPlayTime < 5000) {
            return true;
        }
        return false;
    }

    /**
     * With no following item, it sends an empty URI and MetaData.EMPTY as the next transport.
     */
    private void updateNextTrack() {
        DlnaContent next = contentQueue.getAutoNextContent();
        if (next != null) {
            setNextAvtTransport(next);
        }
        else {
            singlePlayerController.setNextUri("", MetaData.EMPTY, DlnaSinglePlayerController.EMPTY_CALLBACK);
        }

    }

    /**
     * Acts only in mobile-contents mode. STOPPED pauses the local service and returns. PLAYING
     * stops other players and the local service, then processing continues. An empty, non-null
     * next transport URI is read as the renderer having used up its next item.
     */
    private void handleAvtEvent(AvtGenaEvent event) {
        if (isMobileContents()) {
            SpLog.debug(TAG, "handleAvtEvent " + event.transportState);
            String state = event.transportState;
            if ("STOPPED".equals(state)) {
                pausePlayback();
                return;
            } else if ("PLAYING".equals(state)) {
                stopOtherPlayers(deviceId);
                stopPlaybackIfMobile();
            }

            String nextTransUri = event.nextAvTransportUri;
            if ("".equals(nextTransUri)) {
                onAutoNext(event.avTransportUri);
            }
        }
    }

    private void setQueueSource(DlnaContent source) {
        // Reloads the queue with the container's current children. It is called from
        // ChildUpdateListener when the container reports a change.
        contentQueue.updateContents(source.getChildren());
    }

    void onUserStop() {
        // A user stop pauses both the renderer and the local service rather than stopping them.
        singlePlayerController.pause();
        pausePlayback();
    }

    void onUserNext() {
        SpLog.debug(TAG,"onUserNext" + contentQueue);

        if (isUserActionBlocked()) {
            SpLog.debug(TAG,"UserNext is blocked");
            return;
        }

        // Moves only when there is a next item. If the renderer rejects the new transport, local
        // playback resumes.
        if (contentQueue.getNext() != null) {
            contentQueue.next();
            startPlayback(isPlaying(), new DlnaPlayerActionCallback() {
                @Override
                public void onResult(int result) {
                }
                @Override
                public void onError() {
                    resumePlayback();
                }
            });
        } else {
            SpLog.debug(TAG,"NextSupportedPlayQueueController: " + "onUserNext ng");
        }
    }

    void onUserPrevious() {
        SpLog.debug(TAG,"onUserPrevious" + contentQueue);

        if (isUserActionBlocked()) {
            SpLog.debug(TAG,"UserPrevious is blocked");
            return;
        }

        // Same flow as onUserNext, but moving to the previous item.
        if (contentQueue.getPrevious() != null) {
            contentQueue.previous();
            startPlayback(isPlaying(), new DlnaPlayerActionCallback() {
                @Override
                public void onResult(int result) {
                }
                @Override
                public void onError() {
                    resumePlayback();
                }
            });
        } else {
            SpLog.debug(TAG,"NextSupportedPlayQueueController: " + "onUserPrevious ng");
        }
    }

    void onUserSeekTo(int destinationPosition) {

        singlePlayerController.seek(destinationPosition);

        // Local playback resumes only when playing and seeking to position 0. Every other seek
        // pauses it.
        if (isPlaying() && destinationPosition == 0) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    void setPlayMode(final RSPlayMode mode) {
        final PlayMode playMode = UpnpUtils.toPlayMode(mode);

        // The mode is kept in the queue and the model. The renderer stays in NORMAL, as set by
        // enterQueueMode, and the next URI is recomputed for the new order.
        contentQueue.setPlayMode(playMode);
        playerModel.getDlnaModel().setRsPlayMode(mode);
        updateNextTrack();
    }

    void pauseQueueMode() {
        // Stops the renderer and reports a non-playing user action to the manager before pausing
        // the local service.
        singlePlayerController.stop();
        ContentQueueManager.getInstance().onUserAction(deviceId, false);
        pausePlayback();
    }

    void onPlaybackEnded() {
        this.singlePlayerController.play(new DlnaPlayerActionCallback() {
            @Override
            public void onResult(int result) {
            }

            @Override
            public void onError() {
                // On a renderer error, local playback resumes only when the lap time is 0. The
                // manager is told of a playing user action either way.
                if (playerModel.getLapTime().getLapTime() == 0)
                    resumePlayback();
                ContentQueueManager.getInstance().onUserAction(deviceId, true);
            }
        });
    }

    /**
     * Requires a directory with at least one child, or throws IllegalArgumentException. Playback
     * always starts from startPosition with doPlay true.
     */
    void playContainer(DlnaContent container, int startPosition,
                              final DlnaPlayerActionCallback actionCallback) {
        if (container.isDirectory() && !container.getChildren().isEmpty()) {
            if (this.container != null && childObserver != null) {
                this.container.deleteObserver(childObserver);
            }
            // A new observer replaces the one on the previous container, so changes to the new
            // container's children reload the queue.
            container.addObserver(this.childObserver = new ChildUpdateListener(this));
            this.container = container;

            contentQueue.setContents(container.getChildren(), startPosition);

            startPlayback(true, actionCallback);
        } else {
            throw new IllegalArgumentException("Container with music is required");
        }
    }

    void playSingleQueue(final DlnaPlayerActionCallback actionCallback) {
        // Calls setContents with null and position 0 before starting playback, unlike
        // playContainer, which passes children.
        contentQueue.setContents(null, 0);
        startPlayback(true, new DlnaPlayerActionCallback() {
            @Override
            public void onResult(int result) {
                if (actionCallback != null)
                    actionCallback.onResult(result);
            }
            @Override
            public void onError() {
                if (actionCallback != null)
                    actionCallback.onError();
                resumePlayback();
            }
        });
    }

    void enterQueueMode() {
        // A second call while already enabled returns here, so the subscription and polling are
        // not duplicated.
        if (queueModeEnabled.getAndSet(true)) {
            return;
        }
        SpLog.info(TAG, "enterQueueMode");
        try {
            if (upnp.getAvtClient() != null) {
                upnp.getAvtClient().subscribe(avtEventListener);
            }
        }
        catch (SubscribeException e) {
            // Nothing to do
        }

        RSPlayMode playMode = playerModel.getDlnaModel().getRsPlayMode();
        // The queue handles repeat and shuffle itself, so the renderer is switched to NORMAL. Only
        // four modes are advertised, and the model takes its mode from the queue.
        if (playMode != RSPlayMode.PLAY_NORMAL)
            singlePlayerController.setPlayMode(PlayMode.NORMAL);
        Set<RSPlayMode> playModeSet = EnumSet.of(RSPlayMode.PLAY_NORMAL,
                RSPlayMode.REPEAT_TRACK, RSPlayMode.REPEAT_ALL, RSPlayMode.SHUFFLE_ALL);
        playerModel.getDlnaModel().setPlayModes(
                new AvailablePlayModes.Builder().addRsPlayModes(playModeSet).build());
        playerModel.getDlnaModel().setRsPlayMode(
                UpnpUtils.toRsPlayMode(contentQueue.getPlayMode()));

        statusWatcher.startPolling();
    }


    void exitQueueMode() {
        // Returns when queue mode was not enabled. Otherwise it stops polling, restores the
        // renderer-reported play modes with PLAY_NORMAL selected, and drops the AVT subscription.
        if (!queueModeEnabled.getAndSet(false)) {
            return;
        }

        SpLog.info(TAG,"exitQueueMode");

        statusWatcher.stopPolling();

        Set<RSPlayMode> playModeSet = EnumSet.noneOf(RSPlayMode.class);
        Set<PlayMode> modes = upnp.getPlayModes();
        for (PlayMode mode : modes) {
            playModeSet.add(UpnpUtils.toRsPlayMode(mode));
        }
        playerModel.getDlnaModel().setPlayModes(
                new AvailablePlayModes.Builder().addRsPlayModes(playModeSet).build());
        playerModel.getDlnaModel().setRsPlayMode(RSPlayMode.PLAY_NORMAL);

        if (upnp.getAvtClient() != null) {
            upnp.getAvtClient().unsubscribe(avtEventListener);
        }
    }

    /**
     * Bus subscriber. With a service present, it attaches the listener and binds the queue.
     * foundationService can stay null if the event carries none, and stopOtherPlayers then only
     * acts on the local service.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event){
        playbackService = event.getPlaybackService();
        if (playbackService != null) {
            playbackService.addListener(playbackListener);
            contentQueue.bindService(playbackService);
        }
        this.foundationService = event.getFoundationService();
    }

    /**
     * After this, the bus delivers no further service events to this object, and queue mode is
     * left if it was active.
     */
    void onServicesUnbound() {
        if (playbackService != null) {
            playbackService.removeListener(playbackListener);
            playbackService = null;
        }
        BusProvider.getBus().unregister(this);

        if (queueModeEnabled.get()) {
            exitQueueMode();
        }
    }

    /**
     * Holds the controller weakly, so the subscription does not keep it alive. Once the controller
     * is collected, the next event unsubscribes this listener.
     */
    private static class AvtEventListener implements EventListener {

        final WeakReference<DlnaListPlayerController> controllerRef;
        final AvtClient avtClient;

        AvtEventListener(DlnaListPlayerController player, AvtClient avtClient) {
            this.controllerRef = new WeakReference<>(player);
            this.avtClient = avtClient;
        }


        @Override
        public void onEvent(GenaEvent e) {
            final DlnaListPlayerController controller = controllerRef.get();
            if (controller == null) {
                SpLog.info(TAG,"Unsubscribe event");
                avtClient.unsubscribe(this);
                return;
            }
            AvtGenaEvent event = AvtGenaEvent.fromGenaEvent(e);
            // Events that fromGenaEvent cannot convert to AVT events are dropped.
            if (event != null) {
                controller.handleAvtEvent(event);
            }
        }
    }

    /**
     * Checks the renderer every 30 seconds, after a first 30-second delay. It confirms the
     * renderer's next URI matches the queue and catches an auto-next that no event reported.
     */
    private static class RendererStatusWatcher {

        private final WeakReference<DlnaListPlayerController> controllerRef;
        private Future pollingFuture;

        private RendererStatusWatcher(DlnaListPlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        private final Runnable pollingTask = new Runnable() {
            @Override
            public void run() {
                DlnaListPlayerController controller = controllerRef.get();
                if (controller == null) {
                    SpLog.warn(TAG, "Polling stopped without explict stopPolling()");
                    stopPolling();
                    return;
                }

                try {
                    DlnaContent next = controller.contentQueue.getAutoNextContent();
                    // Nothing is checked while the queue has no following item.
                    if (next == null || controller.upnp == null ||
                            controller.upnp.getAvtClient() == null) {
                        return;
                    }

                    // Asks for media info on AVTransport instance ID "0".
                    GetMediaInfoResponse mediaInfoResponse = controller.upnp.getAvtClient()
                            .getMediaInfo("0");

                    MetaData metaData = MetaData.parse(mediaInfoResponse.getNextUriMetaData());
                    // When auto-next is blocked, an empty next URI falls through to the metadata
                    // check and may push the next item again.
                    if (TextUtils.isEmpty(mediaInfoResponse.getNextUri())
                            && !controller.isAutoNextBlocked()) {
                        // The renderer has no next URI, so treat it as an auto next
                        controller.onAutoNext(mediaInfoResponse.getCurrentUri());
                    }
                    else if (metaData != null && TextUtils.equals(next.getKey(),
                            metaData.objectId)) {
                        SpLog.debug(TAG, "Next Song matches with queue");
                    }
                    else {
                        SpLog.info(TAG, "Next Song does not match:");
                        controller.setNextAvtTransport(next);
                    }
                }
                catch (UpnpActionException e) {
                    SpLog.error(TAG, e);
                }
            }
        };

        private void startPolling() {
            // Cancels any earlier schedule, so only one polling task runs at a time.
            if (pollingFuture != null) {
                pollingFuture.cancel(true);
            }
            pollingFuture = ThreadProvider.getScheduledExecutor()
                    .scheduleAtFixedRate(pollingTask, 30, 30, TimeUnit.SECONDS);
        }

        private void stopPolling() {
            if (pollingFuture != null) {
                pollingFuture.cancel(true);
                pollingFuture = null;
            }
        }
    }

    private static class ChildUpdateListener implements Observer {

        private final WeakReference<DlnaListPlayerController> controllerRef;

        private ChildUpdateListener(DlnaListPlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void update(Observable o, Object arg) {
            DlnaListPlayerController controller = controllerRef.get();

            if (controller == null) {
                o.deleteObserver(this);
                return;
            }

            // Only DlnaContent observables reload the queue. Other notifications are ignored.
            if (o instanceof DlnaContent) {
                DlnaContent content = (DlnaContent) o;
                controller.setQueueSource(content);
            }
        }
    }
}
