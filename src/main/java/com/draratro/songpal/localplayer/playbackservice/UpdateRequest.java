/*
 * Refreshes the service's play item list on a background thread and returns a plain Response.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

/**
 * Request to update the play item list.
 */
class UpdateRequest extends Request<Response> {

    UpdateRequest(PlaybackService service) {
        super(service);
    }

    /**
     * No listener is held; completion goes only to the base class handler.
     */
    @Override protected void onCompleted(Response response) {
        super.onCompleted(response);
    }

    @Override protected Response executeInBackground() {
        SpLog.debug("UpdateRequest", "execute");

        PlayItemList pl = service.getPlayItemList();
        pl.update();

        return new Response();
    }
}
