/*
 * Wraps an Android USB device connection so callers can close it or read its file descriptor, and
 * both calls quietly handle a connection that is null.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.hardware.usb.UsbDeviceConnection;

class UsbSpDeviceConnection {
    private UsbDeviceConnection connection;

    UsbSpDeviceConnection(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    void close() {
        if (this.connection == null) {
            return;
        }
        this.connection.close();
    }

    int getFileDescriptor() {
        if (this.connection == null) {
            // With no connection there is no descriptor to hand out, so 0 is returned instead of
            // throwing.
            return 0;
        }
        return this.connection.getFileDescriptor();
    }
}
