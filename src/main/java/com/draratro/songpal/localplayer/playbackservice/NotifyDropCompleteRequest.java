/*
 * Runs after a drop completes: it restores the player's volume from the service, republishes the
 * service's current play state, then puts itself on dropSyncQueue. An interrupt during the put is
 * ignored.
 */
package com.draratro.songpal.localplayer.playbackservice;

class NotifyDropCompleteRequest extends Request<Response> {
    NotifyDropCompleteRequest(PlaybackService service) {
        super(service);
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }

    @Override
    protected Response executeInBackground() {
        service.getMediaPlayer().setVolume(service.getVolume());
        service.updatePlayState(service.getPlayState());

        try {
            service.dropSyncQueue.put(this);
        } catch (InterruptedException e) {
        }
        return new Response();
    }
}
