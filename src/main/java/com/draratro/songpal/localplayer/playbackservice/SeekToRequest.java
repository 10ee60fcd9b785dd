/*
 * Carries a target position and hands it to the service's seek routine in the background,
 * returning a plain Response and leaving completion handling to the base Request.
 */
package com.draratro.songpal.localplayer.playbackservice;

class SeekToRequest extends Request<Response> {

    private int position;

    SeekToRequest(PlaybackService service, int position) {
        super(service);
        this.position = position;
    }

    @Override
    protected Response executeInBackground() {
        service.executeSeekTo(position);
        return new Response();
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }
}
