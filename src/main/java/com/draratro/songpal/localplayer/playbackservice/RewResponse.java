/*
 * Empty response for rewind requests; only code in this package can construct it.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class RewResponse extends Response {
    RewResponse() {
    }
}
