/*
 * Scans for BLE advertisements through the API 21 BluetoothLeScanner, building one system scan
 * filter for each configured company id and its manufacturer data. Every result that carries
 * manufacturer-specific data for a configured company id is reported. Both starting and stopping
 * do nothing when the adapter or its scanner is unavailable.
 */
package com.draratro.songpal.ble.central;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.ArrayList;

/**
 * The scan manager for Lollipop(API Level 21) or more.
 */
@TargetApi(21)
public class ScanManagerLollipop extends ScanManagerBase {

    private static final String TAG = ScanManagerLollipop.class.getSimpleName();

    private final ScanCallback scanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    if (result == null || result.getDevice() == null || filterDataList.isEmpty()) return;

                    ScanRecord scanRecord = result.getScanRecord();

                    if (scanRecord == null) return;

                    // One callback is made for each filter whose company id has manufacturer data
                    // in the record, so two filters with the same id report the same advertisement
                    // twice. The payload is not compared here; the ScanFilter list built in
                    // startScan carries the data to match.
                    for (FilterData filterData : filterDataList) {
                        byte[] data = scanRecord.getManufacturerSpecificData(filterData.companyId);
                        if (data != null) {
                            onManufacturerDataReceived(result.getDevice(), result.getRssi(), filterData.companyId, data);
                        }

                    }
                }
            };

    public ScanManagerLollipop(Context context) {
        super(context);

    }

    @Override
    public void startScan() {
        // Without an adapter or scanner, no scan is started.
        final BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }

        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        for (FilterData filterData : filterDataList) {
            scanFilters.add(new ScanFilter.Builder().
                    setManufacturerData(filterData.companyId, filterData.manufacturerData).
                    build());
        }

        // Balanced mode sits between the low-power and low-latency scan modes.
        scanner.startScan(scanFilters,
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
                scanCallback);
    }

    @Override
    public void stopScan() {
        // Passes the same callback instance that startScan registered, which is how the scanner
        // identifies which scan to stop.
        final BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }
}
