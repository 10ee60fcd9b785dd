/*
 * A request that runs the service's executeFf on the background path and returns an empty
 * FfResponse.
 */
package com.draratro.songpal.localplayer.playbackservice;

class FfRequest extends Request<FfResponse> {
    FfRequest(PlaybackService service, PlaybackService.FfListener listener) {
        super(service);
    }

    @Override
    protected FfResponse executeInBackground() {
        service.executeFf();
        return new FfResponse();
    }

    @Override
    protected void onCompleted(FfResponse response) {
    }
}
