/*
 * Models play mode info whose layout depends on a data type byte at index 1. parse picks a
 * TunerPlaymodeInfoBase subclass for that type, and serializeBody delegates to it. Only
 * MONAURAL_STEREO has a subclass, so for any other type info is null and serializeBody returns
 * null. The inner classes are non-static so they can write the outer commandCode.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymodeDataType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TunerPlayModeInfo extends Payload {

    private final int dataTypeIndex = 1;
    private TunerPlaymodeInfoBase info = null;

    public TunerPlayModeInfo() {
        super(Command.TUNER_PLAY_MODE_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        try {
            // info is null before any parse and after parsing an unsupported type. Catching the
            // NullPointerException turns that case into a null return.
            return info.serializeBody();
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void parse(byte[] bytes) {
        TunerPlaymodeDataType dataType = TunerPlaymodeDataType.fromCode(bytes[dataTypeIndex]);
        switch(dataType) {
            case MONAURAL_STEREO:
                info = new TunerPlaymodeInfoMonoSt(bytes);
                break;
            default:
                // Drops any info from an earlier parse, so a stale mode is not serialized.
                info = null;
                break;
        }

    }

    public abstract class TunerPlaymodeInfoBase {
        abstract ByteArrayOutputStream serializeBody();
    }

    public class TunerPlaymodeInfoMonoSt extends TunerPlaymodeInfoBase {
        private final int modeIndex = 2;
        private final int countIndex = 3;
        private final int listStartIndex = 4;

        private TunerPlaymode playmode = TunerPlaymode.DISABLE;
        private List<TunerPlaymode> playmodes = new ArrayList<>();

        /**
         * Reads the current mode at index 2, a count at index 3, and the listed modes from index
         * 4.
         */
        public TunerPlaymodeInfoMonoSt(byte[] bytes) {
            playmode = TunerPlaymode.fromCode(bytes[modeIndex]);
            int count = ByteDump.toUnsignedInt(bytes[countIndex]);
            // A count above 2 leaves the list empty. The loop also stops at the array end: a count
            // of 2 with a 5-byte array adds only bytes[4].
            if (count <= 2) {
                for (int i = 0; i < count && i + listStartIndex < bytes.length; ++i) {
                    playmodes.add(TunerPlaymode.fromCode(bytes[i + listStartIndex]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream serializeBody() {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(commandCode);
            body.write(TunerPlaymodeDataType.MONAURAL_STEREO.getCode());
            body.write(playmode.getCode());

            // Writes the list size, so a rejected count of 3 is serialized as 0.
            body.write(playmodes.size());
            for (TunerPlaymode pm : playmodes) {
                body.write(pm.getCode());
            }
            return body;
        }

    }

}
