/*
 * Fallback payload that keeps the raw bytes of command codes that have no payload type of their
 * own; its Factory accepts any non-empty array and can build a minimal payload from a single
 * command byte.
 */
package com.draratro.songpal.tandemfamily.message.mc1;

import com.draratro.songpal.tandemfamily.TandemException;

import java.io.ByteArrayOutputStream;

public class UnknownCommandMc1 extends PayloadMc1 {
    private UnknownCommandMc1(byte[] data) {
        super(data);
    }


    public static class Factory extends PayloadMc1.Factory {
        private static final CommandMc1 unknownCommand = CommandMc1.UNKNOWN;

        @Override
        public boolean accepts(byte[] data) {
            return super.accepts(data);
        }

        @Override
        public UnknownCommandMc1 create(byte[] data) throws TandemException {
            // Unlike the base create, this builds the object directly instead of dispatching
            // through CommandMc1, so decoding an unlisted code ends here.
            if (accepts(data)) {
                return new UnknownCommandMc1(data);
            } else {
                throw new TandemException("invalid payload !", data);
            }
        }

        public UnknownCommandMc1 createUnknown() {
            ByteArrayOutputStream payload = super.createCommandStream(unknownCommand); // command code write
            try {
                // The stream holds exactly one command byte, so accepts passes; the catch turns
                // the checked exception into an unchecked one.
                return create(payload.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e); // not reached
            }
        }
    }
}
