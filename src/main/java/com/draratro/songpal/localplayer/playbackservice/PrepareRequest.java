/*
 * Prepares the service's media player on the background thread and then notifies the service
 * through onPrepared, in that order, returning an empty response.
 */
package com.draratro.songpal.localplayer.playbackservice;

class PrepareRequest extends Request<Response> {
    PrepareRequest(PlaybackService playbackService) { super(playbackService); }

    @Override
    protected Response executeInBackground() {
        service.getMediaPlayer().prepare();
        service.onPrepared();

        return new Response();
    }

    @Override
    protected void onCompleted(Response result) {
        super.onCompleted(result);
    }
}
