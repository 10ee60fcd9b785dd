/*
 * Drives a full scan through ScanManager against Robolectric's Bluetooth shadows. setUp grants the
 * scan and connect permissions and turns the adapter on. The test then queues two advertisements
 * with identical payloads on the shadow LE scanner and starts the scan. It checks that only the
 * one under company id 0x012D reaches the version 2 audio callback, parsed to its model, and that
 * starting registers exactly one platform scan callback which stopping removes.
 */
package com.draratro.songpal.ble.central;

import static com.draratro.songpal.ble.BleSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.ble.central.param.audio.ModelId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans with the platform scan manager and turns an audio device's advertisement into its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScanTest {

    /** Version 2 audio data: header 4 0 2, one chunk of basic information (11 bytes). */
    private static final byte[] AUDIO_V2 = {
            0x04, 0x00, 0x02, 0x01,
            (byte) 0xB0, 0x01, 0x02, 0x00, 0x03, 0x00, 0x00, 0x00, 0x07, 0x11, 0x00, 0x00};

    private Context context;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any scanner or manager is built, so the scan code
        // runs with Bluetooth access already allowed.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        context = application;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enables the shadow adapter before each test so the LE scanner taken from it below
        // belongs to a powered-on adapter.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void audioAdvertisementReachesListener() throws Exception {
        // ScanManager wraps the base that the singleton creator builds for this context; the
        // listener added next is registered through this wrapper.
        ScanManager scanManager = new ScanManager(ScanManagerBaseCreator.getInstance().create(context));
        List<SonyAudioVersion2> found = new ArrayList<>();
        List<String> addresses = new ArrayList<>();
        // Only the version 2 callback records anything, so an advertisement dispatched as version
        // 1 or Tandem data would leave found empty and fail the size check.
        scanManager.addSonyAudioListener(new SonyAudioListener() {
            @Override
            public void onAudioData(String address, int rssi, SonyAudio data) {
            }

            @Override
            public void onAudioVersion2Data(String address, int rssi, SonyAudioVersion2 data) {
                addresses.add(address);
                found.add(data);
            }

            @Override
            public void onTandemOverBleData(String address, int rssi, SonyAudioTandemOverBle data) {
            }
        });
        // The speaker advertises; another company's data is around too and is filtered out.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Both results are queued before startScan and share the same payload and RSSI of -50;
        // only the company id given to record differs, so the company filter is the only thing
        // that can tell them apart.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, record(0x012D, AUDIO_V2), -50, 0L));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:56"), record(0x0075, AUDIO_V2), -50, 0L));
        // The checks right after this call rely on the queued results having been delivered by the
        // time startScan returns.
        scanManager.startScan();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // One entry, not two: the 0x0075 result was dropped even though its bytes match the
        // accepted one.
        assertEquals(1, found.size());
        assertEquals("00:11:22:33:44:55", addresses.get(0));
        assertNotNull(found.get(0));
        // The model comes from the AUDIO_V2 bytes, whose only chunk is the basic-information one.
        assertEquals(ModelId.PAS_SRS, found.get(0).getModelId());

        // stopScan must unregister the one callback startScan registered, leaving the shadow
        // scanner with none.
        scanManager.stopScan();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
