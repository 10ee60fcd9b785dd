/*
 * Represents the mobile-info message carrying a time of day as three packed BCD bytes: hour,
 * minute and second at indexes 2, 3 and 4. The private BCD helpers convert between decimal and
 * packed form. Factory.accepts first checks each nibble, then range-checks the decoded value.
 * createClock encodes the values from a ClockProvider and validates the bytes through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.MobileInfoType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetMobileInfoClock extends SetMobileInfo {

    private static final String TAG = "SetMobileInfoClock";

    // Factory クラスからのみ生成可能
    private SetMobileInfoClock(byte[] payload) {
        super(payload);
    }

    /**
     * The nibble check runs before decoding so that non-decimal nibbles are refused. For example,
     * 0x1A has a low nibble of 10, which is outside 0 to 9.
     */
    private static boolean isInBcdRange(byte bcd, final int minHighNibble, final int maxHighNibble, final int minLowNibble, final int maxLowNibble) {
        if (((bcd & 0xF0) >> 4) < minHighNibble
                || ((bcd & 0xF0) >> 4) > maxHighNibble)
            return false;
        if (((bcd & 0x0F)) < minLowNibble
                || ((bcd & 0x0F)) > maxLowNibble)
            return false;
        return true;
    }

    private static int decodeBcd(byte bcd) {
        // 0x23 decodes to 2 times 10 plus 3, giving 23.
        return ((bcd & 0xF0) >> 4) * 10 + (bcd & 0x0F);
    }

    private static byte encodeBcd(int numeral) {
        // 47 encodes to 4 in the high nibble and 7 in the low nibble, giving 0x47.
        return (byte) (((numeral / 10 << 4) & 0xF0) + (numeral %10 & 0x0F) & 0xFF);
    }

    public interface ClockProvider {
        int getHour();
        int getMinute();
        int getSecond();
    }

    public static class Factory extends SetMobileInfo.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            // The payload is command, type, hour, minute and second, for exactly five bytes.
            if (payload.length != 5)
                return false;
            // Hour
            if (!isInBcdRange(payload[2], 0x00, 0x02, 0x00, 0x09))
                return false;
            int hour = decodeBcd(payload[2]);
            if (hour < 0 || hour > 24)
                return false;
            // Minute
            if (!isInBcdRange(payload[3], 0x00, 0x05, 0x00, 0x09))
                return false;
            int minute = decodeBcd(payload[3]);
            if (minute < 0 || minute >= 60)
                return false;
            // Second
            if (!isInBcdRange(payload[4], 0x00, 0x05, 0x00, 0x09))
                return false;
            int second = decodeBcd(payload[4]);
            if (second < 0 || second >= 60)
                return false;
            if (MobileInfoType.fromCode(payload[1]) != MobileInfoType.CLOCK)
                return false;
            return true;
        }

        @Override
        public SetMobileInfoClock create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            return new SetMobileInfoClock(payload);
        }

        private static final MobileInfoType TYPE = MobileInfoType.CLOCK;

        public SetMobileInfoClock createClock(ClockProvider clockProvider) {
            ByteArrayOutputStream stream = super.createStream();

            stream.write(TYPE.getCode());
            // Provider values are encoded without range checks. An hour of 25 becomes 0x25, fails
            // accepts, and surfaces as an IllegalArgumentException.
            stream.write(encodeBcd(clockProvider.getHour()));
            stream.write(encodeBcd(clockProvider.getMinute()));
            stream.write(encodeBcd(clockProvider.getSecond()));

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
