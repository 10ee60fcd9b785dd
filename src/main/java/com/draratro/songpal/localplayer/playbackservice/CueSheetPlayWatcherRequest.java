/*
 * Moves the play item list to the neighbouring cue sheet track once the player position has
 * crossed the current track's bounds. While playing or fast-forwarding, passing the track's end
 * advances one track. While rewinding, going before its start goes back one. Each move calls
 * onPlayItemChanged, and with shuffle on or repeat-one the player also seeks to the new track's
 * boundary.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class CueSheetPlayWatcherRequest extends Request<Response> {
    private static final String logTag = CueSheetPlayWatcherRequest.class.getSimpleName();

    CueSheetPlayWatcherRequest(PlaybackService playbackService) {
        super(playbackService);
    }

    @Override
    protected Response executeInBackground() {
        IMediaPlayer player = service.getMediaPlayer();
        if (null == player) {
            return new Response();
        }

        PlayItemList playItemList = service.getPlayItemList();
        int position = player.getCurrentPosition();
        PlayItemInfo currentInfo = playItemList.getCurrentInfo();
        switch (service.getPlayState()) {
            case PLAYING:
            case FF:
                // The comparison is strict: with startTime 60000 and duration 30000, position
                // 90000 does not advance but 90001 does.
                if (position > currentInfo.startTime + currentInfo.duration) {
                    // Nothing moves on the last track: with 3 items at index 2, the test 2 < 2
                    // fails.
                    if (playItemList.getCurrentIndex() < playItemList.getCount() - 1) {
                        SpLog.debug(logTag, "position > startTime + duration");
                        playItemList.moveToNext(PlayItemList.UserAction.NONE);
                        PlayItemInfo nextInfo = playItemList.getCurrentInfo();
                        // In other modes the player position is left as it is, and only the list
                        // index changes.
                        if (service.getShuffleMode() == Const.ShuffleMode.ON
                                || service.getRepeatMode() == Const.RepeatMode.ONE) {
                            player.seekTo(nextInfo.startTime);
                            if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                                service.onPlayItemListIndexChanged();
                            }
                        }
                        service.onPlayItemChanged();
                    }
                }
                break;

            case REW:
                if (position < currentInfo.startTime) {
                    if (playItemList.getCurrentIndex() > 0) {
                        SpLog.debug(logTag, "position < startTime");
                        playItemList.moveToPrevious(PlayItemList.UserAction.NONE);
                        PlayItemInfo nextInfo = playItemList.getCurrentInfo();
                        if (service.getShuffleMode() == Const.ShuffleMode.ON
                                || service.getRepeatMode() == Const.RepeatMode.ONE) {
                            // Lands on the new current track's end, startTime plus duration,
                            // mirroring the start position used when advancing.
                            player.seekTo(nextInfo.startTime
                                    + nextInfo.duration);
                            if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                                service.onPlayItemListIndexChanged();
                            }

                        }
                        service.onPlayItemChanged();
                    }
                }
                break;

            default:
                break;
        }

        return new Response();
    }

    @Override
    protected void onCompleted(Response result) {
        super.onCompleted(result);
    }
}
