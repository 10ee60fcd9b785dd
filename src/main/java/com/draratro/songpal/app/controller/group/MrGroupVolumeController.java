/*
 * Drives group volume through a GroupClient, supporting only relative volume steps and explicit
 * mute, while direct set, mute toggling and continuous change throw UnsupportedOperationException.
 * Each supported call hands a Runnable to ThreadProvider.execute so the SOAP request runs off the
 * caller's thread. A response error or UpnpActionException is only logged, so callers never learn
 * whether the change took effect. refreshState keeps no state to reload.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.app.controller.volume.VolumeControllable;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.group.GroupClient;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class MrGroupVolumeController implements VolumeControllable {
    private static final String TAG = MrGroupVolumeController.class.getSimpleName();

    private final GroupClient groupClient;
    public MrGroupVolumeController(GroupClient groupClient){
        this.groupClient = groupClient;
    }

    @Override
    public void setVolume(final int volume) {
        throw new UnsupportedOperationException("Direct volume is not supported");
    }

    @Override
    public void setMute(final boolean mute) {
        // The boolean is sent as the string "1" for mute and "0" for unmute.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapResponse response = groupClient
                            .setGroupMute((mute) ? "1" : "0");
                    // Errors end here with a log entry and are not thrown or reported back.
                    if(response.isError()){
                        SpLog.error(TAG, "Error: " + response.getErrorCode() + ", " + response.getUpnpDescription());
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    @Override
    public boolean isContinuousChangeSupported() {
        // False matches startContinuousChange and stopContinuousChange, which both throw.
        return false;
    }

    @Override
    public void refreshState() {
        // Nothing to do
    }

    @Override
    public void adjustVolume(final int volume) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The signed step is sent as a decimal string relative to the current level,
                    // so volumeDown sends "-3".
                    SoapResponse response = groupClient
                            .changeGroupVolume(String.valueOf(volume));
                    if(response.isError()){
                        SpLog.error(TAG, "Error: " + response.getErrorCode() + ", " + response.getUpnpDescription());
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    @Override
    public void volumeUp() {
        // A fixed step of 3 per press; volumeDown uses the same size negated.
        adjustVolume(3);
    }

    @Override
    public void volumeDown() {
        adjustVolume(-3);
    }

    @Override
    public void toggleMute() {
        throw new UnsupportedOperationException("Invert Mute is not supported");
    }

    @Override
    public void startContinuousChange(Operation operation, int millis) {
        throw new UnsupportedOperationException("startContinuousVolumeChange is not supported");
    }

    @Override
    public void stopContinuousChange() {
        throw new UnsupportedOperationException("stopContinuousVolumeChange is not supported");
    }
}
