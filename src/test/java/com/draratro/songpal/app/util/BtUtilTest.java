/*
 * Checks BtUtil and BtUuidFetcher against Robolectric's shadow Bluetooth adapter and devices. The
 * tests cover the bond lookup by address, the enabled state and the enable request made through an
 * activity, and whether BtUuidFetcher takes an ACTION_UUID broadcast only for the device it was
 * asked about. Each test sets the shadow state first and then calls the code under test.
 * Broadcasts reach their receivers only when the main looper is idled.
 */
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
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The phone's Bluetooth as the app asks about it before it connects a speaker: on or off, paired
 * or not, the request to switch it on, and the services a speaker offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtUtilTest {

    @Test
    public void pairedDeviceIsFoundWhateverTheCaseOfItsAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice("AA:BB:CC:DD:EE:0F");
        // Bonded under upper-case hex; the checks below use lower case, another address, and null.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(speaker)));

        // A match despite the different case shows that isBonded compares addresses without regard
        // to case; an unknown address and null both give false without throwing.
        assertTrue(BtUtil.isBonded("aa:bb:cc:dd:ee:0f"));
        assertFalse(BtUtil.isBonded("AA:BB:CC:DD:EE:10"));
        assertFalse(BtUtil.isBonded(null));
    }

    @Test
    public void switchedOffBluetoothIsReportedAndTheUserIsAskedToSwitchItOn() {
        // The adapter is there but switched off, so isBluetoothAvailable is true while
        // isBluetoothEnabled is false.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(BtUtil.isBluetoothAvailable());
        assertFalse(BtUtil.isBluetoothEnabled());
        // Returns true after it starts ACTION_REQUEST_ENABLE for a result under the given code,
        // here 102; with a null activity it returns false and starts nothing, as the final null
        // check confirms.
        assertTrue(BtUtil.requestEnableBt(activity, 102));

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(102, request.requestCode);
        assertFalse(BtUtil.requestEnableBt(null, 103));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void servicesFetchedForASpeakerAreNotTakenFromAnotherDevicesAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice("AA:BB:CC:DD:EE:0F");
        // Makes the shadow device report that fetchUuidsWithSdp started, so the fetcher goes on to
        // wait for ACTION_UUID broadcasts.
        shadowOf(speaker).setFetchUuidsWithSdpResult(true);
        List<ParcelUuid> received = new ArrayList<>();
        new BtUuidFetcher().fetchUuids(app, speaker, new BtUuidFetcher.ResultCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onUuidsReceived(ParcelUuid[] uuids) {
                received.addAll(Arrays.asList(uuids));
            }
        });
        // Two distinct service UUIDs: one is sent in another device's answer and one in the
        // speaker's, so a wrong match would show up in received.
        ParcelUuid headset = ParcelUuid.fromString("00001108-0000-1000-8000-00805f9b34fb");
        ParcelUuid spp = ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb");

        // The other device's answer arrives first; idling the main looper delivers it, and
        // received staying empty shows the fetcher checks the device named in the broadcast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:BB:CC:DD:EE:10"))
                .putExtra(BluetoothDevice.EXTRA_UUID, new Parcelable[] {headset}));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("another device's services were taken for the speaker's", received.isEmpty());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra(BluetoothDevice.EXTRA_UUID, new Parcelable[] {spp}));
        // After the speaker's own answer is delivered, onUuidsReceived has been called once with
        // exactly its one UUID.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(spp), received);
    }
}
