/*
 * Runs a player setting change in the background and then passes an empty response to the
 * change-setting listener. The player is reset and the setting callback applied; when the player
 * reports muted, the current item is reopened and resumed at the position captured before the
 * reset. In both branches the current play state is reported again afterwards.
 */
package com.draratro.songpal.localplayer.playbackservice;

class ChangeSettingRequest  extends Request<ChangeSettingResponse> {
    private PlaybackService.ChangeSettingListener listener;
    private PlaybackService.IMediaPlayerSetting settingCallback;

    ChangeSettingRequest( PlaybackService service,
                         PlaybackService.ChangeSettingListener listener,
                         PlaybackService.IMediaPlayerSetting settingCallback) {
        super(service);
        this.listener = listener;
        this.settingCallback = settingCallback;
    }

    @Override
    protected void onCompleted(ChangeSettingResponse response) {
        if (null != listener) {
            listener.onChangeSettingResponse(response);
        }
    }

    @Override
    protected ChangeSettingResponse executeInBackground() {
        this.service.clearFfRewState();

        IMediaPlayer player = this.service.getMediaPlayer();
        if (player.isMuted()) {
            this.service.getLapTime();
            // The position is captured before pause and reset clear it, then restored by seeking
            // to the track offset plus this value, for example offset 30000 plus 5000 gives 35000.
            int newSeekPos = player.getCurrentPosition();
            player.pause();
            player.reset();
            service.setPlayPosition(newSeekPos);
            if(settingCallback != null)
                settingCallback.apply();

            this.service.openPlayItem();
            player.setSeekPosition(service.getTrackOffset() + newSeekPos);
            player.setFadeOutTime(service.getCueSheetEndPosition(newSeekPos));
            player.play();
        } else {
            // In this branch the player is only reset and the setting applied; playback is not
            // reopened or restarted.
            player.reset();
            if(settingCallback != null)
                settingCallback.apply();
        }

        this.service.updatePlayState(this.service.getPlayState());

        return new ChangeSettingResponse();
    }
}
