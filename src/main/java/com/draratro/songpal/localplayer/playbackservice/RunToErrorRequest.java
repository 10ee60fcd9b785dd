/*
 * Holds an error, a rewind flag and the item info given at construction, and passes all three to
 * the service's run-to-error routine in the background. It returns a plain Response and leaves
 * completion handling to the base Request.
 */
package com.draratro.songpal.localplayer.playbackservice;

class RunToErrorRequest extends Request<Response> {

    private Const.Error error;
    private boolean rewind;
    private PlayItemInfo playItemInfo;

    RunToErrorRequest(PlaybackService service, Const.Error error, boolean rewind, PlayItemInfo playItemInfo) {
        super(service);
        this.error = error;
        this.rewind = rewind;
        this.playItemInfo = playItemInfo;
    }

    @Override
    protected Response executeInBackground() {
        service.executeRunToError(error, rewind, playItemInfo);
        return new Response();
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }
}
