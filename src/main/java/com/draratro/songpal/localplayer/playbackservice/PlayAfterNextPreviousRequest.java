/*
 * Starts the newly selected item in the background after a next or previous move, in whatever play
 * state the service is in. If mediaPlayer.isMuted() is true, it only clears the pending reset and
 * publishes the current state again. Otherwise, unless paused, it opens the item and starts it by
 * seek-then-play, fast-forward or rewind. It then resets the position to 0 and either passes a
 * failure to runToError or announces the new list index.
 */
package com.draratro.songpal.localplayer.playbackservice;

import androidx.annotation.NonNull;

import com.draratro.songpal.util.SpLog;

/**
 * Next/Previous(連続再生)
 */
class PlayAfterNextPreviousRequest extends Request<Response> {
    private static final String TAG = "PlayAfterNextPreviousRequest";
    private Const.Command command;

    PlayAfterNextPreviousRequest(@NonNull final PlaybackService service, Const.Command command) {
        super(service);
        this.command = command;
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }

    @Override
    protected Response executeInBackground() {
        SpLog.debug(TAG, "execute start");
        Const.Error errorCode = Const.Error.SUCCESS;
        final IMediaPlayer mediaPlayer = service.getMediaPlayer();
        final PlayItemList playItemList = service.getPlayItemList();
        if (mediaPlayer.isMuted()) {
            SpLog.debug(TAG, "execute end: isPlaying");
            service.setPendingReset(false);
            service.updatePlayState(service.getPlayState());
            return new Response();
        }
        final Const.PlayState playState = service.getPlayState();
        SpLog.debug(TAG, "playState=" + playState);
        // In a paused state the new item is neither opened nor started and errorCode stays
        // SUCCESS, so only the index and state notifications follow.
        if ((playState == Const.PlayState.PAUSED)
                || (playState == Const.PlayState.PAUSED_FF)
                || (playState == Const.PlayState.PAUSED_REW)) {
            // Pauseの場合は何もしない。
        } else {
            errorCode = service.openPlayItem();
            if (errorCode == Const.Error.SUCCESS) {
                // FF and REW carry over to the new item only when the player does ff/rew itself;
                // otherwise the new item plays normally.
                if (service.isFfRewByPlayer()) {
                    if (playState == Const.PlayState.FF) {
                        seekAndFastForward(mediaPlayer);
                    } else if (playState == Const.PlayState.REW) {
                        seekAndRewind(mediaPlayer);
                    } else {
                        seekAndPlay(mediaPlayer);
                    }
                } else {
                    seekAndPlay(mediaPlayer);
                }
                service.startPlayingTimers();
            }
        }
        service.setPendingReset(false);
        service.setPlayPosition(0);
        if (errorCode != Const.Error.SUCCESS) {
            // The PREVIOUS flag tells runToError which direction the failed move took.
            service.runToError(errorCode, command == Const.Command.PREVIOUS);
        } else {
            if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                service.notifyPlayItemListIndex();
            }

            service.sendPlayItemListIndexChangedMessage(playItemList.getIndex(),
                    playItemList.getCurrentInfo().sourceId);
            service.updateMediaButtonState();
        }
        service.updatePlayState(service.getPlayState());
        SpLog.debug(TAG, "execute end");
        return new Response();
    }

    private void seekAndRewind(IMediaPlayer mediaPlayer) {
        // Unlike the other two starts, rewind seeks to the rewind start position and bounds it
        // with a start time instead of an end time.
        mediaPlayer.seekTo(service.getRewStartPosition());
        mediaPlayer.setStartTime(service.getTrackOffset());
        mediaPlayer.rewind(service.getCurrentPosition());
    }

    private void seekAndFastForward(IMediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(service.getTrackOffset());
        mediaPlayer.setEndTime(service.getCueSheetEndPosition(0));
        mediaPlayer.fastForward(service.getCurrentPosition());
    }

    private void seekAndPlay(IMediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(service.getTrackOffset());
        mediaPlayer.setEndTime(service.getCueSheetEndPosition(0));
        mediaPlayer.play();
    }
}
