/*
 * Carries one speech-control operation as a two-byte message: the command code followed by the
 * operation code. A new instance holds OUT_OF_RANGE, so encoding it before decode sends 0xFF.
 * decode reads byte 1 and maps any unlisted code to OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class SpeechCtrl extends Payload {

    public enum SpeechCtrlOperation {
        ENTER((byte) 0x01),
        NEXT((byte) 0x02),
        PREV((byte) 0x03),
        OUT_OF_RANGE((byte) 0xFF),
        ;
        private final byte code;

        SpeechCtrlOperation(byte code) {
            this.code = code;
        }

        /**
         * Linear search; e.g. 0x04 is not listed and yields OUT_OF_RANGE.
         */
        public static SpeechCtrlOperation fromCode(byte code) {
            for (SpeechCtrlOperation operation : SpeechCtrlOperation.values()) {
                if (operation.code == code) {
                    return operation;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    private final int fixedCode = 0x01;
    private SpeechCtrlOperation operation;

    public SpeechCtrl() {
        super(Command.SPEECH_CTRL.getCode());
        this.operation = SpeechCtrlOperation.OUT_OF_RANGE;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);

        bs.write(operation.getCode());

        return bs;
    }

    @Override
    public void decode(byte[] parameters) {
        // Byte 0 is the command code, so the operation is at index 1.
        this.operation = SpeechCtrlOperation.fromCode(parameters[1]);
    }

    public SpeechCtrlOperation getOperation() {
        return operation;
    }
}
