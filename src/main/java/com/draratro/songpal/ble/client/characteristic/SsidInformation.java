/*
 * Holds a raw SSID information value of at least two bytes and exposes its first two bytes as
 * unsigned numbers. toByteArray returns the whole array.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

/**
 * SSID information Characteristic.
 */
public final class SsidInformation extends Characteristic{

    private static final String TAG = SsidInformation.class.getSimpleName();


    // ----
    // [0][int8] 1st Value
    // [1][int8] 2nd Value
    private byte data[] = new byte[2];

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSID_INFORMATION;
    }

    @Override
    public byte[] toByteArray() {
        // Returns the stored array itself, which is two zero bytes until parse or setData runs.
        return data;
    }

    @Override
    public boolean parse(byte[] data) {
        // Only a lower bound is checked here, so longer values are kept whole. setData also caps
        // the length at 20.
        if (data.length < 2) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        this.data = Arrays.copyOf(data, data.length);

        return true;
    }

    public int getSecondValue(){
        // Reads index 1 as unsigned, so 0xFF gives 255 rather than -1.
        return  ByteDump.toUnsignedInt(data[1]);
    }

    public int getFirstValue(){
        return  ByteDump.toUnsignedInt(data[0]);
    }

    public void setData(byte[] data){
        if(data.length > 20){
            throw new IllegalArgumentException("TOO LONG DATA !!");
        }
        if (data.length < 2) {
            throw new IllegalArgumentException(("TOO SHORT DATA !!"));
        }
        this.data = Arrays.copyOf(data, data.length);
    }

}
