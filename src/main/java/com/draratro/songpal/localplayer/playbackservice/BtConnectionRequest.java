/*
 * Runs a Bt connection step on the playback service in the background: it prepares the connection
 * and resets the media player, rebuilds and restarts playback at the same position only if the
 * player was muted, then resumes the connection and sends the current play state.
 */
package com.draratro.songpal.localplayer.playbackservice;

class BtConnectionRequest extends Request<Response> {
    BtConnectionRequest(PlaybackService service) {
        super(service);
    }

    @Override
    protected Response executeInBackground() {
        service.prepareBtConnection();
        final IMediaPlayer player = service.getMediaPlayer();
        // Only a muted player is rebuilt and restarted; an unmuted one is just reset and given
        // audio focus 2, with no restart.
        if (player.isMuted()) {
            player.stopMonitoring();
            service.pausePlaybackUpdates();

            // The position is read before reset so it survives the rebuild, and it is stored on
            // the service as the resume position.
            int position = player.getCurrentPosition();
            service.setResumePosition(position);

            // Rebuild the playback and resume it from the current position
            player.reset();
            player.setAudioFocus(2);
            service.configureAudioOutput();
            service.prepareAudio();
            service.resumeQueueTimers();

            // The start adds the service's position offset to the saved position; for example,
            // offset 1000 and position 5000 give 6000.
            player.setStartPosition(service.getPositionOffset() + position);
            player.setStartOffset(service.getPlaybackOffset(position));
            player.play();
        } else {
            player.reset();
            player.setAudioFocus(2);
        }

        service.resumeBtConnection();
        service.sendPlayStateChangedMessage(service.getPlayState());

        return new Response();
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }

}
