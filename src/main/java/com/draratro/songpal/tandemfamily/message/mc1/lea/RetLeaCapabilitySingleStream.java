/*
 * Reply variant for the single-stream inquired type. After the command and type bytes come two
 * 17-byte UTF-8 addresses, classic at offset 2 and LE at offset 19, for exactly 36 bytes. Its
 * Factory validates that layout and both addresses. createSingleStream encodes two address strings
 * into the same layout and runs the result back through create, so built and received messages
 * meet the same checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.lea;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.lea.param.LeaInquiredType;
import com.draratro.songpal.util.AddressChecker;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

/**
 * Factory of this object is Factory class of RetLeaCapability.
 */
public class RetLeaCapabilitySingleStream extends RetLeaCapability {

    private static final String tag = RetLeaCapabilitySingleStream.class.getSimpleName();

    private RetLeaCapabilitySingleStream(byte[] payload) {
        super(payload);
    }

    /**
     * Bytes 2 to 18 hold the classic address.
     */
    public String getClassicAddress() {
        return Utf8.decode(getData(), 2, 17);
    }

    /**
     * Bytes 19 to 35; the offset 2+17 skips the header and the first slot.
     */
    public String getLeAddress() {
        return Utf8.decode(getData(), 2+17, 17);
    }

    public static class Factory extends RetLeaCapability.Factory {

        private final static LeaInquiredType inquiredType = LeaInquiredType.SINGLE_STREAM;

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }

            // Rejects multi-stream payloads handed to this factory directly, even though they pass
            // the parent checks.
            final LeaInquiredType type = LeaInquiredType.fromValue(payload[1]);
            if (type != inquiredType) {
                return false;
            }

            // 2 + 2 × 17 = 36. Anything shorter or longer fails, including a 53-byte multi-stream
            // reply.
            if (payload.length != 36) {
                return false;
            }

            if (!AddressChecker.isValid(Utf8.decode(payload, 2, 17))) {
                return false;
            }

            if (!AddressChecker.isValid(Utf8.decode(payload, 2+17, 17))) {
                return false;
            }

            return true;
        }

        @Override
        public RetLeaCapabilitySingleStream create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetLeaCapabilitySingleStream(payload);
        }



        /**
         * Takes the classic address first, then the LE address. Empty strings are refused at once,
         * and each string must encode to exactly 17 UTF-8 bytes; otherwise an
         * IllegalArgumentException is thrown before any bytes are written.
         */
        public RetLeaCapabilitySingleStream createSingleStream(String bluetoothDeviceAddress, String bluetoothDeviceAddress2) {

            // bluetoothDeviceAddress:BR_EDRアドレス, bluetoothLeAddress
            if (bluetoothDeviceAddress.isEmpty() ||
                    bluetoothDeviceAddress2.isEmpty()) {
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddress is EMPTY.");
            }

            byte[] bluetoothDeviceAddressClassic = Utf8.encode(bluetoothDeviceAddress);
            if (bluetoothDeviceAddressClassic.length != 17) {
                // 17文字のはず
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddressClassic length is invalid.");
            }

            byte[] bluetoothDeviceAddressLe = Utf8.encode(bluetoothDeviceAddress2);
            if (bluetoothDeviceAddressLe.length != 17) {
                // 17文字のはず
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddressLe length is invalid.");
            }

            final ByteArrayOutputStream baos = super.newStream();
            baos.write(inquiredType.getValue());
            for (byte b : bluetoothDeviceAddressClassic) {
                baos.write(b);
            }
            for (byte b : bluetoothDeviceAddressLe) {
                baos.write(b);
            }

            try {
                // Any failure of accepts here, such as an address that AddressChecker refuses,
                // becomes an unchecked IllegalArgumentException.
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
