/*
 * Carries the tuner's station name with a status that says whether a name exists. Encoding writes
 * the command code, the status byte, then the name through StringWriter.writeLengthPrefixedString
 * with 128 as its limit argument. decode reads the status from byte 1, an unsigned length from
 * byte 2 and the name from byte 3 on. The defaults of INDEFINITE and an empty name let a new
 * instance be encoded.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TunerName extends Payload {

    private TunerNameStatus status = TunerNameStatus.INDEFINITE;
    private String name = "";

    public TunerName() {
        super(Command.TUNER_NAME.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);
        bs.write(status.getCode());
        StringWriter.writeLengthPrefixedString(name, bs, 128);
        return bs;
    }

    @Override
    public void decode(byte[] payload) {

        this.status = TunerNameStatus.fromCode(payload[1]);

        // The length is clipped to the bytes present, so a length of 10 in an 8-byte payload gives
        // a 5-byte name.
        int length = Math.min(ByteDump.toUnsignedInt(payload[2]), payload.length - 3);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(payload, 3, length);
        this.name = bs.toString();
    }

    public String getName() {
        return name;
    }

    public TunerNameStatus getStatus() {
        return status;
    }

    public enum TunerNameStatus {
        INDEFINITE((byte) 0x00), //  ：未定義
        NO((byte) 0x01), //  ：No
        EXIST((byte) 0x02);//  ：値あり

        private final byte code;

        private TunerNameStatus(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes such as 0x03 decode as INDEFINITE.
         */
        public static TunerNameStatus fromCode(byte code) {
            for (TunerNameStatus status : TunerNameStatus.values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return INDEFINITE;
        }

        public byte getCode() {
            return code;
        }
    }
}
