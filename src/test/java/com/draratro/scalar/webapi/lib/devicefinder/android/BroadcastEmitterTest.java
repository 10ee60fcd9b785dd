/*
 * Registers one local broadcast receiver for both the discovered and the lost action, then calls
 * BroadcastEmitter directly. Because LocalBroadcastManager delivers through the main looper, the
 * test idles that looper after each call before it reads the last Intent received. The discovered
 * broadcast must carry the device as a parcelable DeviceInfo extra, and the lost one must carry
 * the uuid as a string extra.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A discovered device reaches the app as a broadcast whose extra reads back as the DeviceInfo,
 * the way the app's network observer takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastEmitterTest {

    @Test
    public void aDiscoveredDeviceIsBroadcastWithItsInfo() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand the Intent back to the test method.
        final Intent[] received = new Intent[1];
        IntentFilter filter = new IntentFilter("com.draratro.scalar.webapi.lib.devicefinder.discovered");
        // Both actions go on one filter, so the same receiver and slot see both broadcasts, with
        // the later one overwriting the earlier.
        filter.addAction("com.draratro.scalar.webapi.lib.devicefinder.lost");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = intent;
            }
        }, filter);

        BroadcastEmitter emitter = new BroadcastEmitter(context, true);
        emitter.onDeviceDiscovered(new DeviceInfo("wlan0", "uuid:x::upnp:rootdevice", "x",
                "http://192.168.0.9:52323/dd.xml", "Linux UPnP/1.0", "upnp:rootdevice", ""));
        // Local broadcasts are posted to the main looper, and under Robolectric they are only
        // delivered once that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(received[0]);
        DeviceInfo info = (DeviceInfo) received[0].getParcelableExtra(
                "com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo");
        assertEquals("x", info.uuid);
        assertEquals("http://192.168.0.9:52323/dd.xml", info.ddLocation);

        // The lost broadcast replaces received[0], so the next check reads the newer Intent.
        emitter.onDeviceLost("x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", received[0].getStringExtra("com.draratro.scalar.webapi.lib.devicefinder.lost.uuid"));
    }
}
