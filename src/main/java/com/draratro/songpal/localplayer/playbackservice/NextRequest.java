/*
 * Moves playback to the next item or to a given index. executeInBackground first cancels
 * fast-forward or rewind and zeroes the play position, then changes the list index. If the service
 * is playing, it either hands playback to the service after the NEXT command or reopens the item
 * and plays it at once. It ends by sending index and playback-info updates and the play state.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class NextRequest extends Request<NextResponse> {
    private int index;
    private boolean resume = false;

    /**
     * With this constructor resume stays false, so a playing service defers playback instead of
     * reopening the item here.
     */
    NextRequest(PlaybackService container, PlaybackService.NextListener listener, int index) {
        super(container);
        this.index = index;
    }

    NextRequest(PlaybackService container, PlaybackService.NextListener listener, int index, boolean resume) {
        super(container);
        this.index = index;
        this.resume = resume;
    }

    @Override
    protected NextResponse executeInBackground() {
        SpLog.debug("NextRequest", "execute start");

        service.stopFfRewWithPolicy(PlaybackService.PlayStateSendPolicy.CHANGE);
        service.clearFfRewState();
        service.setPlayPosition(0);

        IMediaPlayer mediaPlayer = service.getMediaPlayer();
        PlayItemList list = service.getPlayItemList();
        // An index of -1 means advance to the next item.
        if (index == -1) {
            // no explicit index: advance to the next item
            list.moveToNext(PlayItemList.UserAction.PREV_NEXT);
        } else {
            // A larger index is clamped to the last item; for example, 7 with 5 items becomes 4,
            // and an empty list sets -1.
            int maxIdx = list.getCount();
            if (maxIdx == 0) {
                index = -1;
            } else {
                index = Math.min(index, maxIdx - 1);
            }
            list.setIndex(index);
        }


        Const.Error error = Const.Error.SUCCESS;
        SpLog.debug("NextRequest", "execute mService.isPlaying:" + service.isPlaying() + " player.isPlaying:" +
                mediaPlayer.isMuted());

        // Read before the player is reset, and used as the seek position once the new item is
        // open.
        final int CurrentPosition = service.getTrackOffset();

        if (service.isPlaying()) {
            if (mediaPlayer.isMuted()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();

            // Without resume the reset is marked pending and playback is left to
            // requestPlayAfterCommand. The early return skips the index notifications and the
            // play-state update below.
            if (!resume) {
                service.setPendingReset(true);
                service.requestPlayAfterCommand(Const.Command.NEXT);
                SpLog.debug("NextRequest", "execute end");
                return new NextResponse();
            }

            // With resume the new item is opened here, and play and the timers start only if
            // opening succeeds.
            error = service.openPlayItem();
            if (error == Const.Error.SUCCESS) {
                mediaPlayer.setSeekPosition(CurrentPosition);
                mediaPlayer.play();
                service.startPlayingTimers();
            }
        } else {
            // When not playing, the player is only reset; the index notifications below are still
            // sent.
            mediaPlayer.reset();
        }

        service.setPlayPosition(0);

        // On failure runToError takes over and no index-changed message is sent; the play state is
        // updated in both cases.
        if (error != Const.Error.SUCCESS) {
            service.runToError(error, false);
        } else {
            if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                service.notifyPlayItemListIndex();
            }

            service.sendPlayItemListIndexChangedMessage(list.getIndex(), list.getCurrentInfo().sourceId);
            service.updatePlaybackInfo();
        }

        service.updatePlayState(service.getPlayState());
        SpLog.debug("NextRequest", "execute end");

        return new NextResponse();
    }

    /**
     * No follow-up work is needed once the request has run.
     */
    @Override
    protected void onCompleted(NextResponse response) {
    }
}
