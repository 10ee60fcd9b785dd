/*
 * An empty response that GenericRequest produces and hands to its listener.
 */
package com.draratro.songpal.localplayer.playbackservice;

class GenericResponse extends Response {
}
