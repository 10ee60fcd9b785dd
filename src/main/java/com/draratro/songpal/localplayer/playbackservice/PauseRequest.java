/*
 * Pauses playback on the background side and passes a PauseResponse to the listener, if one was
 * given. The two-argument constructor passes stateChanged as false.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class PauseRequest extends Request<PauseResponse> {
    private static final String TAG = "PauseRequest";

    private PlaybackService.PauseListener listener;
    private boolean stateChanged;

    PauseRequest(PlaybackService service, PlaybackService.PauseListener l) {
        this(service, false, l);
    }

    PauseRequest(PlaybackService service, boolean stateChanged, PlaybackService.PauseListener l) {
        super(service);
        this.stateChanged = stateChanged;
        listener = l;
    }

    @Override
    protected void onCompleted(PauseResponse r) {
        if (listener != null) {
            listener.onPauseResponse(r);
        }
    }

    @Override
    protected PauseResponse executeInBackground() {
        SpLog.debug(TAG, "execute");

        IMediaPlayer player = service.getMediaPlayer();
        PlayItemList items = service.getPlayItemList();

        // When nothing is playing, it only clears the focus-paused flag; no position is stored.
        if (!service.isPlaying()) {
            SpLog.debug(TAG, "!mService.isPlaying() -> return");
            service.setFocusPaused(false);
            return new PauseResponse();
        }

        //ここで一旦ＦＦＲＥＷを止める
        service.stopFfRewWithPolicy(PlaybackService.PlayStateSendPolicy.NONE);
        // pendingReset follows stateChanged, and fast-forward/rewind is stopped before it with the
        // NONE policy, so no play state is sent at that point.
        service.setPendingReset(stateChanged);
        service.clearFfRewState();

        SpLog.debug(TAG, "player.isPlaying()=" + player.isMuted());

        if (player.isMuted()) {
            // The stored position is relative to the track: a current position of 65000 with an
            // offset of 5000 gives 60000.
            service.setPlayPosition(player.getCurrentPosition()-service.getTrackOffset());
            player.pause();
        }

        // The pause is published with the CHANGE policy and the media buttons are updated before
        // the resume position (index, mediaId, play position) is saved.
        service.commonProcessingOnPauseStatus(PlaybackService.PlayStateSendPolicy.CHANGE);
        service.updateMediaButtonState();

        service.storeResumePosition(items.getIndex(), items.getCurrentInfo().mediaId, service.getPlayPosition());
        SpLog.debug(TAG, "execute end");
        return new PauseResponse();
    }
}
