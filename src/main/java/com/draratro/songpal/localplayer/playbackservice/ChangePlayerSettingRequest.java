/*
 * Applies a media player setting in the background by preparing the player again. When the player
 * is muted, it is also stopped and restarted at its earlier position plus the service's seek
 * offset. Otherwise it is only prepared, and the setting is applied.
 */
package com.draratro.songpal.localplayer.playbackservice;

class ChangePlayerSettingRequest extends Request<Response> {
    private PlaybackService.IMediaPlayerSetting playerSetting;

    ChangePlayerSettingRequest(PlaybackService playbackService, PlaybackService.IMediaPlayerSetting playerSetting) {
        super(playbackService);
        this.playerSetting = playerSetting;
    }

    @Override
    protected Response executeInBackground() {
        IMediaPlayer player = service.getMediaPlayer();

        if (player.isMuted()) {
            // Re-prepare the player with the new setting and resume from the same position
            int position = player.getCurrentPosition();
            // The position is read before stop so the restart can seek back to it. In this branch
            // the setting is applied after prepare and before onPrepared.
            player.stop();
            player.prepare();

            if (null != playerSetting) {
                playerSetting.apply();
            }

            service.onPrepared();
            player.seekTo(position + service.getSeekPositionOffset());
            player.start();
        } else {
            player.prepare();

            if (null != playerSetting) {
                playerSetting.apply();
            }
        }

        return new Response();
    }

    @Override
    protected void onCompleted(Response result) {
        super.onCompleted(result);
    }
}
