/*
 * Models a set play mode request whose body depends on a data type byte at index 1. When that type
 * is MONAURAL_STEREO, parse builds a TunerPlaymodeMonoSt that holds the mode from index 2; for any
 * other type it leaves the earlier play mode in place. serializeBody delegates to the held object
 * and returns null when none has been parsed.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymodeDataType;

import java.io.ByteArrayOutputStream;

public class TunerSetPlayMode extends Payload {

    private TunerPlaymodeBase playmode;

    protected TunerSetPlayMode() {
        // This makes commandCode 0, and that is the first byte TunerPlaymodeMonoSt writes.
        super((byte) 0);
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        try {
            return playmode.serializeBody();
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void parse(byte[] bytes) {
        TunerPlaymodeDataType type = TunerPlaymodeDataType.fromCode(bytes[1]);
        if (TunerPlaymodeDataType.MONAURAL_STEREO.equals(type)) {
            playmode = new TunerPlaymodeMonoSt();
            ((TunerPlaymodeMonoSt) playmode).setPlaymode(TunerPlaymode.fromCode(bytes[2]));
        }

    }

    private abstract class TunerPlaymodeBase {
        abstract ByteArrayOutputStream serializeBody();
    }

    public class TunerPlaymodeMonoSt extends TunerPlaymodeBase {
        private TunerPlaymode playmode = TunerPlaymode.DISABLE;

        @Override
        protected ByteArrayOutputStream serializeBody() {
            // The body is three bytes: the command code, the MONAURAL_STEREO code and the mode
            // code.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(commandCode);
            body.write(TunerPlaymodeDataType.MONAURAL_STEREO.getCode());
            body.write(playmode.getCode());

            return body;
        }

        public void setPlaymode(TunerPlaymode playmode) {
            this.playmode = playmode;
        }
    }
}
