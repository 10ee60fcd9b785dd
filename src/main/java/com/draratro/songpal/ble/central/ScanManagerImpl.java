/*
 * Runs Android BLE scans and passes matching advertisement payloads to the base class. startScan
 * begins a balanced-mode scan with no platform filters, so every advertisement reaches the shared
 * scanCallback. That callback runs each configured PacketFilter over the raw record bytes through
 * ScanRecordParser and hands each non-empty match to onDataReceived with the address, RSSI and
 * local name. stopScan must pass that same callback instance to halt the scan. Start and stop
 * return quietly without the scan permission, an adapter or an LE scanner.
 */
package com.draratro.songpal.ble.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.draratro.songpal.ble.central.data.PacketFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ScanManagerImpl extends ScanManagerBase {

    private static final UUID SERVICE_UUID = UUID.fromString("0000ABCD-0000-1000-8000-00805F9B34FB");

    /**
     * Null when the device has no Bluetooth adapter, which is why every method checks it before
     * use.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private final Context context;

    // When set, extended advertising is scanned on the 1M PHY
    private boolean useLegacyScan = false;



    ScanManagerImpl(final Context context, List<PacketFilter> packetFilterList) {

        super(packetFilterList);
        this.bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.context = context;

    }

    /**
     * Before Android 12 (API 31) the BLUETOOTH_SCAN runtime permission does not exist, so the
     * check passes there; from Android 12 on it must be granted.
     */
    private boolean hasScanPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public void startScan() {
        startScanWithMode(ScanSettings.SCAN_MODE_BALANCED);
    }

    /**
     * The platform identifies a running scan by its callback, so this passes the same scanCallback
     * object that startScanWithMode registered.
     */
    @Override
    public void stopScan() {
        if (hasScanPermission() && bluetoothAdapter != null) {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * scanMode is one of the ScanSettings.SCAN_MODE_* values; startScan passes SCAN_MODE_BALANCED.
     */
    private void startScanWithMode(int scanMode) {
        if (! hasScanPermission() || bluetoothAdapter == null) return;
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) return;

        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(scanMode);
            
        if (useLegacyScan) {
            builder.setLegacy(false);
            builder.setPhy(BluetoothDevice.PHY_LE_1M);
        }

        // An empty filter list means the platform filters nothing, so every advertisement arrives
        // at scanCallback and matching happens in software, one PacketFilter at a time.
        bluetoothLeScanner.startScan(new ArrayList<>(), builder.build(), scanCallback);
    }

    /**
     * A single instance shared by startScanWithMode and stopScan; it is invoked once for each
     * reported advertisement.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // With no packet filters nothing could match, so the result is dropped before any
            // parsing.
            if (result == null
                    || result.getDevice() == null
                    || getPacketFilters().isEmpty()) {
                return;
            }

            ScanRecord scanRecord = result.getScanRecord();
            // The raw bytes are what ScanRecordParser walks; without them there is nothing to
            // match.
            if (scanRecord == null || scanRecord.getBytes() == null) {
                return;
            }

            // Iterate through each packet filter configured for this scan
            for (PacketFilter filter : getPacketFilters()) {
                // Extract all data structures of the raw scan record that match the filter
                SparseArray<byte[]> allManufacturerData = ScanRecordParser.findMatchingData(scanRecord.getBytes(), filter);

                // One advertisement can produce several onDataReceived calls, one per filter per
                // matching entry; for example, two filters that each match one structure give two
                // calls.
                for (int i = 0; i < allManufacturerData.size(); i++) {
                    int key = allManufacturerData.keyAt(i);
                    byte[] data = allManufacturerData.get(key);

                    // Zero-length payloads are skipped, so onDataReceived never receives an empty
                    // array.
                    if (data.length <= 0) {
                        continue;
                    }

                    BluetoothDevice device = result.getDevice();
                    if (device != null) {
                        onDataReceived(
                                device.getAddress(),
                                result.getRssi(),
                                data,
                                scanRecord.getDeviceName()
                        );

                    }
                }
            }
        }
    };

}
