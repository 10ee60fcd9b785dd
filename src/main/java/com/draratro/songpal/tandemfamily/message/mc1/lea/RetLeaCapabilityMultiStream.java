/*
 * Reply variant for the multi-stream inquired type, holding three fixed-width addresses after the
 * two header bytes. The layout is byte 0 command, byte 1 type, then 17 bytes each for the classic
 * address at offset 2, the first LE address at 19 and the second at 36, giving exactly 53 bytes.
 * Its Factory checks that layout and each decoded address. createMultiStream builds the same
 * layout from strings and revalidates it by passing the bytes through create.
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
public class RetLeaCapabilityMultiStream extends RetLeaCapability {

    private static final String tag = RetLeaCapabilitySingleStream.class.getSimpleName();

    private RetLeaCapabilityMultiStream(byte[] payload) {
        super(payload);
    }

    /**
     * Decodes bytes 2 to 18 as UTF-8, matching the slot offsets enforced by the factory.
     */
    public String getClassicAddress() {
        return Utf8.decode(getData(), 2, 17);
    }

    public String getLeAddress() {
        return Utf8.decode(getData(), 2+17, 17);
    }

    /**
     * The third slot starts at 2+17+17 = 36 and ends at 52, the last byte of a 53-byte payload.
     */
    public String getLeAddress2() {
        return Utf8.decode(getData(), 2+17+17, 17);
    }
    public static class Factory extends RetLeaCapability.Factory {

        private final static LeaInquiredType inquiredType = LeaInquiredType.MULTI_STREAM;

        @Override
        public boolean accepts(byte[] payload) {
            // The parent checks guarantee the command byte and a length above 1, so payload[1]
            // below is in range.
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }

            final LeaInquiredType type = LeaInquiredType.fromValue(payload[1]);
            if (type != inquiredType) {
                return false;
            }

            // 2 header bytes plus 3 × 17 address bytes gives 53. Checking the length before
            // decoding keeps every slice in bounds.
            if (payload.length != 53) {
                return false;
            }

            // Each slot must decode to text that AddressChecker accepts; one bad address rejects
            // the whole payload.
            if (!AddressChecker.isValid(Utf8.decode(payload, 2, 17))) {
                return false;
            }

            if (!AddressChecker.isValid(Utf8.decode(payload, 2+17, 17))) {
                return false;
            }

            if (!AddressChecker.isValid(Utf8.decode(payload, 2+17+17, 17))) {
                return false;
            }

            return true;
        }

        @Override
        public RetLeaCapabilityMultiStream create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetLeaCapabilityMultiStream(payload);
        }


        /**
         * Arguments go in wire order: classic address, first LE address, second LE address. Empty
         * strings are rejected up front, and a string whose UTF-8 encoding is not exactly 17 bytes
         * fails below, so the 53-byte length check in accepts holds. The content must still pass
         * AddressChecker in create.
         */
        public RetLeaCapabilityMultiStream createMultiStream(String bluetoothDeviceAddress, String bluetoothDeviceAddress2, String bluetoothLeAddress2) {

            // bluetoothDeviceAddress:BR_EDRアドレス, bluetoothLeAddress1, bluetoothLeAddress2
            if (bluetoothDeviceAddress.isEmpty() ||
                    bluetoothDeviceAddress2.isEmpty() ||
                    bluetoothLeAddress2.isEmpty()) {
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddress is EMPTY.");
            }

            byte[] bluetoothDeviceAddressClassic = Utf8.encode(bluetoothDeviceAddress);
            // The check counts encoded bytes, not characters, so a 17-character string containing
            // multibyte characters also fails.
            if (bluetoothDeviceAddressClassic.length != 17) {
                // 17文字のはず
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddressClassic length is invalid.");
            }

            byte[] bluetoothDeviceAddressLe = Utf8.encode(bluetoothDeviceAddress2);
            if (bluetoothDeviceAddressLe.length != 17) {
                // 17文字のはず
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddressLe length is invalid.");
            }

            byte[] bluetoothLeAddressLe2 = Utf8.encode(bluetoothLeAddress2);
            if (bluetoothLeAddressLe2.length != 17) {
                // 17文字のはず
                throw new IllegalArgumentException("programming error ! : bluetoothDeviceAddressLe length is invalid.");
            }

            // newStream starts the stream for the reply command. Writing the type and then the
            // three 17-byte slots in this order reproduces the layout that the getters read.
            final ByteArrayOutputStream baos = super.newStream();
            baos.write(inquiredType.getValue());
            for (byte b : bluetoothDeviceAddressClassic) {
                baos.write(b);
            }
            for (byte b : bluetoothDeviceAddressLe) {
                baos.write(b);
            }
            for (byte b : bluetoothLeAddressLe2) {
                baos.write(b);
            }

            // Arguments that pass the length checks but fail AddressChecker surface here as an
            // IllegalArgumentException wrapping the TandemException.
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
