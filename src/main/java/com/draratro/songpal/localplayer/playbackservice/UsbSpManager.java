/*
 * Finds the USB audio device through UsbControl and wraps it, checks and requests USB permission,
 * and opens a connection for the wrapped device. Every call that uses the system UsbManager first
 * guards against it being null.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

class UsbSpManager {
    private UsbManager usbManager;

    UsbSpManager(Context context) {
        // "usb" is the Context.USB_SERVICE name; the lookup can yield null, which later methods
        // check for.
        this.usbManager = (UsbManager) context.getSystemService("usb");
    }

    UsbSpDevice findDevice() {
        UsbDevice device = UsbControl.findUsbAudioDevice(this.usbManager);
        return device == null ? null : new UsbSpDevice(device);
    }

    boolean hasPermission(UsbSpDevice spDevice) {
        if (this.usbManager == null) {
            return false;
        }
        try {
            return this.usbManager.hasPermission(spDevice.getDevice());
        } catch (Exception e) {
            return false;
        }
    }

    UsbSpDeviceConnection openConnection(UsbSpDevice spDevice) {
        if (this.usbManager == null) {
            return null;
        }
        UsbDeviceConnection connection = this.usbManager.openDevice(spDevice.getDevice());
        // A failed open returns null instead of a wrapper, so callers must check before using the
        // connection.
        return connection == null ? null : new UsbSpDeviceConnection(connection);
    }

    void requestPermission(UsbSpDevice spDevice, PendingIntent pi) {
        if (this.usbManager != null) {
            try {
                // Exceptions are swallowed, so a failed request leaves no trace and the
                // PendingIntent may never fire.
                this.usbManager.requestPermission(spDevice.getDevice(), pi);
            } catch (Exception e) {
            }
        }
    }
}
