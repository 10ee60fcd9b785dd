/*
 * Reply to a capability request, holding a version, a unique id string and a set of required
 * mobile-info types. The byte layout is: command code, fixed function-type code, version, id
 * length L, L id bytes, a count N, then N type codes. A valid payload is therefore exactly 5 + L +
 * N bytes. The Factory's accepts walks that layout step by step, create(byte[]) wraps accepted
 * arrays, and create(int, String, Set) writes the layout and validates it the same way. The
 * getters locate each field from the same length bytes on every call.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.RequiredMobileInfoType;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Return Capability Info message
 */
public final class RetCapabilityInfo extends PayloadMc1 {
    private static final String TAG = RetCapabilityInfo.class.getSimpleName();

    private static final FunctionType functionType = FunctionType.FIXED_VALUE_FOR_INITIAL_SEQUENCE;

    private RetCapabilityInfo(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_RET_CAPABILITY_INFO;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            // The smallest valid layout, a one-byte id and zero types, needs 5 + 1 + 0 = 6 bytes,
            // so five or fewer bytes cannot hold the id length and the count.
            if(payload.length <= 5){
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            if (payload[1] != functionType.getCode()) {
                return false;
            }
            // Byte 2, the version, is not constrained. The id length at index 3 is read unsigned,
            // so a raw byte of 0x80 counts as 128 rather than a negative value.
            final int uniqueIdLength = ByteDump.toUnsignedInt(payload[3]);
            if(uniqueIdLength < 1 || uniqueIdLength > 128){
                return false;
            }
            // This makes sure the count byte at index 4 + L exists before it is read; for L = 2
            // the payload must be longer than six bytes.
            if(payload.length <= (4 + uniqueIdLength) ){
                return false;
            }
            final int numberOfRequiredInfoType = ByteDump.toUnsignedInt(payload[4+uniqueIdLength]);
            // The total must match exactly, so extra or missing type codes are rejected; with L =
            // 2 and N = 3 the payload is 5 + 2 + 3 = 10 bytes.
            if(payload.length != (5 + uniqueIdLength + numberOfRequiredInfoType) ){
                return false;
            }
            return true;
        }

        @Override
        public RetCapabilityInfo create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                SpLog.warn(TAG, message);
                throw new TandemException(message, payload);
            }
            return new RetCapabilityInfo(payload);
        }

        public RetCapabilityInfo create(
                int version,
                String uniqueId,
                Set<RequiredMobileInfoType> requiredMobileInfoTypes) {
            
            // Refused here because accepts requires an id length of at least one.
            if (uniqueId.isEmpty()) {
                throw new IllegalArgumentException("uniqueId is EMPTY !");
            }

            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);

            os.write(functionType.getCode());
            os.write(ByteDump.toByte(version));
            // create(byte[]) accepts the result only if writeName leaves a length byte of 1 to 128
            // at index 3 followed by that many id bytes.
            NameUtil.writeName(os, uniqueId, 128);
            // OUT_OF_RANGE is never written as a code, so it is also left out of the count: for
            // {A, B, OUT_OF_RANGE} the count byte is 2 and two codes follow, which keeps the total
            // length that accepts checks consistent.
            os.write(ByteDump.toByte(requiredMobileInfoTypes.size()
                    - (requiredMobileInfoTypes.contains(RequiredMobileInfoType.OUT_OF_RANGE) ? 1 : 0)));
            for (RequiredMobileInfoType i : requiredMobileInfoTypes) {
                if(i != RequiredMobileInfoType.OUT_OF_RANGE){
                    os.write(i.getCode());
                }
            }

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    public int getVersion() {
        final byte[] payload = this.getData();

        // The version sits at index 2 and is read unsigned, giving values from 0 to 255.
        return ByteDump.toUnsignedInt(payload[2]);
    }

    /**
     * Codes that RequiredMobileInfoType does not recognise are skipped and duplicates collapse in
     * the set, so the result can hold fewer entries than the count byte N.
     */
    public Set<RequiredMobileInfoType> getRequiredMobileInfoTypes() {
       final Set<RequiredMobileInfoType> rtn = new HashSet<>();

        final byte[] payload = this.getData();
        final int uniqueIdLength = ByteDump.toUnsignedInt(payload[3]);
        final int numberOfRequiredInfoType = ByteDump.toUnsignedInt(payload[4+uniqueIdLength]);

        // Type codes start right after the count byte; with L = 2 the count sits at index 6 and
        // the codes occupy indexes 7 through 6 + N.
        final int startIndex = 5+uniqueIdLength;
        for(int i = startIndex; i < startIndex + numberOfRequiredInfoType; i++){
            final RequiredMobileInfoType requiredMobileInfoType = RequiredMobileInfoType.fromCode(payload[i]);
            if(requiredMobileInfoType != RequiredMobileInfoType.OUT_OF_RANGE){
                rtn.add(requiredMobileInfoType);
            }
        }
        
        return rtn;
    }

    public String getUniqueId() {
        final byte[] payload = this.getData();
        final int uniqueIdLength = ByteDump.toUnsignedInt(payload[3]);

        // Exactly L bytes from index 4 are decoded as UTF-8, the same span that accepts bounded by
        // the id length.
        return Utf8.decode(payload, 4, uniqueIdLength);
    }

}
