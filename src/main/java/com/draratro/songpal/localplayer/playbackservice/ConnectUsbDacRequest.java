/*
 * Switches playback output to the USB DAC in the background, unless it is already the current
 * output. When DAC mode is on it is turned off and that change is announced; otherwise the current
 * output is saved as the fallback. Playback then resumes on the given USB device and id, and
 * completion has no further effect.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.hardware.usb.UsbDevice;

import com.draratro.songpal.util.SpLog;

class ConnectUsbDacRequest extends Request<ConnectUsbDacResponse> {
    private final static String tag = ConnectUsbDacRequest.class.getSimpleName();
    private UsbDevice usbDevice;
    private long deviceId;

    ConnectUsbDacRequest(PlaybackService service, PlaybackService.ConnectUsbDacListener listener, UsbDevice device, long deviceId) {
        super(service);
        this.usbDevice = device;
        this.deviceId = deviceId;
    }

    @Override
    protected void onCompleted(ConnectUsbDacResponse response) {
    }

    @Override
    protected ConnectUsbDacResponse executeInBackground() {
        SpLog.debug(tag, "execute");

        // Already on the USB DAC, so output, fallback and DAC mode are left unchanged.
        if (this.service.getCurrentOutput() == Const.Output.USBDAC) {
            return new ConnectUsbDacResponse();
        }

        if(this.service.getDacMode() == Const.DacMode.ON){
            this.service.updateDacMode(Const.DacMode.OFF);
            this.service.notifyDacModeChanged();
        }else{
            // Saving the current output here gives the service somewhere to return when the USB
            // DAC goes away.
            this.service.setFallbackOutput(this.service.getCurrentOutput());
        }
        this.service.setOutput(Const.Output.USBDAC);

        this.service.resumeOnUsbReattached(usbDevice, deviceId);

        return new ConnectUsbDacResponse();
    }
}
