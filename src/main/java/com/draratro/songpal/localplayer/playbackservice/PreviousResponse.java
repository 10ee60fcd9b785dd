/*
 * Empty result returned by PreviousRequest; adds nothing to Response.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class PreviousResponse extends Response {
    PreviousResponse() {
        super();
    }
}
