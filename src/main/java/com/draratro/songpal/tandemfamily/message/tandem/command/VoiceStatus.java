/*
 * Two-byte payload made of the VOICE_STATUS command code followed by one VoiceControlStatus code.
 * encodeToStream writes the current status, decode replaces it from received data, and setStatus
 * chooses what is sent next. Until either of those is called, the status is SOURCE.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class VoiceStatus extends Payload {

    /**
     * Each constant pairs with one wire byte, and the codes are distinct, so fromCode finds at
     * most one match.
     */
    public enum VoiceControlStatus {
        SOURCE((byte) 0x10),
        SOURCE_OR_DESTINATION((byte) 0x20),
        DESTINATION((byte) 0x21),
        SOURCE_OR_MOVIE_KEYWORD((byte) 0x30),
        MOVIE_KEYWORD((byte) 0x31),
        SOURCE_OR_MUSIC_KEYWORD((byte) 0x40),
        MUSIC_KEYWORD((byte) 0x41),
        SOURCE_OR_SENDER((byte) 0x50),
        SENDER((byte) 0x51),
        /**
         * 0xA0 is stored as the negative byte -96. fromCode compares byte against byte, so it
         * still matches, and ByteArrayOutputStream.write emits it as 0xA0.
         */
        REPLY_SENTENCE((byte) 0xA0);

        private final byte code;

        VoiceControlStatus(byte code) {
            this.code = code;
        }

        /**
         * Linear scan over values(). A byte with no constant, such as 0x22, yields SOURCE, which
         * cannot be told apart from a real 0x10.
         */
        public static VoiceControlStatus fromCode(final byte byteCode) {
            for (VoiceControlStatus status : VoiceControlStatus.values()) {
                if (status.code == byteCode) {
                    return status;
                }
            }
            return SOURCE;
        }

        public byte getCode() {
            return code;
        }
    }

    private VoiceControlStatus status = VoiceControlStatus.SOURCE;

    public VoiceStatus() {
        super(Command.VOICE_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        byteStream.write(commandCode);
        // The status byte follows the command byte, mirroring the layout that decode reads.
        byteStream.write(status.getCode());

        return byteStream;
    }

    @Override
    public void decode(final byte[] rawData) {
        // Index 1 skips the command code at index 0. Arrays shorter than two bytes throw
        // ArrayIndexOutOfBoundsException. For example, {code, 0x31} sets MOVIE_KEYWORD.
        status = VoiceControlStatus.fromCode(rawData[1]);
    }

    /**
     * There is no null check here; a null status makes the next encodeToStream throw
     * NullPointerException at status.getCode().
     */
    public void setStatus(final VoiceControlStatus status) {
        this.status = status;
    }
}
