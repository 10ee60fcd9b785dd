/*
 * Base request result; isSuccess returns true unless a subclass overrides it.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class Response {
    public Response() {
        super();
    }

    public boolean isSuccess() {
        return true;
    }
}
