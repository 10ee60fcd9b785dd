/*
 * Runs PlaybackService.executeRew as a background request and returns an empty RewResponse;
 * nothing is done on completion.
 */
package com.draratro.songpal.localplayer.playbackservice;

class RewRequest extends Request<RewResponse> {
    RewRequest(PlaybackService service, PlaybackService.RewListener listener) {
        super(service);
    }
    @Override
    protected RewResponse executeInBackground() {
        service.executeRew();
        return new RewResponse();
    }

    @Override
    protected void onCompleted(RewResponse response) {
    }
}
