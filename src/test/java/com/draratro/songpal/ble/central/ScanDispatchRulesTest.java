/*
 * Feeds raw manufacturer data straight into a ScanManagerBase, without a scanner, and records
 * which listener fires. setUp registers audio, lighting and iBeacon listeners that each append a
 * tag to the shared heard list. Each test then compares the exact sequence of tags with what its
 * payloads should produce; a payload with no tag was dropped.
 */
package com.draratro.songpal.ble.central;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.ble.central.data.IBeacon;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Which advertisement data becomes which kind of scan result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanDispatchRulesTest {

    /**
     * Filled by the listeners in callback order; JUnit builds a new test object for each test
     * method, so every test starts with it empty.
     */
    private final List<String> heard = new ArrayList<>();
    private ScanManagerBase base;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        base = ScanManagerBaseCreator.getInstance().create(context);
        base.addSonyAudioListener(new SonyAudioListener() {
            @Override
            public void onAudioData(String address, int rssi, SonyAudio data) {
                heard.add("audio");
            }

            @Override
            public void onAudioVersion2Data(String address, int rssi, SonyAudioVersion2 data) {
                heard.add("audio2");
            }

            @Override
            public void onTandemOverBleData(String address, int rssi, SonyAudioTandemOverBle data) {
                heard.add("tandem");
            }
        });
        base.addSonyLightingListener((address, rssi, lightingData) -> heard.add("lighting"));
        base.addIBeaconListener((deviceId, generation, iBeacon) -> heard.add("ibeacon " + iBeacon.getMajor() + "/" + iBeacon.getMinor()));
    }

    @Test
    public void dataIsSortedByHeaderAndVersion() {
        // Nineteen bytes starting 4, 0, 1: the same first two bytes as the badV2 payload below but
        // 1 in the version byte, with the rest left zero.
        byte[] v1 = new byte[19];
        v1[0] = 4;
        v1[2] = 1;
        base.onManufacturerDataReceived(device, -40, 0x012D, v1);

        // A version 2 payload with a reserved capability bit set is rejected whole.
        byte[] badV2 = {0x04, 0x00, 0x02, 0x01, (byte) 0xB0, 0x01, 0x02, 0x00, 0x03, 0x00, 0x00, 0x00, 0x07, 0x02, 0x00, 0x00};
        base.onManufacturerDataReceived(device, -40, 0x012D, badV2);

        // Data without the audio header is lighting data.
        base.onManufacturerDataReceived(device, -40, 0x012D, new byte[15]);

        // Data of another company is not ours, even with the audio header.
        base.onManufacturerDataReceived(device, -40, 0x0075, v1);

        // The order shows dispatch happens inside each call. The rejected version 2 payload
        // produced no callback of any kind, not even lighting, and the 0x0075 payload produced
        // nothing despite its audio header.
        assertEquals(List.of("audio", "lighting"), heard);
    }

    @Test
    public void iBeaconNeedsItsPrefixAndLength() {
        // Twenty-three bytes with the 0x02 0x15 prefix. In the iBeacon layout major and minor are
        // big-endian at bytes 18–19 and 20–21, so setting bytes 19 and 21 yields major 1 and minor
        // 2, matching the expected tag.
        byte[] beacon = new byte[23];
        beacon[0] = 0x02;
        beacon[1] = 0x15;
        beacon[19] = 0x01;
        beacon[21] = 0x02;
        base.onManufacturerDataReceived(device, -40, IBeacon.COMPANY_ID, beacon);
        // Twenty-two zero bytes lack both the prefix and the final byte, so no tag is added.
        base.onManufacturerDataReceived(device, -40, IBeacon.COMPANY_ID, new byte[22]);
        assertEquals(List.of("ibeacon 1/2"), heard);
    }
}
