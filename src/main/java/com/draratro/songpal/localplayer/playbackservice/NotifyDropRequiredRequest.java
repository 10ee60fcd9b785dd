/*
 * Clears fast-forward/rewind state and stops the player's playback, then puts itself on the
 * service's dropSyncQueue. An interrupt during the put is swallowed, and an empty Response is
 * returned either way.
 */
package com.draratro.songpal.localplayer.playbackservice;

class NotifyDropRequiredRequest extends Request<Response> {
    NotifyDropRequiredRequest(PlaybackService service) {
        super(service);
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }

    @Override
    protected Response executeInBackground() {
        service.clearFfRewState();
        service.getMediaPlayer().stopPlayback();

        try {
            service.dropSyncQueue.put(this);
        } catch (InterruptedException e) {
        }
        return new Response();
    }
}
