/*
 * Filters and dispatches BLE manufacturer data for the platform scan managers, which call
 * startScan and stopScan and feed each advertisement to onManufacturerDataReceived. The
 * constructor fixes the two filters and the adapter; listeners may be added at any time. Each
 * advertisement first updates the per-address local name, then is routed by company ID. iBeacon
 * data goes to the iBeacon listeners, and the shared company's data is split into audio (by
 * protocol version) or lighting. Within each branch the raw listeners are called before the parsed
 * ones.
 */
package com.draratro.songpal.ble.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.ble.central.data.IBeacon;
import com.draratro.songpal.ble.central.data.SonyAdvertisePacketType;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.ble.central.data.SonyLighting;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the platform scan managers: holds the manufacturer data filters and the listeners, and
 * turns each matching advertisement into audio, lighting or iBeacon data for them.
 * <p>
 * Audio data starts with the header bytes 4, 0 and the protocol version (1 or 2); any other data of
 * the company ID is taken as lighting data. The generation passed to the raw listeners is that
 * protocol version (1 for lighting and iBeacon).
 */
public abstract class ScanManagerBase implements ScanEventListener {

    private static final String TAG = ScanManagerBase.class.getSimpleName();

    /** The company ID audio and lighting data are sent under (SonyAdvertisePacketType's bytes, little-endian). */
    static final int SONY_COMPANY_ID = (SonyAdvertisePacketType.SonyAudio.getCompanyId()[0] & 0xFF)
            | (SonyAdvertisePacketType.SonyAudio.getCompanyId()[1] & 0xFF) << 8;

    protected final Context context;

    protected final BluetoothAdapter bluetoothAdapter;

    /** The filters the platform managers scan with. */
    protected final List<FilterData> filterDataList = new ArrayList<>();

    /**
     * Copy-on-write lists: each dispatch loop walks a snapshot, so a listener added or removed
     * during a callback only takes effect from the next advertisement.
     */
    private final List<IBeaconListener> iBeaconListeners = new CopyOnWriteArrayList<>();
    private final List<BleLocalNameListener> localNameListeners = new CopyOnWriteArrayList<>();
    private final List<SonyAudioListener> audioListeners = new CopyOnWriteArrayList<>();
    private final List<RawSonyAudioListener> rawAudioListeners = new CopyOnWriteArrayList<>();
    private final List<SonyLightingListener> lightingListeners = new CopyOnWriteArrayList<>();
    private final List<RawSonyLightingListener> rawLightingListeners = new CopyOnWriteArrayList<>();

    /** The last local name seen for each address, so a name is reported only when it changes. */
    private final Map<String, String> localNames = new HashMap<>();

    protected ScanManagerBase(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is absent; the adapter can
        // still be null, which isBluetoothEnabled allows for.
        this.bluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        // Audio and lighting data share the company ID; their payload filters are empty, so any
        // data of the company passes (a null filter would fail the platform's ScanFilter).
        filterDataList.add(new FilterData(SONY_COMPANY_ID, SonyAdvertisePacketType.SonyAudio.getPayload()));
        // The iBeacon filter requires the data to begin with 02 15, the same prefix IBeacon.parse
        // checks again.
        filterDataList.add(new FilterData(IBeacon.COMPANY_ID, IBeacon.PREFIX));
    }

    public abstract void startScan();

    public abstract void stopScan();

    public boolean isBluetoothEnabled() {
        // A null adapter counts as disabled rather than throwing.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void addIBeaconListener(IBeaconListener listener) {
        iBeaconListeners.add(listener);
    }

    public void removeIBeaconListener(IBeaconListener listener) {
        iBeaconListeners.remove(listener);
    }

    public void addBleLocalNameListener(BleLocalNameListener listener) {
        localNameListeners.add(listener);
    }

    public void removeBleLocalNameListener(BleLocalNameListener listener) {
        localNameListeners.remove(listener);
    }

    public void addSonyAudioListener(SonyAudioListener listener) {
        audioListeners.add(listener);
    }

    public void removeSonyAudioListener(SonyAudioListener listener) {
        audioListeners.remove(listener);
    }

    public void addRawSonyAudioListener(RawSonyAudioListener listener) {
        rawAudioListeners.add(listener);
    }

    public void addSonyLightingListener(SonyLightingListener listener) {
        lightingListeners.add(listener);
    }

    public void removeSonyLightingListener(SonyLightingListener listener) {
        lightingListeners.remove(listener);
    }

