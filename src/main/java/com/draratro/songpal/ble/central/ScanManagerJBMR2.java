/*
 * Scans for BLE advertisements through the API 18 LeScan callback and reports those whose
 * manufacturer-specific data matches a configured filter. The callback walks the raw advertisement
 * record, takes the first manufacturer-specific structure and splits it into a company id and a
 * payload. It then checks that pair against every entry in filterDataList and calls
 * onManufacturerDataReceived once for each matching filter.
 */
package com.draratro.songpal.ble.central;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

/**
 * The scan manager for Jelly Bean（MR2）(API Level 18) or more.
 */
@TargetApi(18)
public class ScanManagerJBMR2 extends ScanManagerBase {

    private static final String TAG = ScanManagerJBMR2.class.getSimpleName();

    private final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @SuppressWarnings("deprecation")
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // With an empty filter list, nothing is reported.
                    if (device == null || scanRecord == null || filterDataList.isEmpty()) return;

                    int csrIndex = 0;
                    int csrLength = scanRecord.length;
                    byte[] data = null;
                    int companyId = 0;
                    int length = 0;
                    int type = 0;
                    // Each advertising structure is a length byte, a type byte and length minus
                    // one data bytes, so the next structure starts length plus one bytes later. A
                    // length of zero, or a byte of 0x80 or more (which reads as negative), ends
                    // the walk.
                    while (csrIndex < csrLength) {
                        length = scanRecord[csrIndex];
                        if (length <= 0) { break; }
                        if (csrIndex + 1 >= csrLength) { break; }
                        type = 0xFF & scanRecord[csrIndex + 1];

                        // Type 0xFF needs at least the type byte and two id bytes, and the bound
                        // check keeps the last payload byte inside the record. Example: bytes 06
                        // FF 34 12 0A 0B 0C at index 0 give companyId 0x1234 and data 0A 0B 0C,
                        // copied from index 4 up to but not including index 7.
                        if (type == 0xFF && length >= 3 && csrIndex + length < csrLength) {
                            // リトルエンディアンにより、先頭バイトが右側になることに注意
                            companyId = ((scanRecord[csrIndex + 2 + 1] << 8) & 0xFF00) +
                                    (scanRecord[csrIndex + 2] & 0xFF);
                            // Manufacture Dataは下位16bitはCompanyID、残りがデータ
                            data = Arrays.copyOfRange(scanRecord, csrIndex + 4, csrIndex + length + 1);
                            break;
                        }

                        csrIndex += length + 1;
                    }

                    if (data != null) {


                        // Every filter with a matching company id is checked, so two matching
                        // filters report the same advertisement twice.
                        for (FilterData filterData : filterDataList) {
                            if (companyId != filterData.companyId) continue;

                            if (filterData.manufacturerData == null) {
                                onManufacturerDataReceived(device, rssi, companyId, data);
                            } else {
                                boolean isCaught = true;
                                // The filter bytes are compared as a prefix over the shorter of
                                // the two arrays, so a payload shorter than the filter matches if
                                // the bytes it has agree.
                                for (int i = 0; i < data.length && i < filterData.manufacturerData.length; i++) {
                                    if (data[i] != filterData.manufacturerData[i]) {
                                        isCaught = false;
                                        break;
                                    }
                                }
                                if (isCaught) {
                                    onManufacturerDataReceived(device, rssi, companyId, data);
                                }
                            }
                        }
                    }
                }
            };

    public ScanManagerJBMR2(Context context) {
        super(context);

    }

    @Override
    public void startScan() {
        // The scan does not start while Bluetooth is off.
        if (!bluetoothAdapter.isEnabled()) {
            SpLog.debug(TAG, "BT is not enabled, so BLE scan does not start");
            return;
        }

        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    public void stopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
