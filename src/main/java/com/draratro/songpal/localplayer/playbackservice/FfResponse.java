/*
 * An empty response that FfRequest produces.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class FfResponse extends Response {
    FfResponse() {
    }
}
