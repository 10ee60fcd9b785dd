/*
 * Adds nothing to Response; the package-private constructor limits creation to this package.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class TogglePauseResponse extends Response {
    TogglePauseResponse() {
    }

}
