/*
 * An empty response that DisconnectUsbDacRequest returns; it carries no data.
 */
package com.draratro.songpal.localplayer.playbackservice;

class DisconnectUsbDacResponse extends Response {
}
