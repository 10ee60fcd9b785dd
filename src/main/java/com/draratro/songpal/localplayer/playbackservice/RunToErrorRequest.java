package com.draratro.songpal.localplayer.playbackservice;

/**
 * Passes the error, flag and item info captured at construction to executeRunToError in the
 * background, answering with an empty Response.
 */
class RunToErrorRequest extends Request<Response> {

    private Const.Error error;
    private boolean flag;
    private PlayItemInfo playItemInfo;

    RunToErrorRequest(PlaybackService service, Const.Error error, boolean flag, PlayItemInfo playItemInfo) {
        super(service);
        this.error = error;
        this.flag = flag;
        this.playItemInfo = playItemInfo;
    }

    @Override
    protected Response executeInBackground() {
        service.executeRunToError(error, flag, playItemInfo);
        return new Response();
    }

    @Override
    protected void onCompleted(Response response) {
        super.onCompleted(response);
    }
}
