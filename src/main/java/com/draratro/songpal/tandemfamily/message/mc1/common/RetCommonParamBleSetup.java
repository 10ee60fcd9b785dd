/*
 * Holds the BLE setup reply, a fixed 27-byte payload. It carries a command byte, the BLE_SETUP
 * type, a 17-byte UTF-8 device address at indices 2 to 18, then an 8-byte UTF-8 hash at 19 to 26
 * (1 + 1 + 17 + 8 = 27). The Factory validates received bytes and passes the decoded address to
 * AddressChecker. create(String, String) encodes both strings, checks their byte lengths and
 * rebuilds the payload through the same validation.
 */
package com.draratro.songpal.tandemfamily.message.mc1.common;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.AddressChecker;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

public final class RetCommonParamBleSetup extends RetCommonParam {

    private static final String TAG = RetCommonParamBleSetup.class.getSimpleName();

    private RetCommonParamBleSetup(byte[] payload) {
        super(payload);
    }

    public String getBleHash(){
        // Offset 19 is right after the address (2 + 17), and length 8 runs to the final byte at
        // index 26.
        return Utf8.decode(getData(), 19, 8);
    }

    public String getDeviceAddress(){
        return Utf8.decode(getData(), 2, 17);
    }


    public static class Factory extends RetCommonParam.Factory {
        private static final FunctionType bleSetupType = FunctionType.BLE_SETUP;

        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            if (FunctionType.fromCode(payload[1]) != bleSetupType) {
                return false;
            }
            // The fixed length guarantees both fixed-width fields below lie in bounds.
            if (payload.length != 27) {
                return false;
            }
            if (!AddressChecker.isValid(Utf8.decode(payload, 2, 17))) {
                return false;
            }
            return true;
        }

        @Override
        public RetCommonParamBleSetup create(final byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetCommonParamBleSetup(payload);
        }

        public RetCommonParamBleSetup create(String bluetoothDeviceAddress, String bleHash){
            // An empty address would also fail the 17-byte check below; testing it first gives it
            // its own message.
            if(bluetoothDeviceAddress.isEmpty()){
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddress is EMPTY.");
            }

            final byte[] bluetoothDeviceAddressBytes = Utf8.encode(bluetoothDeviceAddress);
            // Byte length, not character count: a non-ASCII character takes several UTF-8 bytes,
            // so a 17-character string can still be rejected.
            if(bluetoothDeviceAddressBytes.length != 17){
                     throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddress length is invalid.");
            }

            final byte[] bleHashBytes = Utf8.encode(bleHash);
            if(bleHashBytes.length != 8){
                throw new IllegalArgumentException("programming error ! : bleHashBytes length is invalid.");
            }

            final ByteArrayOutputStream byteArrayOutputStream = super.newStream();
            byteArrayOutputStream.write(bleSetupType.getCode());

            for(byte bluetoothDeviceAddressByte : bluetoothDeviceAddressBytes){
                byteArrayOutputStream.write(bluetoothDeviceAddressByte);
            }

            for(byte bleHashByte : bleHashBytes){
                byteArrayOutputStream.write(bleHashByte);
            }

            try {
                // Re-validation here also runs AddressChecker, so an address of the right length
                // that the checker refuses ends as IllegalArgumentException.
                return create(byteArrayOutputStream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
