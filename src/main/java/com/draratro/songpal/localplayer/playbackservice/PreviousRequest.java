/*
 * Handles a previous-track command on the request worker. It first stops fast-forward/rewind, then
 * either restarts the current track or steps the play list back. When playback is running and
 * keepCurrent is false, it sets the pending reset, hands playback to the service and returns
 * early. Otherwise it reopens or resets the player, updates position, index and playback info, and
 * reports any open error.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class PreviousRequest extends Request<PreviousResponse> {
    /**
     * When true and playing, the new item is opened and started here instead of being handed to
     * the service.
     */
    private boolean keepCurrent;
    /**
     * Steps back even after the first 3 seconds.
     */
    private boolean forcePrevious;

    PreviousRequest(PlaybackService service, PlaybackService.PreviousListener listener, boolean forcePrevious) {
        super(service);
        this.keepCurrent = false;
        this.forcePrevious = forcePrevious;
    }

    PreviousRequest(PlaybackService service, PlaybackService.PreviousListener listener, boolean forcePrevious, boolean keepCurrent) {
        super(service);
        this.forcePrevious = forcePrevious;
        this.keepCurrent = keepCurrent;
    }

    @Override
    protected PreviousResponse executeInBackground() {
        int updatePosition = 0;
        Const.Error error;
        SpLog.debug("PreviousRequest", "execute start");
        service.stopFfRewWithPolicy(PlaybackService.PlayStateSendPolicy.CHANGE);
        PlayItemList pl = service.getPlayItemList();
        IMediaPlayer p = service.getMediaPlayer();
        Const.Error success = Const.Error.SUCCESS;
        // Within the first 3 seconds go to the previous item, otherwise restart the current one
        if(3000 <= service.getCurrentPosition(false) && !this.forcePrevious) {
            // Marks the restart case so the index-change notifications below are skipped.
            updatePosition = 1;
            service.seekTo(0);
            SpLog.debug("PreviousRequest", "execute mService.isPlaying" + service.isPlaying() + " player.isPlaying:" + p.isMuted());
            if(service.isPlaying()) {
                service.startPlayingTimers();
            }
            error = success;
        }
        else {
            pl.moveToPrevious(PlayItemList.UserAction.PREV_NEXT);
            SpLog.debug("PreviousRequest", "execute mService.isPlaying" + service.isPlaying() + " player.isPlaying:" + p.isMuted());
            if(service.isPlaying()) {
                if (p.isMuted()) {
                    p.pause();
                }
                // The pending reset makes the listener ignore move and completion callbacks until
                // the new item is prepared.
                p.reset();
                if (this.keepCurrent) {
                    error = service.openPlayItem();
                    if (error == success) {
                        p.setSeekPosition(service.getTrackOffset());
                        p.play();
                        service.startPlayingTimers();
                    }
                } else {
                    // This path returns before the position and playback info are updated here.
                    service.setPendingReset(true);
                    service.requestPlayAfterCommand(Const.Command.PREVIOUS);
                    SpLog.debug("PreviousRequest", "execute end");
                    return new PreviousResponse();
                }
            }
            else {
                // When not playing, the player is only reset.
                p.reset();
                error = success;
            }
        }
        service.setPlayPosition(0);
        if (updatePosition == 0) {
            if (error == success) {
                if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                    service.notifyPlayItemListIndex();
                }

                service.sendPlayItemListIndexChangedMessage(pl.getIndex(), pl.getCurrentInfo().sourceId);
            }
        }

        service.updatePlaybackInfo();
        // Only openPlayItem can produce a non-success error here.
        if (error != success) {
            service.runToError(error, true);
        }
        SpLog.debug("PreviousRequest", "execute end");
        return new PreviousResponse();
    }

    @Override
    protected void onCompleted(PreviousResponse response) {
    }
}
