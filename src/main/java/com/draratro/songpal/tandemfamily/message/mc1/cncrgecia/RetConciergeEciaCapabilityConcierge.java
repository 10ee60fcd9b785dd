/*
 * CONCIERGE capability reply listing the supported ConciergeIds. The layout is the command code,
 * the CONCIERGE code, a count byte at index 2, then that many id codes. Factory.accepts limits the
 * count to 1 or 2, ties it to the array length and rejects unknown ids, so getConciergeIds can
 * index the data without further checks. The Set-based create writes the same layout and routes it
 * back through create(byte[]), so any layout that accepts refuses becomes
 * IllegalArgumentException.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param.ConciergeId;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Returns the {@link ConciergeId}s supported by the CONCIERGE function.
 */
public final class RetConciergeEciaCapabilityConcierge extends RetConciergeEciaCapability {

    /** Log tag. */
    private static final String logTag = RetConciergeEciaCapabilityConcierge.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    private RetConciergeEciaCapabilityConcierge(final byte[] data) {
        super(data);
    }

    /**
     * @return {@link ConciergeId}s
     */
    public Set<ConciergeId> getConciergeIds() {
        // LinkedHashSet keeps the ids in frame order. A repeated id code collapses to one entry,
        // so the set can be smaller than the count byte.
        final Set<ConciergeId> conciergeIds = new LinkedHashSet<>();
        final byte[] data = getData();
        // The count byte is read unsigned, so a high byte value does not turn negative.
        final int count = ByteDump.toUnsignedInt(data[2]);
        for (int i = 0; i < count; ++i) {
            conciergeIds.add(ConciergeId.fromCode(data[3 + i]));
        }
        return conciergeIds;
    }

    /**
     * Factory.
     */
    public static class Factory extends RetConciergeEciaCapability.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            if (FunctionType.fromCode(data[1]) != FunctionType.CONCIERGE) {
                return false;
            }
            // Index 2 must exist before the count is read.
            if (data.length <= 2) {
                return false;
            }
            final int count = ByteDump.toUnsignedInt(data[2]);
            // Only one or two ids are allowed; for example, a count of 0 or 3 is refused.
            if (count < 1 || 2 < count) {
                return false;
            }
            // For example, a count of 2 needs exactly 5 bytes: 3 header bytes plus 2 ids.
            if (data.length != 3 + count) {
                return false;
            }
            // data[3+] is ConciergeId
            for (int i = 0; i < count; ++i) {
                if (ConciergeId.fromCode(data[3 + i]) == ConciergeId.OUT_OF_RANGE) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public RetConciergeEciaCapabilityConcierge create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new RetConciergeEciaCapabilityConcierge(data);
        }

        /**
         * @param conciergeIds {@link ConciergeId}s
         * @return a new instance according to specified argument.
         */
        public RetConciergeEciaCapabilityConcierge create(final Set<ConciergeId> conciergeIds) {
            final ByteArrayOutputStream baos = super.createStream();
            baos.write(FunctionType.CONCIERGE.getCode());
            // The set size becomes the count byte. An empty set, or one with more than two ids,
            // makes accepts fail and this create throw IllegalArgumentException.
            baos.write(ByteDump.toByte(conciergeIds.size()));
            // Ids are written in the set's iteration order, which getConciergeIds reproduces when
            // it reads them back.
            for (final ConciergeId conciergeId : conciergeIds) {
                baos.write(conciergeId.getCode());
            }
            try {
                return create(baos.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
