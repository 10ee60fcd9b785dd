/*
 * Holds one extended tuner text, such as a station, album or DAB label, together with its kind and
 * whether a value exists. The constructor sets an empty name, STATION and INDEFINITE, so a new
 * instance can be encoded at once. Encoding writes the command code, the type byte, the status
 * byte, then the name through StringWriter.writeLengthPrefixedString with 128 as its limit
 * argument. decode reads the same layout back. Unknown type or status codes fall back to STATION
 * or INDEFINITE instead of failing.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

public class TunerExtensionName extends Payload {

    private String name;
    private TunerExtensionNameType type;
    private TunerExtensionNameStatus status;

    public TunerExtensionName() {
        super(Command.TUNER_EXTENSION_NAME.getCode());

        setName("");
        setType(TunerExtensionNameType.STATION);
        setStatus(TunerExtensionNameStatus.INDEFINITE);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);
        bs.write(type.getCode());
        bs.write(status.getCode());
        StringWriter.writeLengthPrefixedString(name, bs, 128);
        return bs;
    }

    @Override
    public void decode(byte[] payload) {

        this.type = TunerExtensionNameType.fromCode(payload[1]);
        this.status = TunerExtensionNameStatus.fromCode(payload[2]);

        // The length byte is read unsigned and clipped to the bytes present after the four-byte
        // header, so a declared length of 200 in a 50-byte payload reads only 46 bytes.
        int length = Math.min(payload[3] & 0xFF, payload.length - 4);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(payload, 4, length);
        // toString decodes the bytes with the platform default charset.
        this.name = bs.toString();
    }

    public String getName() {
        return name;
    }

    public TunerExtensionNameStatus getStatus() {
        return status;
    }

    public TunerExtensionNameType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(TunerExtensionNameStatus status) {
        this.status = status;
    }

    public void setType(TunerExtensionNameType type) {
        this.type = type;
    }

    public enum TunerExtensionNameStatus {
        INDEFINITE((byte) 0x00), //  ：未定義
        NO((byte) 0x01), //  ：No
        EXIST((byte) 0x02); //  ：値あり

        private final byte code;

        private TunerExtensionNameStatus(byte code) {
            this.code = code;
        }

        /**
         * Searches the three constants in order; any other byte, such as 0x05, yields INDEFINITE.
         */
        public static TunerExtensionNameStatus fromCode(byte code) {
            for (TunerExtensionNameStatus status : TunerExtensionNameStatus.values()) {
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

    public enum TunerExtensionNameType {
        STATION((byte) 0x00), //  ：ステーション名
        ALBUM((byte) 0x01), //  ：アルバム名
        ARTIST((byte) 0x02), //  ：アーティスト名
        SONG((byte) 0x03), //  ：曲名
        ENSEMBLE_LABEL((byte) 0x10), //  ：アンサンブルラベル
        COMPONENT_LABEL((byte) 0x11), //  ：コンポーネントラベル
        SERVICE_LABEL((byte) 0x12), //  ：サービスラベル
        DYNAMIC_LABEL((byte) 0x13); //  ：ダイナミックラベル

        private final byte code;

        private TunerExtensionNameType(byte code) {
            this.code = code;
        }

        /**
         * No constant uses codes 0x04 to 0x0F, so such a byte decodes as STATION, the same as any
         * unknown byte.
         */
        public static TunerExtensionNameType fromCode(byte code) {
            for (TunerExtensionNameType type : TunerExtensionNameType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return STATION;
        }

        public byte getCode() {
            return code;
        }
    }
}
