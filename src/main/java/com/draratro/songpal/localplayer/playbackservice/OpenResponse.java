/*
 * Response type for OpenRequest; adds nothing to Response.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class OpenResponse extends Response {
    OpenResponse() {
        super();
    }
}
