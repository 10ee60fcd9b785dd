/*
 * Empty result marking the USB DAC connect request as done.
 */
package com.draratro.songpal.localplayer.playbackservice;

class ConnectUsbDacResponse extends Response {
    ConnectUsbDacResponse() {
    }
}
