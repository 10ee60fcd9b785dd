/*
 * Runs the service's executeOnCompletion on the background side when a track finishes, then
 * returns an empty Response.
 */
package com.draratro.songpal.localplayer.playbackservice;

class OnCompletionRequest extends Request<Response> {
    OnCompletionRequest(PlaybackService service) {
        super(service);
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }

    @Override
    protected Response executeInBackground() {
        service.executeOnCompletion();
        return new Response();
    }
}
