/*
 * Decodes and re-encodes a general-info message whose byte 1 selects one of four record kinds:
 * model name, version number, GUI information or model color. decode keeps a copy of the raw bytes
 * and hands the array to parseInfo, which builds the matching inner record. Each record reads its
 * own fields in its constructor and rebuilds its bytes in buildPacket. The records are inner
 * classes so that buildPacket can write the outer message's commandCode. Callers test the kind
 * with the is methods and then fetch the typed record, which comes back null when the kind
 * differs.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ConnectGeneralInfo extends Payload {
    private byte[] rawBytes;
    private GeneralInfoTypeBase info = null;

    public enum DisplayInfo {
        NOT_SUPPORT((byte) 0),
        SUPPORT((byte) 1),
        OUT_OF_RANGE((byte) 127);
        
        private final byte code;

        DisplayInfo(byte val) {
            this.code = val;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Scans the constants in declaration order, so any byte that is not listed gives
         * OUT_OF_RANGE, and so does 127 itself.
         */
        public static DisplayInfo fromCode(byte val) {
            for (DisplayInfo info : values()) {
                if (info.getCode() == val) {
                    return info;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    public enum GeneralInfoType {
        MODEL_NAME((byte) 0),
        VERSION_NUMBER((byte) 1),
        GUI_INFORMATION((byte) 2),
        MODEL_COLOR((byte) 3),
        OUT_OF_RANGE((byte) -1);
        
        private final byte code;

        GeneralInfoType(byte val) {
            this.code = val;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * The fallback code -1 matches a wire byte of 0xFF. That byte and any unlisted one both
         * give OUT_OF_RANGE, which parseInfo ignores.
         */
        public static GeneralInfoType fromCode(byte val) {
            for (GeneralInfoType type : values()) {
                if (type.getCode() == val) {
                    return type;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    public enum KeyOperation {
        NO_OPERATION((byte) 0),
        GESTURE_MODE((byte) 1),
        BUTTON_MODE((byte) 2),
        OUT_OF_RANGE((byte) 127);
        
        private final byte code;

        KeyOperation(byte val) {
            this.code = val;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Unlisted bytes map to OUT_OF_RANGE, so decoding never fails on an unknown key operation.
         */
        public static KeyOperation fromCode(byte val) {
            for (KeyOperation operation : values()) {
                if (operation.getCode() == val) {
                    return operation;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    /**
     * Wire layout: command, type code 2, key operation at byte 2, display info at byte 3.
     */
    public class GeneralInfoTypeGuiInformation extends GeneralInfoTypeBase {
        private final int dataOffset = 3;
        private DisplayInfo displayInfo;
        private final int lengthOffset = 2;
        private KeyOperation keyOperation;

        @Override
        protected ByteArrayOutputStream buildPacket() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(ConnectGeneralInfo.this.commandCode);
            output.write(GeneralInfoType.GUI_INFORMATION.getCode());
            output.write(this.keyOperation.getCode());
            output.write(this.displayInfo.getCode());
            return output;
        }

        /**
         * Needs at least four bytes; a shorter payload throws ArrayIndexOutOfBoundsException,
         * which passes out through parseInfo.
         */
        public GeneralInfoTypeGuiInformation(byte[] payload) {
            super(payload);
            this.keyOperation = KeyOperation.fromCode(payload[2]);
            this.displayInfo = DisplayInfo.fromCode(payload[3]);
        }
    }

    /**
     * Wire layout: command, type code 3, then one color byte.
     */
    public class GeneralInfoTypeModelColor extends GeneralInfoTypeBase {
        private ModelColor color;
        /**
         * The raw byte is kept beside the mapped ModelColor so that buildPacket writes back
         * exactly the byte received, whatever ModelColor.fromCode made of it.
         */
        private byte colorCode;
        private final int lengthOffset = 2;

        @Override
        ByteArrayOutputStream buildPacket() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(ConnectGeneralInfo.this.commandCode);
            output.write(GeneralInfoType.MODEL_COLOR.getCode());
            output.write(this.colorCode);
            return output;
        }

        public ModelColor getColor() {
            return this.color;
        }

        public GeneralInfoTypeModelColor(byte[] payload) {
            super(payload);
            this.colorCode = payload[2];
            this.color = ModelColor.fromCode(payload[2]);
        }
    }

    public class GeneralInfoTypeVersionNumber extends GeneralInfoTypeBase {
        private final int dataOffset = 3;
        private final int lengthOffset = 2;
        private String text;

        @Override
        protected ByteArrayOutputStream buildPacket() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(ConnectGeneralInfo.this.commandCode);
            output.write(GeneralInfoType.VERSION_NUMBER.getCode());
            try {
                // The record is rebuilt as the command, type code 1, then the text passed to
                // StringWriter.writeLengthPrefixedString.
                StringWriter.writeLengthPrefixedString(this.text, output, 242);
            } catch (NullPointerException e) {
            }
            return output;
        }

        public String getText() {
            return this.text;
        }

        /**
         * Byte 2 holds the text length and the text starts at byte 3. The length is clamped to the
         * bytes actually present: a six-byte payload that declares 10 copies min(10, 6 - 3) = 3
         * bytes. toString() decodes with the platform default charset, and a payload under three
         * bytes throws when byte 2 is read.
         */
        public GeneralInfoTypeVersionNumber(byte[] payload) {
            super(payload);
            ByteArrayOutputStream bstr = new ByteArrayOutputStream();
            bstr.write(payload, 3, Math.min(ByteDump.toUnsignedInt(payload[2]), payload.length - 3));
            this.text = bstr.toString();
        }
    }

    public class GeneralInfoTypeModelName extends GeneralInfoTypeBase {
        private final int lengthOffset = 2;
        private final int dataOffset = 3;
        private String text;

        @Override
        protected ByteArrayOutputStream buildPacket() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(ConnectGeneralInfo.this.commandCode);
            output.write(GeneralInfoType.MODEL_NAME.getCode());
            try {
                StringWriter.writeLengthPrefixedString(this.text, output, 242);
            } catch (NullPointerException e) {
            }
            return output;
        }

        public String getText() {
            return this.text;
        }

        /**
         * Parsed the same way as the version number: length at byte 2, text from byte 3, clamped
         * to the end of the array.
         */
        public GeneralInfoTypeModelName(byte[] payload) {
            super(payload);
            ByteArrayOutputStream bstr = new ByteArrayOutputStream();
            bstr.write(payload, 3, Math.min(ByteDump.toUnsignedInt(payload[2]), payload.length - 3));
            this.text = bstr.toString();
        }
    }

    public ConnectGeneralInfo() {
        // info stays null until decode meets a known record type.
        super(Command.CONNECT_GENERAL_INFO.getCode());
    }

    public boolean isModelName() {
        return this.info instanceof GeneralInfoTypeModelName;
    }

    public boolean isVersionNumber() {
        return this.info instanceof GeneralInfoTypeVersionNumber;
    }

    public boolean isGuiInformation() {
        return this.info instanceof GeneralInfoTypeGuiInformation;
    }

    public boolean isModelColor() {
        return this.info instanceof GeneralInfoTypeModelColor;
    }

    /**
     * Returns null unless the last decoded record was a model name; getVersionNumberInfo and
     * getModelColorInfo follow the same rule for their kinds.
     */
    public GeneralInfoTypeModelName getModelNameInfo() {
        if (isModelName()) {
            return (GeneralInfoTypeModelName) this.info;
        }
        return null;
    }

    public GeneralInfoTypeVersionNumber getVersionNumberInfo() {
        if (isVersionNumber()) {
            return (GeneralInfoTypeVersionNumber) this.info;
        }
        return null;
    }

    public GeneralInfoTypeModelColor getModelColorInfo() {
        if (isModelColor()) {
            return (GeneralInfoTypeModelColor) this.info;
        }
        return null;
    }

    /**
     * Returns the copy taken in decode, so later changes to the caller's message array do not show
     * here; it is null before any decode.
     */
    public byte[] getRawBytes() {
        return this.rawBytes;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // With no record set, this.info.buildPacket throws NullPointerException, which is caught
        // so the method returns null instead of a stream.
        try {
            return this.info.buildPacket();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void decode(byte[] msg) {
        // The copy is stored before parsing, so rawBytes holds the message even when parseInfo
        // throws on a short array.
        this.rawBytes = Arrays.copyOf(msg, msg.length);
        parseInfo(msg);
    }

    public void parseInfo(byte[] payload) {
        // Byte 0 is the command code and byte 1 is the record type; an array shorter than two
        // bytes throws here.
        GeneralInfoType info = GeneralInfoType.fromCode(payload[1]);
        switch (info) {
            case MODEL_NAME:
                this.info = new GeneralInfoTypeModelName(payload);
                return;
            case VERSION_NUMBER:
                this.info = new GeneralInfoTypeVersionNumber(payload);
                return;
            case MODEL_COLOR:
                this.info = new GeneralInfoTypeModelColor(payload);
                return;
            case GUI_INFORMATION:
                this.info = new GeneralInfoTypeGuiInformation(payload);
                return;
            // Unknown types leave info as it was, so a previous record, or null, stays in place.
            default:
                return;
        }
    }

    public abstract class GeneralInfoTypeBase {
        /**
         * The payload argument is not used here; each subclass reads its own fields after this
         * constructor returns.
         */
        public GeneralInfoTypeBase(byte[] payload) {
        }

        abstract ByteArrayOutputStream buildPacket();
    }
}
