/*
 * Switches the playback service's output after waiting delayMillis on the background thread, then
 * returns an empty response.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class SetOutputRequest extends Request<Response> {
    private static final String logTag = SetOutputRequest.class.getSimpleName();
    private Const.Output output;
    private int delayMillis;

    SetOutputRequest(PlaybackService playbackService, Const.Output output, int delayMillis) {
        super(playbackService);
        this.output = output;
        this.delayMillis = delayMillis;
    }

    @Override
    protected Response executeInBackground() {
        SpLog.debug(logTag, "execute");
        try {
            // A negative delayMillis makes Thread.sleep throw IllegalArgumentException. An
            // interrupt only shortens the wait, and the output is still set.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            //do nothing
        }
        service.setOutput(output);
        return new Response();
    }

    @Override
    protected void onCompleted(Response result) {
        super.onCompleted(result);
    }
}
