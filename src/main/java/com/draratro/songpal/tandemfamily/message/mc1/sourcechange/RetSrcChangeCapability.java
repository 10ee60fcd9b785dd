/*
 * Represents a source-change capability reply: the command code, a SOURCE_CHANGE function byte, a
 * count, and then exactly that many distinct function-type codes that SrcChangeProcessor accepts
 * as sources. The Factory parses received replies through accepts and builds replies from a list.
 * Both routes pass through create(byte[]), so getFunctionTypes can rely on the length and the
 * count already matching.
 */
package com.draratro.songpal.tandemfamily.message.mc1.sourcechange;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.processor.SrcChangeProcessor;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RetSrcChangeCapability extends PayloadMc1 {
    public List<FunctionType> getFunctionTypes() {
        List<FunctionType> list = new ArrayList<FunctionType>();
        byte[] data = getData();
        // accepts already made sure the data length is count + 3, so indices 3 through count + 2
        // are in range.
        final int count = ByteDump.toUnsignedInt(data[2]);
        for (int i = 0; i < count; i++) {
            final FunctionType ft = FunctionType.fromCode(data[i + 3]);
            // accepts rejected any source that is not acceptable, so for a checked payload this
            // filter keeps every entry, in order.
            if (SrcChangeProcessor.isAcceptableSource(ft)) {
                list.add(ft);
            }
        }
        return list;
    }

    protected RetSrcChangeCapability(final byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }

            // command
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // function type
            if (payload.length <= 1) {
                return false;
            }
            final FunctionType functionType = FunctionType.fromCode(payload[1]);
            if (functionType != FunctionType.SOURCE_CHANGE) {
                return false;
            }

            // source count
            if (payload.length <= 2) {
                return false;
            }
            final int count = ByteDump.toUnsignedInt(payload[2]);
            // A reply must list at least one source, so a count of zero is rejected.
            if (count <= 0) {
                return false;
            }

            // source list
            if (payload.length != count + 3) {
                return false;
            }
            // Tracks the sources seen so far, so a repeated function code rejects the whole
            // payload.
            final Set<FunctionType> set = new HashSet<FunctionType>();
            for (int i = 0; i < count; i++) {
                final FunctionType ft = FunctionType.fromCode(payload[i + 3]);
                if (!(SrcChangeProcessor.isAcceptableSource(ft))) {
                    return false;
                }
                if (set.contains(ft)) {
                    return false;
                }
                set.add(ft);
            }

            return true;
        }

        @Override
        public RetSrcChangeCapability create(final byte[] payload) throws TandemException {
            // check
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSrcChangeCapability(payload);
        }

        public RetSrcChangeCapability create(final List<FunctionType> sources) {
            // param check
            if (sources.isEmpty()) {
                // An empty list would write a count of 0, which accepts rejects, so it is refused
                // here with its own message.
                throw new IllegalArgumentException("programing error ! : sources is empty.");
            }

            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(FunctionType.SOURCE_CHANGE.getCode());
            // The count written is the full list size, but the loop below skips sources that are
            // not acceptable. If any is skipped, the length no longer equals count + 3, so
            // create(byte[]) rejects the bytes. Duplicate entries are rejected there too. For
            // example, [A, B] gives the command, the SOURCE_CHANGE code, 2, A and B: 5 bytes.
            os.write(ByteDump.toByte(sources.size()));
            for (final FunctionType ft : sources) {
                if (!SrcChangeProcessor.isAcceptableSource(ft)) {
                    continue;
                }
                os.write(ft.getCode());
            }

            try {
                return create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SRC_CHANGE_RET_CAPABILITY;
        }
    }

    private static final String tag = "RetSrcChangeCapability";
}
