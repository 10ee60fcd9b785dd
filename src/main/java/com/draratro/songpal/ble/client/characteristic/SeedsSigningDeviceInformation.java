/*
 * Decodes one fragment of device information sent as a sequence of pieces of up to 20 bytes. Byte
 * 0 holds the total fragment count and byte 1 holds this fragment's number. Fragment 1 also
 * carries a client id and a code challenge method ahead of the challenge text, while later
 * fragments carry only challenge text. Each parse replaces data and codeChallenge with the current
 * fragment, so joining fragments is left to the caller.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.CodeChallengeMethod;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.util.Arrays;

public class SeedsSigningDeviceInformation extends Characteristic {

    private static final String logTag = SeedsSigningDeviceInformation.class.getSimpleName();

    private byte[] data = new byte[20];
    private String deviceClientId;
    private CodeChallengeMethod codeChallengeMethod = null;
    private String codeChallenge;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SEEDS_SIGNING_DEVICE_INFORMATION;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        if (dataBytes.length < 3) {
            SpLog.error(logTag, "Data length " + dataBytes.length + " is too short");
            return false;
        }

        if (dataBytes.length > 20) {
            SpLog.error(logTag, "Data length " + dataBytes.length + " is too long");
            return false;
        }

        // data is replaced before the fragment checks, so a first fragment that is rejected below
        // for its length still overwrites the stored bytes and counters.
        data = Arrays.copyOf(dataBytes, dataBytes.length);
        SpLog.debug(logTag, "ByteArray : " + Arrays.toString(data));
        SpLog.debug(logTag, "TotalNumber : " + getTotalNumber());
        SpLog.debug(logTag, "FragmentNumber : " + getFragmentNumber());

        // Only fragment number 1 is decoded as the first fragment; every other number, including
        // 0, is treated as a continuation.
        if (getFragmentNumber() == 1) {
            if (dataBytes.length != 20) {
                SpLog.error(logTag, "Data length of first fragment should be 20");
                return false;
            }
            StringBuilder deviceClientIdBuilder = new StringBuilder();

            // Bytes 2 to 17 become 32 hex digits. Dashes go before bytes 4, 6, 8 and 10, giving
            // groups of 8-4-4-4-12 characters, and %02x prints a negative byte such as -1 as ff.
            for(int i = 0; i < 16; i++) {
                if (i == 4 || (i == 6) || (i == 8) || (i == 10)) {
                    deviceClientIdBuilder.append("-");
                }
                deviceClientIdBuilder.append(String.format("%02x", data[2 + i]));
            }
            deviceClientId = deviceClientIdBuilder.toString();
            SpLog.debug(logTag, "DeviceClientId : " + deviceClientId);

            codeChallengeMethod = CodeChallengeMethod.fromByte(dataBytes[2 + 16]);
            SpLog.debug(logTag, "codeChallengeMethod : " + codeChallengeMethod);
            // An unknown method is only logged; parse still continues and returns true.
            if (codeChallengeMethod == CodeChallengeMethod.OUT_OF_RANGE) {
                SpLog.error(logTag, "Invalid Code Challenge Method data");
            }

            // With a 20-byte first fragment, this leaves only byte 19 for the challenge text.
            codeChallenge = Utf8.decode(Arrays.copyOfRange(data, 2 + 16 + 1, data.length));
            SpLog.debug(logTag, "CodeChallenge : " + codeChallenge);

        } else {
            // Continuation fragments use every byte after the two-byte header as challenge text,
            // so a 3-byte fragment gives one byte of text.
            codeChallenge = Utf8.decode(Arrays.copyOfRange(data, 2, data.length));
            SpLog.debug(logTag, "CodeChallenge : " + codeChallenge);
        }

        return true;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public CodeChallengeMethod getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    public String getDeviceClientId() {
        return deviceClientId;
    }

    /**
     * Both counters read header bytes of data, which starts as 20 zero bytes before the first
     * parse.
     */
    public int getFragmentNumber() {
        return ByteDump.toUnsignedInt(data[1]);
    }

    public int getTotalNumber() {
        return ByteDump.toUnsignedInt(data[0]);
    }
}
