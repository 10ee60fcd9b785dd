/*
 * Receives RSA public key information in numbered packets and splits each packet's payload into up
 * to three fragment fields. Byte 0 holds the total number and byte 1 the fragment number. parse
 * copies the whole packet, then uses the fragment number to choose where bytes 2 onward go. The
 * getters return the stored pieces, or an empty array for a piece never set.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

public final class SshRsaPublicInformation extends Characteristic {

    private static final String TAG = SshRsaPublicInformation.class.getSimpleName();


  // [0][int8] Total Number
// [1][int8] Fragment Number
// -----
// [2][hex array] Fragment Data

    private byte[] data = new byte[20];


    /*
    first data		second data		third data
     */
    private byte[] fragment1;
    private byte[] fragment2;
    private byte[] fragment3;
    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_RSA_PUBLIC_KEY_INFORMATION;
    }

    @Override
    public byte[] toByteArray() {
       // Returns the stored array itself, which is 20 zero bytes before any parse.
       return this.data;
    }

    @Override
    public boolean parse(byte[] data) {
        // These checks read the signed byte data[1], while the branches below use the unsigned
        // fragment number. Fragment 1 needs 18 bytes and fragment 2 needs 16 so that their fixed
        // split points lie inside the packet.
        if (data.length < 2 || (data[1] == 1 && data.length < 18) || (data[1] == 2 && data.length < 16)) {
            SpLog.error(TAG, "data length is illegal");
            return false;
        }
        this.data = Arrays.copyOf(data, data.length);
        SpLog.debug(TAG, "data : " + Arrays.toString(data));
        SpLog.debug(TAG, "getTotalNumber : " + getTotalNumber());
        SpLog.debug(TAG, "getFragmentNumber : " + getFragmentNumber());
        // With a 20-byte packet, fragment 1 puts bytes 2 to 17 (16 bytes) in fragment1 and bytes
        // 18 to 19 in fragment2. Fragment 2 puts bytes 2 to 15 (14 bytes) in fragment2 and bytes
        // 16 to 19 in fragment3. Fragment 3 or higher puts bytes 2 to 19 in fragment3. Each call
        // sets only the fields its branch names, so the others keep earlier values.
        if (getFragmentNumber() == 1) {
            this.fragment1 = Arrays.copyOfRange(this.data, 2, 18);
            this.fragment2 = Arrays.copyOfRange(this.data, 18, this.data.length);
        }
        else if (getFragmentNumber() == 2) {
            this.fragment2 = Arrays.copyOfRange(this.data, 2, 16);
            this.fragment3 = Arrays.copyOfRange(this.data, 16, this.data.length);
        }
        else if (getFragmentNumber()>= 3) {
            this.fragment3 = Arrays.copyOfRange(this.data, 2, this.data.length);
        }
        else {
            // Only fragment number 0 reaches this branch.
            SpLog.error(TAG, "fragment number is illegal");
            return false;
        }


        return true;
    }

    public int getFragmentNumber() {
        // Reads byte 1 as unsigned, so 0x80 gives 128 and falls into the "3 or higher" branch of
        // parse.
        return ByteDump.toUnsignedInt(data[1]);
    }

    public byte[] getFragment1() {
        return (fragment1 != null) ? fragment1 : new byte[0];
    }

    public byte[] getFragment2() {
        return (fragment2 != null) ? fragment2 : new byte[0];
    }

    public byte[] getFragment3() {
        return (fragment3 != null) ? fragment3 : new byte[0];
    }

    public int getTotalNumber() {
        return ByteDump.toUnsignedInt(data[0]);
    }




}
