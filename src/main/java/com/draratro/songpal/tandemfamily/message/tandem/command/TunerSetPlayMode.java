/*
 * Sets the tuner's play mode. decode reads the data type from byte 1 and, for MONAURAL_STEREO
 * only, stores the mode from byte 2 in an inner TunerPlaymodeMonoSt. That object's serialize
 * writes the command code, the data type and the mode as three bytes. encodeToStream hands off to
 * it and returns null while none exists.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymodeDataType;

import java.io.ByteArrayOutputStream;

public class TunerSetPlayMode extends Payload {

    private TunerPlaymodeBase playMode;

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try {
            return playMode.serialize();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void decode(byte[] payload) {
        TunerPlaymodeDataType type = TunerPlaymodeDataType.fromCode(payload[1]);

        if (TunerPlaymodeDataType.MONAURAL_STEREO.equals(type)) {
            playMode = new TunerPlaymodeMonoSt();
            ((TunerPlaymodeMonoSt)playMode).setMode(TunerPlaymode.fromCode(payload[2]));
        }
    }

    protected TunerSetPlayMode() {
        // Passes 0 as the command code instead of a Command constant; the constructor is
        // protected, so only subclasses or classes in this package can create instances.
        super((byte) 0);
    }

    private abstract class TunerPlaymodeBase {
        abstract ByteArrayOutputStream serialize();
    }

    public class TunerPlaymodeMonoSt extends TunerPlaymodeBase {
        private TunerPlaymode mode = TunerPlaymode.DISABLE;

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(commandCode);
            bytes.write(TunerPlaymodeDataType.MONAURAL_STEREO.getCode());
            bytes.write(mode.getCode());

            return bytes;
        }

        public void setMode(TunerPlaymode mode) {
            this.mode = mode;
        }
    }
}
