/*
 * Turns media player callbacks into calls on the playback service. onMoveToNext posts a
 * MoveToNextRunnable to the playback handler, and that runnable later calls syncPlayback.
 * onFetchNext builds the next PlayItemSequence from the list's next item in playback order and
 * stores it on the service. syncPlayback then advances the list and checks the new current item
 * against that stored sequence. Both hold the same lock, so a fetch and a sync never interleave.
 * The service's pending-reset flag is set when a USB PLAY permission action arrives, and cleared
 * on prepare and at the end of each sync.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

class PlaybackListener implements IMediaPlayer.OnChangeListener {
    final PlaybackService service;
    /**
     * Guards the service's stored next sequence between onFetchNext and syncPlayback.
     */
    private final Object lock;

    PlaybackListener(PlaybackService service) {
        this.service = service;
        this.lock = new Object();
    }

    @Override
    public void onMoveToNext() {
        SpLog.debug("PlaybackService", "onMoveToNext");
        // While a reset is pending, advance notifications are dropped until onPrepared or the end
        // of a sync clears the flag.
        if (service.isPendingReset()) {
            SpLog.debug("PlaybackService", "onMoveToNext ignored");
            return;
        }

        PlaybackService.getPlaybackHandler(service).post(new MoveToNextRunnable(this));
    }

    @Override
    public boolean canMoveToNext() {
        // Without a next-track controller, neither moving nor fetching ahead is allowed.
        return PlaybackService.getNextTrackController(this.service) != null
                ? PlaybackService.getNextTrackController(this.service).canMoveToNext()
                : false;
    }

    @Override
    public boolean canFetchNext() {
        return PlaybackService.getNextTrackController(this.service) != null
                ? PlaybackService.getNextTrackController(this.service).canFetchNext()
                : false;
    }

    @Override
    public boolean isLdacOutput() {
        return service.isBluetoothLdacSelected();
    }

    @Override
    public void onDsdZeroCompletion() {
        PlaybackService.serviceIdleStatic(service);
    }

    @Override
    public void onCompletion() {
        // Completion is dropped while fast-forward/rewind has suspended playback or a reset is
        // pending.
        if (PlaybackService.getFfRewSuspended(service).get()) {
            SpLog.debug("PlaybackService", "onCompletion ignored");
        } else if (service.isPendingReset()) {
            SpLog.debug("PlaybackService", "onCompletion ignored");
        } else {
            service.requestOnCompletion();
        }
    }

    @Override
    public void onError(Const.Error error) {
        SpLog.debug("PlaybackService", "onError");
        service.runToError(error, false);
    }

    @Override
    public void onUsbPermissionAction(UsbControl.UsbPermissionAction usbPermissionAction) {
        if (usbPermissionAction == UsbControl.UsbPermissionAction.PLAY) {
            service.setPendingReset(true);
        }
    }

    @Override
    public void onCrossfadePrepared(int state) {
        PlaybackService.getCrossfadeController(this.service).onPlaybackPosition(state);
    }

    @Override
    public IPlayItemSequence onFetchNext(int state) {
        synchronized (this.lock) {
            SpLog.debug("PlaybackService", "onFetchNext state=" + state);
            PlayItemInfo info = service.getPlayItemList().peekInfoForOrder(Const.PlayItemListOrder.PLAYBACK);
            PlaybackService.setPlayItemSequence(this.service, this.createSequence(info, state));
            return PlaybackService.getPlayItemSequence(this.service);
        }
    }

    /**
     * The last-played date is committed before the list moves, so it belongs to the finished item.
     * If the list cannot move, the player stops at position 0 and pauses. If it moves but the new
     * item differs from the fetched sequence, playback restarts on the list's item. Otherwise only
     * bookkeeping is updated.
     */
    private void syncPlayback() {
        synchronized (this.lock) {
            this.service.commitLastPlayedDate();
            if (PlaybackService.getPlayItemList(this.service).moveToNext(PlayItemList.UserAction.NONE)) {
                PlayItemInfo info = PlaybackService.getPlayItemList(this.service).getCurrentInfo();
                // The sequence was fetched ahead of time, so a path or id that differs means the
                // player queued something other than the list's new current item.
                if (!TextUtils.equals(info.filePath, PlaybackService.getPlayItemSequence(this.service).path) || info.mediaId != PlaybackService.getPlayItemSequence(this.service).id) {
                    SpLog.error("PlaybackService", "pis mismatch: info.mId=" + info.mediaId + " mPlayItemSequence.mId=" + PlaybackService.getPlayItemSequence(this.service).id);
                    this.service.setPlayerStatus(Const.PlayState.PAUSED);
                    this.service.setPlayPosition(0);
                    this.service.play(null);
                }
                else {
                    this.service.setPlayPosition(0);
                    if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                        this.service.notifyPlayItemListIndex();
                    }

                    this.service.sendPlayItemListIndexChangedMessage(PlaybackService.getPlayItemList(this.service).getIndex(), info.sourceId);
                    this.service.updatePlaybackInfo();
                    this.service.startPlayingTimers();
                    this.service.setLastPlayedDate(info.mediaId);
                }
            }
            else {
                this.service.setPlayPosition(0);
                this.service.pause(null);
            }
            // Runs on every branch, ending any reset started by a USB PLAY action or
            // PreviousRequest.
            this.service.setPendingReset(false);
        }
    }

    static void runSyncPlayback(PlaybackListener listener) {
        listener.syncPlayback();
    }

    @Override
    public void onPrepared() {
        this.service.setPendingReset(false);
    }

    @Override
    public void onDacStateChanged(Const.DacState matriState) {
        service.onDacStateChanged(matriState);
    }

    /**
     * Fills a sequence from the item, then lets the crossfade controller adjust it for the given
     * state.
     */
    private PlaybackService.PlayItemSequence createSequence(PlayItemInfo info, int state) {
        PlaybackService.PlayItemSequence rv;
        rv = new PlaybackService.PlayItemSequence();
        rv.path = info.filePath;
        rv.format = info.format.getCode();
        rv.duration = info.duration;
        rv.samplesPerSec = info.sampleRate;
        rv.id = (int) info.mediaId;
        // Cue sheet: the track is a slice of one file, for example startTime 60000 with duration
        // 240000 gives endTime 300000.
        if (service.isCueSheet()) {
            // A cue-sheet track marks itself last only when the service reports that a drain is
            // needed.
            rv.last = PlaybackService.isCueSheetDrainNeeded(service) ? 1 : 0;
            rv.startTime = info.startTime;
            rv.endTime = rv.startTime + info.duration;
        } else {
            // Outside cue sheets, mediaId -1 marks the last sequence, and that item also gets
            // fadeOutEndTime 0.
            rv.last = info.mediaId == -1L ? 1 : 0;
            rv.startTime = 0;
            rv.endTime = 0;
        }

        rv.info = info;
        rv.fadeInStartTime = 0;
        rv.fadeOutEndTime = (info.mediaId == -1L) ? 0 : info.duration;
        rv.startSpeed = 1.0f;
        rv.normalSpeed = 1.0f;
        rv.speedChangeTime = 0;
        PlaybackService.getCrossfadeController(this.service).prepareNextSequence(state, rv);
        return rv;
    }
}
