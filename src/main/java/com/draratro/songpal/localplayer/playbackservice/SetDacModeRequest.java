/*
 * Switches the service into or out of DAC mode on a background thread and reports to an optional
 * listener. Entering it pauses any running playback, removes the notification and media-button
 * handling, saves the current output as the fallback and routes output to DACMODE. Leaving it
 * stops DAC test playback and restores USBDAC or the saved fallback, and either way the service is
 * then notified.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

/**
 * Request to change the DAC mode.
 */
public class SetDacModeRequest extends Request<ChangeSettingResponse> {
    private static final String TAG = "SetDacModeRequest";
    /**
     * Static, so one value covers every request; it starts true, which makes entering DAC mode
     * also call requestDacModeTestDriver().
     */
    private static boolean resumeOnDacOn = true;

    private final PlaybackService.ChangeSettingListener listener;
    private final Const.DacMode mode;

    SetDacModeRequest(PlaybackService service, PlaybackService.ChangeSettingListener l, Const.DacMode mode) {
        super(service);
        this.listener = l;
        this.mode = mode;
    }

    @Override protected void onCompleted(ChangeSettingResponse response) {
        PlaybackService.ChangeSettingListener l = listener;
        if (l != null) l.onChangeSettingResponse(response);
    }

    @Override protected ChangeSettingResponse executeInBackground() {
        SpLog.debug(TAG, "execute " + mode);

        // A request for the mode already in effect changes nothing but still returns a response.
        if (service.getDacMode() != mode) {
            service.updateDacMode(mode);

            if (this.mode == Const.DacMode.ON) {
                if (service.isPlaying()) {
                    // Runs the pause inline on this thread with no listener, so playback has
                    // stopped before the output is switched.
                    new PauseRequest(service, null).executeInBackground();
                }

                NotificationControl notificationControl = service.getNotificationControl();
                if (notificationControl != null) {
                    notificationControl.cancelNotification();
                }

                MediaButtonControl mediaButtonControl = service.getMediaButtonControl();
                if (mediaButtonControl != null) {
                    mediaButtonControl.deactivate();
                }

                // USBDAC is never stored through setOutputField; any other current output is kept
                // so the OFF branch can return to it through getFallbackOutput().
                if (service.getCurrentOutput() != Const.Output.USBDAC) {
                    service.setFallbackOutput(service.getCurrentOutput());
                }
                service.setOutput(Const.Output.DACMODE);

                // The cast throws ClassCastException unless getMediaPlayer() returns a
                // DacModePlayer once output is DACMODE.
                DacModePlayer dacModePlayer = (DacModePlayer)service.getMediaPlayer();
                dacModePlayer.showNotification(service);

                if (resumeOnDacOn) {
                    service.requestDacModeTestDriver();
                }
            } else {
                DacModePlayer dacModePlayer = (DacModePlayer) service.getMediaPlayer();
                dacModePlayer.setDacModeTestPlayState(false);

                // Headset value 3 sends output to USBDAC; any other value returns to the output
                // saved by the ON branch.
                if (service.getCurrentHeadset() == 3) {
                    service.setOutput(Const.Output.USBDAC);
                } else {
                    service.setOutput(service.getFallbackOutput());
                }
            }

            service.notifyDacModeChanged();
        }

        return new ChangeSettingResponse();
    }
}
