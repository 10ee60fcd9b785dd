package com.draratro.songpal.app.protocol.a2dp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * STAND-IN (not the real thing): the phone's A2DP profile service, which Robolectric has not, behind
 * the A2DP proxy that a test sets on the adapter ({@link ShadowBluetoothAdapter#setProfileProxy}).
 * Robolectric's own shadows keep the links the test gave the proxy; these add what the app calls
 * besides: the proxy's disconnect, and the proxy staying with the service when a caller closes it.
 */
public final class ShadowA2dpService {

    private ShadowA2dpService() {
    }

    /** The A2DP proxy: disconnect drops the device's link; the phone's A2DP is disconnected once none is left. */
    @Implements(BluetoothA2dp.class)
    public static class Proxy extends ShadowBluetoothA2dp {

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            if (getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) {
                return false;
            }
            removeDevice(device);
            if (getConnectedDevices().isEmpty()) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(
                        BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
            }
            return true;
        }
    }

    /**
     * The adapter: on a phone each getProfileProxy binds the caller a proxy of its own, and closing it
     * unbinds that caller alone; Robolectric hands every caller the proxy the test set and forgot it on
     * the first close. The proxy set stays for the next caller.
     */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {

        @Implementation
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
            if (!hasActiveProfileProxy(profile)) {
                super.closeProfileProxy(profile, proxy);
            }
        }
    }
}
