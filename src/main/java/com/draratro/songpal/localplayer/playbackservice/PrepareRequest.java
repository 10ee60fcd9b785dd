package com.draratro.songpal.localplayer.playbackservice;

class PrepareRequest extends Request<Response> {
    PrepareRequest(PlaybackService playbackService) { super(playbackService); }

    @Override
    protected Response execute() {
        // The service is notified only after prepare returns.
        service.getMediaPlayer().prepare();
        service.onPrepared();

        return new Response();
    }

    @Override
    protected void onResponse(Response result) {
        super.onResponse(result);
    }
}
