/*
 * Reports the tuner's play mode setting. Byte 1 names a data type, and only MONAURAL_STEREO is
 * handled, by the inner TunerPlaymodeInfoMonoSt: its constructor parses the rest of the payload
 * and serialize writes it back. decode chooses the inner class from that byte, and encodeToStream
 * hands encoding to it, so the output holds only what the inner object parsed.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymodeDataType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TunerPlayModeInfo extends Payload {

    private final int modeType = 1;
    private TunerPlaymodeInfoBase info = null;

    public TunerPlayModeInfo() {
        super(Command.TUNER_PLAY_MODE_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try {
          return info.serialize();
        } catch (NullPointerException e) {
          // info is null before any decode or after an unhandled data type, and then this returns
          // null instead of a stream.
          return null;
        }
    }

    @Override
    public void decode(byte[] payload) {

        TunerPlaymodeDataType type = TunerPlaymodeDataType.fromCode(payload[1]);

        switch (type) {
            case MONAURAL_STEREO:
                info = new TunerPlaymodeInfoMonoSt(payload);
                break;
            default:
                info = null;
                break;
        }
    }

    /**
     * These are inner, not static, classes, so their serialize methods can read the outer
     * commandCode.
     */
    public abstract class TunerPlaymodeInfoBase {
        abstract ByteArrayOutputStream serialize();
    }

    public class TunerPlaymodeInfoMonoSt extends TunerPlaymodeInfoBase {
        private final int ownType = 2;
        private final int channelType = 3;
        private final int sizeIndex = 4;
        private TunerPlaymode playMode = TunerPlaymode.DISABLE;
        private List<TunerPlaymode> playModeList = new ArrayList<>();

        public TunerPlaymodeInfoMonoSt(byte[] payload) {
            playMode = TunerPlaymode.fromCode(payload[ownType]);

            // count byte, followed by the list entries
            int size = ByteDump.toUnsignedInt(payload[channelType]);
            // At most two list entries are accepted, and only when all of them fit. A count of 3,
            // or a count of 2 in a 5-byte payload, leaves the list empty, though playMode is still
            // set.
            if (size <= 2 && sizeIndex + size <= payload.length) {
                for (int i = 0; i < size; i++) {
                  playModeList.add(TunerPlaymode.fromCode(payload[sizeIndex + i]));
                }
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(commandCode);
            bytes.write(TunerPlaymodeDataType.MONAURAL_STEREO.getCode());
            bytes.write(playMode.getCode());
            // The list's real size is written, so a skipped list encodes with a count of 0.
            bytes.write(playModeList.size());

            for (TunerPlaymode mode : playModeList) {
                bytes.write(mode.getCode());
            }

            return bytes;
        }
    }
}
