package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.EnableDisable;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notifies a change of the ECIA BT function's status.
 */
public final class NtfyConciergeEciaStatusEciaBt extends NtfyConciergeEciaStatus {

    /** Log tag. */
    private static final String logTag = NtfyConciergeEciaStatusEciaBt.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    private NtfyConciergeEciaStatusEciaBt(final byte[] data) {
        super(data);
    }

    /**
     * @return {@link EnableDisable}
     */
    public EnableDisable getEnableDisable() {
        // Instances only come from create(byte[]), which admits ENABLE or DISABLE, so this returns
        // one of those for every instance.
        return EnableDisable.fromCode(getData()[2]);
    }

    /**
     * Factory.
     */
    public static class Factory extends NtfyConciergeEciaStatus.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }

            if (FunctionType.fromCode(data[1]) != FunctionType.ECIA_BT) {
                return false;
            }
            // The frame is exactly [command, ECIA_BT, status], with no trailing bytes.
            if (data.length != 3) {
                return false;
            }
            final EnableDisable enableDisable = EnableDisable.fromCode(data[2]);
            // Any status other than ENABLE or DISABLE is refused.
            if (enableDisable != EnableDisable.ENABLE && enableDisable != EnableDisable.DISABLE) {
                return false;
            }
            return true;
        }

        @Override
        public NtfyConciergeEciaStatusEciaBt create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new NtfyConciergeEciaStatusEciaBt(data);
        }

        /**
         * @param enableDisable {@link EnableDisable}
         * @return a new instance according to specified argument.
         */
        public NtfyConciergeEciaStatusEciaBt create(final EnableDisable enableDisable) {
            // Passing anything but ENABLE or DISABLE builds a frame that fails accepts and ends as
            // IllegalArgumentException.
            final ByteArrayOutputStream baos = super.createStream();
            baos.write(FunctionType.ECIA_BT.getCode());
            baos.write(enableDisable.getCode());
            try {
                return create(baos.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
