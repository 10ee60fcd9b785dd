/*
 * A background request that moves playback off the USB DAC after a delay, switching to the
 * service's fallback output. Nothing happens when the current output is not USB DAC or when DAC
 * mode is on. Both checks run before the sleep and are not repeated afterwards.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class DisconnectUsbDacRequest extends Request<DisconnectUsbDacResponse> {

    private static final String TAG = "DisconnectUsbDacRequest";

    private int delayMillis;

    DisconnectUsbDacRequest(PlaybackService service, PlaybackService.DisconnectUsbDacListener listener, int delayMillis) {
        super(service);
        this.delayMillis = delayMillis;
    }

    @Override
    protected DisconnectUsbDacResponse executeInBackground() {
        SpLog.debug(TAG, "execute");

        if (service.getCurrentOutput() != Const.Output.USBDAC) {
            return new DisconnectUsbDacResponse();
        }
        if (service.getDacMode() == Const.DacMode.ON) {
            return new DisconnectUsbDacResponse();
        }

        try {
            // Sleeps on the background thread for delayMillis before switching output; if
            // interrupted, it switches at once.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            // Nothing
        }

        service.setOutput(service.getFallbackOutput());

        return new DisconnectUsbDacResponse();
    }

    @Override
    protected void onCompleted(DisconnectUsbDacResponse response) {
        // Nothing
    }
}
