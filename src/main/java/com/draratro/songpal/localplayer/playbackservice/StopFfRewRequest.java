/*
 * Runs the service's stop of fast-forward or rewind in the background, then passes an empty
 * response to the listener when one was given.
 */
package com.draratro.songpal.localplayer.playbackservice;

class StopFfRewRequest extends Request<StopFfRewResponse> {
    private PlaybackService.StopFfRewListener listener;

    StopFfRewRequest(PlaybackService service, PlaybackService.StopFfRewListener l) {
        super(service);
        this.listener = l;
    }

    @Override protected void onCompleted(StopFfRewResponse response) {
        if (listener != null) listener.onStopFfRewResponse(response);
    }

    @Override protected StopFfRewResponse executeInBackground() {
        service.executeStopFfRew();
        return new StopFfRewResponse();
    }
}
