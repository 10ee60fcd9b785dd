/*
 * Response type for PauseRequest; adds nothing to Response.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class PauseResponse extends Response {
    PauseResponse() {
        super();
    }
}
