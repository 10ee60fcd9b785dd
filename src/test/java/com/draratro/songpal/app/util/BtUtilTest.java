package com.draratro.songpal.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashSet;

/**
 * The phone's Bluetooth as the app asks about it before it connects a speaker: on or off, paired
 * or not, and the request to switch it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtUtilTest {

    @Test
    public void pairedDeviceIsFoundWhateverTheCaseOfItsAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice("AA:BB:CC:DD:EE:0F");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(speaker)));

        assertTrue(BtUtil.isBonded("aa:bb:cc:dd:ee:0f"));
        assertFalse(BtUtil.isBonded("AA:BB:CC:DD:EE:10"));
        assertFalse(BtUtil.isBonded(null));
    }

    @Test
    public void switchedOffBluetoothIsReportedAndTheUserIsAskedToSwitchItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(BtUtil.isBluetoothAvailable());
        assertFalse(BtUtil.isBluetoothEnabled());
        assertTrue(BtUtil.requestEnableBt(activity, 102));

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(102, request.requestCode);
        assertFalse(BtUtil.requestEnableBt(null, 103));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