    public void addRawSonyLightingListener(RawSonyLightingListener listener) {
        rawLightingListeners.add(listener);
    }

    @Override
    public void onManufacturerDataReceived(BluetoothDevice bleDevice, int rssi, int companyId, byte[] manufactureData) {
        String address = bleDevice.getAddress();
        // Local names are handled before the company ID check, so every advertisement passed in
        // can report a name change, even one whose data is then dropped.
        notifyLocalName(bleDevice, address);

        // iBeacon data never reaches the lighting or audio checks; data that does not parse is
        // dropped without any log.
        if (companyId == IBeacon.COMPANY_ID) {
            IBeacon iBeacon = IBeacon.parse(manufactureData);
            if (iBeacon != null) {
                for (IBeaconListener l : iBeaconListeners) {
                    l.onIBeacon(address, 1, iBeacon);
                }
            }
            return;
        }
        if (companyId != SONY_COMPANY_ID) {
            return;
        }

        // The length check guarantees data[2] exists for onAudioData. For example 04 00 02 … is
        // audio version 2, while 05 … or a 2-byte 04 00 falls through to the lighting length test.
        if (manufactureData.length >= 3 && manufactureData[0] == 4 && manufactureData[1] == 0) {
            onAudioData(address, rssi, manufactureData);
        } else if (SonyLighting.isValidLength(manufactureData)) {
            SonyLighting lighting = new SonyLighting(manufactureData);
            for (RawSonyLightingListener l : rawLightingListeners) {
                l.onSonyLightingRaw(address, 1, manufactureData, lighting);
            }
            for (SonyLightingListener l : lightingListeners) {
                l.onLightingData(address, rssi, lighting);
            }
        } else {
            SpLog.debug(TAG, "Unknown manufacturer data from " + address);
        }
    }

    private void onAudioData(String address, int rssi, byte[] data) {
        // The mask reads the version byte as unsigned, so 0x82 becomes 130. Such a version matches
        // neither numbered branch and is tried as plain audio; if accepted, 130 is passed to the
        // raw listeners as the generation.
        int generation = data[2] & 0xFF;
        if (generation == 2) {
            SonyAudioVersion2 version2 = SonyAudioVersion2.parse(data);
            // Version 2 data that fails to parse is dropped, not retried as plain audio.
            if (version2 == null) {
                return;
            }
            for (RawSonyAudioListener l : rawAudioListeners) {
                l.onSonyAudioVersion2Raw(address, generation, data, version2);
            }
            for (SonyAudioListener l : audioListeners) {
                l.onAudioVersion2Data(address, rssi, version2);
            }
        } else if (generation == 1 && SonyAudioTandemOverBle.isValidData(data)) {
            SonyAudioTandemOverBle tandem = new SonyAudioTandemOverBle(data);
            for (RawSonyAudioListener l : rawAudioListeners) {
                l.onSonyAudioTandemRaw(address, generation, data, tandem);
            }
            for (SonyAudioListener l : audioListeners) {
                l.onTandemOverBleData(address, rssi, tandem);
            }
        } else if (SonyAudio.isValidLength(data)) {
            SonyAudio audio = new SonyAudio(data);
            for (RawSonyAudioListener l : rawAudioListeners) {
                l.onSonyAudioRaw(address, generation, data, audio);
            }
            for (SonyAudioListener l : audioListeners) {
                l.onAudioData(address, rssi, audio);
            }
        }
    }

    private void notifyLocalName(BluetoothDevice device, String address) {
        // With no name listeners, getName is never called, so the permission check below is
        // avoided entirely.
        if (localNameListeners.isEmpty()) {
            return;
        }
        String name;
        try {
            // The platform may throw SecurityException here when the app lacks Bluetooth
            // permission; the name is then skipped but the data is still dispatched.
            name = device.getName();
        } catch (SecurityException e) {
            SpLog.warn(TAG, "No permission to read the device name");
            return;
        }
        if (name == null) {
            return;
        }
        // The lock makes the compare and the put one step on the plain HashMap; listeners are
        // notified after the lock is released.
        synchronized (localNames) {
            // Example: the first "SRS-X" for an address is stored and reported, and a repeat of
            // "SRS-X" returns here. A null name returned earlier, so the stored name is kept and a
            // later "SRS-X" is not reported again.
            if (name.equals(localNames.get(address))) {
                return;
            }
            localNames.put(address, name);
        }
        for (BleLocalNameListener l : localNameListeners) {
            l.onLocalNameChanged(address, name);
        }
    }
}
