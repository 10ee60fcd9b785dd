/*
 * Response subclass that adds no fields or methods of its own.
 */
package com.draratro.songpal.localplayer.playbackservice;

class UpdateResponse extends Response {


}
