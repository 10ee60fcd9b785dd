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
        service.onFfRewStopped();
        // Fast-forward/rewind and playback are stopped before dropSyncQueue is signalled.
        service.getPlayer().stopPlayback();

        try {
            service.dropSyncQueue.put(this);
        } catch (InterruptedException e) {
        }
        return new Response();
    }
}
