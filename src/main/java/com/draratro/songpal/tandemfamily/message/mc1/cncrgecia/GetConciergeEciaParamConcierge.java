/*
 * Parameter request for the CONCIERGE function. The layout is the command code, the CONCIERGE
 * code, a ConciergeId at byte 2 and optional parameter-specific bytes after it. The Factory first
 * runs the base header check, then requires the function to be CONCIERGE and the id to be a known
 * value. The typed create assembles the same layout and routes it through create(byte[]), so both
 * paths share that validation. getConciergeId relies on accepts having guaranteed that byte 2
 * exists.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param.ConciergeId;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Requests a specific parameter of the CONCIERGE function.
 */
public final class GetConciergeEciaParamConcierge extends GetConciergeEciaParam {

    /** Log tag. */
    private static final String logTag = GetConciergeEciaParamConcierge.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    private GetConciergeEciaParamConcierge(final byte[] data) {
        super(data);
    }

    /**
     * @return {@link ConciergeId}
     */
    public ConciergeId getConciergeId() {
        return ConciergeId.fromCode(getData()[2]);
    }
    /**
     * Factory.
     */
    public static class Factory extends GetConciergeEciaParam.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            final FunctionType functionType = FunctionType.fromCode(data[1]);
            // The base check accepts any function code, so this subclass narrows it; without this
            // check an ECIA frame would be wrapped as a concierge request.
            if (functionType != FunctionType.CONCIERGE) {
                return false;
            }
            // Byte 2 must exist before it is decoded; any bytes after it are not checked here.
            if (data.length < 3) {
                return false;
            }
            final ConciergeId conciergeId = ConciergeId.fromCode(data[2]);
            // A byte that ConciergeId maps to OUT_OF_RANGE is refused.
            if (conciergeId == ConciergeId.OUT_OF_RANGE) {
                return false;
            }

            return true;
        }

        @Override
        public GetConciergeEciaParamConcierge create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new GetConciergeEciaParamConcierge(data);
        }

        /**
         * @param conciergeId {@link ConciergeId}
         * @param specificData Parameter Specific Data.
         * @return new instance if valid.
         */
        public GetConciergeEciaParamConcierge create(final ConciergeId conciergeId, final byte[] specificData) {
            ByteArrayOutputStream baos = super.createStream();
            baos.write(FunctionType.CONCIERGE.getCode());
            baos.write(conciergeId.getCode());
            // An empty array adds nothing, which gives the minimal 3-byte frame [command,
            // CONCIERGE, id].
            if (0 < specificData.length) {
                try {
                    // The try is needed because write(byte[]) is inherited from OutputStream,
                    // which declares IOException.
                    baos.write(specificData);
                } catch (final IOException e) {
                    throw new IllegalArgumentException("programing error !", e);
                }
            }
            try {
                return create(baos.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
