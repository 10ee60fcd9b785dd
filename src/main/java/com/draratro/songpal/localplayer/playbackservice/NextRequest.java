package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

/**
 * Moves the play list to the next item, or to an explicit index, and restarts playback when the
 * service is active.
 */
class NextRequest extends Request<NextResponse> {
    private int index;
    private boolean resume = false;

    NextRequest(PlaybackService container, PlaybackService.NextListener listener, int index) {
        super(container);
        this.index = index;
    }

    NextRequest(PlaybackService container, PlaybackService.NextListener listener, int index, boolean resume) {
        super(container);
        this.index = index;
        this.resume = true;
    }

    @Override
    protected NextResponse executeInBackground() {
        SpLog.debug("NextRequest", "execute start");

        service.stopFfRewPlayback(PlaybackService.PlayStateSendPolicy.CHANGE);
        service.onFfRewStopped();
        service.setPlayPosition(0);

        IMediaPlayer mediaPlayer = service.getMediaPlayer();
        PlayItemList list = service.getPlayItemList();
        // An index of -1 means advance. Otherwise the index is clamped: 7 in a 5-item list becomes
        // 4, and an empty list gets -1.
        if (index == -1) {
            // no explicit index: advance to the next item
            list.moveToNext(PlayItemList.UserAction.PREV_NEXT);
        } else {
            int maxIdx = list.getCount();
            if (maxIdx == 0) {
                index = -1;
            } else {
                index = Math.min(index, maxIdx - 1);
            }
            list.setIndex(index);
        }


        Const.Error error = Const.Error.SUCCESS;
        SpLog.debug("NextRequest", "execute mService.isPlaying:" + service.isActive() + " player.isPlaying:" +
                mediaPlayer.isMuted());

        // Read before the player is reset and used as the seek target once the new item is
        // prepared.
        final int CurrentPosition = service.getCurrentPositionBase();

        if (service.isActive()) {
            if (mediaPlayer.isMuted()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();

            // Without resume, playback is marked paused and NEXT is re-sent delayed, returning
            // before index-change notifications.
            if (!resume) {
                service.onPauseStateChanged(true);
                service.sendCommandDelayed(Const.Command.NEXT);
                SpLog.debug("NextRequest", "execute end");
                return new NextResponse();
            }

            error = service.prepareCurrentItem();
            if (error == Const.Error.SUCCESS) {
                mediaPlayer.setSeekPosition(CurrentPosition);
                mediaPlayer.play();
                service.onPlayStarted();
            }
        } else {
            mediaPlayer.reset();
        }

        service.setPlayPosition(0);

        if (error != Const.Error.SUCCESS) {
            service.runToError(error, false);
        } else {
            if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                service.notifyPlayItemListIndexChanged();
            }

            service.sendPlayItemIndexChanged(list.getIndex(), list.getCurrentInfo().itemId);
            service.refreshPlaybackInfo();
        }

        // Re-sends the current state so listeners see it after the switch.
        service.setPlayState(service.getPlayState());
        SpLog.debug("NextRequest", "execute end");

        return new NextResponse();
    }

    @Override
    protected void onResponse(NextResponse response) {
    }
}
