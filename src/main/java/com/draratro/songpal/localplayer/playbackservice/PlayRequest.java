/*
 * Starts or resumes playback of the current item in the service's play list and reports a
 * PlayResponse to an optional listener. executeInBackground checks the list, handles the
 * fast-forward and rewind states, takes the wake lock and audio focus, then either opens a new
 * item or seeks within the loaded one before playing. postResult posts a notification refresh to
 * the main looper and then records success or sends the error to the service. On success, the
 * current item's media id is stored so that a later PLAYING request for the same item returns
 * early.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

class PlayRequest extends Request<PlayResponse> {

    private PlaybackService.PlayListener listener;
    private Const.PlayState state;
    private boolean requestAudioFocus;
    /**
     * Bound to the main looper, so the notification refresh posted from postResult runs on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    PlayRequest(PlaybackService service, PlaybackService.PlayListener listener, Const.PlayState state) {
        // Audio focus is requested by default.
        this(service, listener, state, true);
    }

    PlayRequest(PlaybackService service, PlaybackService.PlayListener listener, Const.PlayState state, boolean requestAudioFocus) {
        super(service);
        this.listener = listener;
        this.state = state;
        this.requestAudioFocus = requestAudioFocus;
    }

    private static boolean isDifferentSong(PlayItemInfo prepared, PlayItemInfo next) {
        // Items count as the same only when the titles match (TextUtils.equals treats two nulls as
        // equal) and the source ids match. The same title from a different source counts as a
        // different song.
        return !(TextUtils.equals(prepared.title, next.title) && (prepared.sourceId == next.sourceId));
    }

    private void syncMediaButtonControl() {
        MediaButtonControl.noOp(service.getCurrentHeadset());
    }

    @Override
    protected void onCompleted(PlayResponse response) {
        // The listener is optional; with none, the response is dropped.
        if (listener != null) {
            listener.onPlayResponse(response);
        }
    }

    @Override
    protected PlayResponse executeInBackground() {
        SpLog.debug("PlayRequest", "execute mOldStatus:" + state);

        final PlayItemList list = service.getPlayItemList();
        // With an empty list or a current item that has no title, playback is paused if it was
        // running, and the service is sent to runToError with SUCCESS.
        if (list.getCount() <= 0 || list.getCurrentInfo().title == null) {
            if (service.getPlayState() == Const.PlayState.PLAYING) {
                service.commonProcessingOnPauseStatus(PlaybackService.PlayStateSendPolicy.CHANGE);
            }
            service.runToError(Const.Error.SUCCESS, false);
            return new PlayResponse();
        }
        IMediaPlayer mediaPlayer = service.getMediaPlayer();
        // Also true when the play position is 0, so a same-song request from the start does not
        // take the fast-forward/rewind stop shortcut below.
        final boolean isChangeSong =
                isDifferentSong(list.getCurrentInfo(), mediaPlayer.getPlayItemInfo()) || (service.getPlayPosition() == 0);

        SpLog.debug("PlayRequest", "execute isChangeSong:" + isChangeSong);
        // With FF or REW and no song change, the request only stops the seek with the CHANGE send
        // policy and reports success.
        if ((state == Const.PlayState.FF || state == Const.PlayState.REW) && !isChangeSong) {
            // FF/REWの停止
            service.stopFfRewWithPolicy(PlaybackService.PlayStateSendPolicy.CHANGE);
            postResult(Const.Error.SUCCESS);
            return new PlayResponse();
        }
        // Paused seeking is stopped with the NONE send policy, and the request then goes on to
        // start playback.
        if (state == Const.PlayState.PAUSED_FF || state == Const.PlayState.PAUSED_REW) {
            // FF/REWの停止
            service.stopFfRewWithPolicy(PlaybackService.PlayStateSendPolicy.NONE);
        }
        // The stored "last played date" is the media id set at the end of a successful run, so a
        // PLAYING request for the item already started returns at once.
        if (state == Const.PlayState.PLAYING && list.getCurrentInfo().mediaId == service.getLastPlayedDate()) {
            return new PlayResponse();
        }

        service.clearFfRewState();
        // The state becomes PLAYING and the wake lock is taken before audio focus is checked. A
        // focus failure then goes through postResult, which calls runToError.
        service.setPlayerStatus(Const.PlayState.PLAYING);
        service.acquireWakeLock();
        MediaButtonControl mediaButtonControl = service.getMediaButtonControl();
        if (requestAudioFocus && !service.requestAudioFocus()) {
            postResult(Const.Error.AUDIOFOCUS_REQUEST_FAILED);
            return new PlayResponse();
        }
        if (mediaButtonControl != null) {
            mediaButtonControl.activate(service.getPackageName());
        }
        service.cancelDucking(); // Duckingのキャンセル

        // Fades out when resuming from PAUSED, before the seek and play steps below.
        if (state == Const.PlayState.PAUSED) {
            mediaPlayer.fadeOut();
        }
        ///////////////////////////////////////////////////////////////////////////
        // 所定の曲へのシーク
        int playPosition = service.getTrackOffset();
        // Passed to setFadeOutTime in both branches below.
        int duration = service.getCueSheetEndPosition(0);

        ///////////////////////////////////////////////////////////////////////////
        // 所定の曲の再生
        if (isDifferentSong(list.getCurrentInfo(), mediaPlayer.getPlayItemInfo())) {
            // A muted player is paused before reset.
            if (mediaPlayer.isMuted()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();
            // An open failure is reported through postResult, and the method returns before the
            // seek and play steps.
            Const.Error res = service.openPlayItem();
            if (res != Const.Error.SUCCESS) {
                postResult(res);
                return new PlayResponse();
            }
            int seekPosition = service.getPlayPosition();
            // The seek adds the track offset to the saved position. For example, an offset of
            // 60000 and a position of 5000 seek to 65000.
            mediaPlayer.setSeekPosition(playPosition + seekPosition);
            mediaPlayer.setFadeOutTime(duration);
            mediaPlayer.play();
            // The playing timers start only when playback begins at position 0.
            if (seekPosition == 0) {
                service.startPlayingTimers();
            }
        } else {
            int playProcess = service.getPlayPosition();
            mediaPlayer.setSeekPosition(playPosition + playProcess);
            mediaPlayer.setFadeOutTime(duration);
            // If the player is muted, the seek and fade-out are set but play() is not called.
            if (!mediaPlayer.isMuted()) {
                mediaPlayer.play();
                if (playProcess == 0) {
                    service.startPlayingTimers();
                }
            }
        }
        // Runs 500 ms later on the service's handler and calls MediaButtonControl.noOp with the
        // current headset.
        service.getHandler().postDelayed(() -> syncMediaButtonControl(), 500);

        // Stores the media id that the early-return check compares against.
        service.setLastPlayedDate(list.getCurrentInfo().mediaId);
        service.sendPlayStateChangedMessage(Const.PlayState.PLAYING);

        postResult(Const.Error.SUCCESS);
        service.updatePlayState(service.getPlayState());
        SpLog.debug("PlayRequest", "execute end");
        return new PlayResponse();
    }

    private void postResult(Const.Error res) {
        // The notification refresh is posted for success and failure alike.
        handler.post(() -> refreshPlayback());

        final PlayItemList list = service.getPlayItemList();

        // On success, the state is set to PLAYING, the current index and source id are sent, and
        // the pending reset is cleared. Any other result goes to runToError.
        if (res == Const.Error.SUCCESS) {
            service.setPlayerStatus(Const.PlayState.PLAYING);
            // インデックスを通知する
            service.sendPlayItemListIndexChangedMessage(list.getIndex(), list.getCurrentInfo().sourceId);
            service.setPendingReset(false);
        } else {
            service.runToError(res, false);
        }
    }

    private void refreshPlayback() {
        service.updateNotification();
    }
}
