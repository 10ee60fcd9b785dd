/*
 * Empty result of PlayRequest; only code in this package can construct it.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class PlayResponse extends Response {

	PlayResponse() {

	}
}
