/*
 * Switches the phone's speakerphone routing around phone calls for devices with tandem model flag
 * K. The constructor starts a call-state listener for such devices and always registers on the
 * event bus. Ringing or off-hook turns the speakerphone off, and idle turns it back on only while
 * voice continuation is enabled through setEnabled. When the matching device-function-inactivated
 * event arrives, the controller unregisters, stops listening and turns the speakerphone off.
 * Listening is kept to one listener by the isListening flag.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.util.AudioUtil;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class VoiceContinuationController {

    private static final String TAG = VoiceContinuationController.class.getSimpleName();
    private boolean isListening = false;
    /**
     * Set from the device's source-change requests (PlayingContentUpdater): true while voice
     * continuation is on for the current source.
     */
    private boolean enabled = false;
    private final DeviceModel device;
    private PhoneStateListener phoneStateListener = null;
    /**
     * Volatile because it is set from the bus event and read in the runnable posted to the main
     * thread.
     */
    private volatile boolean inactivated = false;

    public VoiceContinuationController(DeviceModel device) {
        this.device = device;
        if (device.hasTandemModelFlagK()) {
            // A thread without a Looper posts the listener start to the main thread. The
            // inactivated check skips that start if the device was inactivated before the post
            // ran.
            if (Looper.myLooper() == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!inactivated) {
                            startPhoneStateListening();
                        }
                    }
                });
            } else {
                startPhoneStateListening();
            }
        }
        // Registers whether or not the flag is present, so every instance must later get the
        // inactivation event to be unregistered.
        BusProvider.getBus().register(this);
    }

    private void handleCallState(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Routing is restored after a call only while voice continuation is enabled;
                // otherwise idle leaves the speakerphone off.
                if (isVoiceActive()) {
                    setAudioRouting(true);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                setAudioRouting(false);
                break;
            default:
                SpLog.warn(TAG, "unknown call state: " + state);
                break;
        }
    }

    private void startPhoneStateListening() {
        // Guards against registering a second listener when the method is called again.
        if (isListening) {
            return;
        }

        TelephonyManager telManager = (TelephonyManager) SongPal.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                handleCallState(state);
            }
        };
        try {
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException ex) {
            // Phone Permission Access might be revoked by the user.
            phoneStateListener = null;
            return;
        }

        isListening = true;
    }

    private void stopPhoneStateListening()
    {
        if (!isListening) {
            return;
        }
        // The flag is cleared before unregistering, so a repeated stop call returns early.
        isListening = false;

        TelephonyManager telManager = (TelephonyManager) SongPal.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
    }

    public boolean canContinueVoice(AppShortcutDashboardPanel panel) {
        if (!device.hasTandemModelFlagK()){
            return false;
        }

        // Goes through the device's controllers and checks support a second time before looking at
        // the app.
        if (!device.getControllers().getVoiceContinuationController().isVoiceSupported()){
            return false;
        }

        MobileAppInfo info = panel.getAppInfo();
        // Only the app's own package or the default contacts app qualifies for voice continuation.
        return (info.isOwnPackage() || info.isDefaultContactsApp());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVoiceActive() {
        return enabled;
    }

    /**
     * Voice continuation is offered by devices with tandem model flag K only.
     */
    public boolean isVoiceSupported() {
        return device.hasTandemModelFlagK();
    }

    /**
     * true turns the speakerphone on; false routes audio back off the speakerphone.
     */
    public void setAudioRouting(boolean isHosted) {
        AudioUtil.setSpeakerphoneOn(SongPal.getContext(), isHosted);
    }

    /**
     * Event to be called when a device function is unused.
     *
     * @param event The event
     */
    @Subscribe
    public void onDeviceFunctionInactivated(DeviceFunctionInactivatedEvent event) {
        // Events for other devices are ignored. inactivated is set first so that a start still
        // pending on the main thread does nothing.
        if (device.getDevice().getId().equals(event.getDeviceId())) {
            inactivated = true;
            BusProvider.getBus().unregister(this);
            stopPhoneStateListening();
            setAudioRouting(false);
        }
    }
}
