/*
 * Encodes and decodes the APP_MESSAGE_REQ payload, whose byte 1 is a display status that selects
 * one of five body layouts. decode maps that byte through AppMessageDisplayStatus and builds the
 * matching inner request class from the whole array, and encodeToStream hands off to that object's
 * buildStream. The inner classes are non-static, so they can write the enclosing payload's
 * commandCode. Each writes its own fixed status byte, so the encoded status always matches the
 * stored subclass. request is assigned only in decode, so encoding needs a decode first, and the
 * is* methods report which layout was decoded.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageType;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageTypeWithOneParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageTypeWithTwoParam;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Request message display.
 */
public class AppMessageReq extends Payload {
    private final int version = 1;

    /**
     * Stays null until decode runs, and is set back to null when the status byte is not
     * recognised.
     */
    private AppMessageReqBase request = null;

    public AppMessageReq() {
        super(Command.APP_MESSAGE_REQ.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Delegates entirely to the decoded request. This payload adds no bytes of its own.
        try {
            return request.buildStream();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void decode(byte[] value) {
        // Byte 1 picks the layout. A value such as 7 maps to OUT_OF_RANGE, which falls to the
        // default branch, leaves request null and makes every is* method return false.
        AppMessageDisplayStatus status = AppMessageDisplayStatus.fromByte(value[1]);
        switch (status) {
            case SHOW_FIXED_MESSAGE:
                request = new AppMessageReqShowFixedMessage(value);
                break;
            case SHOW_MESSAGE:
                request = new AppMessageReqShowMessage(value);
                break;
            case DELETE_MESSAGE:
                request = new AppMessageReqDeleteMessage(value);
                break;
            case SHOW_MESSAGE_WITH_ONE_PARAM:
                request = new AppMessageReqShowMessageWithOneParam(value);
                break;
            case SHOW_MESSAGE_WITH_TWO_PARAM:
                request = new AppMessageReqShowMessageWithTwoParam(value);
                break;
            default:
                request = null;
        }

    }

    public AppMessageReqBase getRequest() {
        return request;
    }

    /**
     * This is an instanceof test, so it and the four checks below it return false while request is
     * null.
     */
    public boolean isDelete() {
        return request instanceof AppMessageReqDeleteMessage;
    }

    public boolean isShowFixed() {
        return request instanceof AppMessageReqShowFixedMessage;
    }

    public boolean isShowMessage() {
        return request instanceof AppMessageReqShowMessage;
    }

    public boolean isShowOneParam() {
        return request instanceof AppMessageReqShowMessageWithOneParam;
    }

    public boolean isShowTwoParam() {
        return request instanceof AppMessageReqShowMessageWithTwoParam;
    }

    /**
     * Common type for the five layouts. buildStream returns the whole payload, command byte
     * included.
     */
    public abstract class AppMessageReqBase {
        abstract ByteArrayOutputStream buildStream();
    }

    /**
     * Values 0 to 4 select the five layouts handled in decode. OUT_OF_RANGE has no layout of its
     * own.
     */
    public enum AppMessageDisplayStatus {
        DELETE_MESSAGE((byte) 0),
        SHOW_MESSAGE((byte) 1),
        SHOW_FIXED_MESSAGE((byte) 2),
        SHOW_MESSAGE_WITH_ONE_PARAM((byte) 3),
        SHOW_MESSAGE_WITH_TWO_PARAM((byte) 4),

        // Fallback for unmatched values.
        OUT_OF_RANGE((byte) 0xff);

        private final byte value;

        private AppMessageDisplayStatus(byte value) {
            this.value = value;
        }

        public static AppMessageDisplayStatus fromByte(byte val) {
            for (AppMessageDisplayStatus aval : values()) {
                if (aval.value == val) {
                    return aval;
                }
            }

            return OUT_OF_RANGE;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * DELETE_MESSAGE.
     */
    public class AppMessageReqDeleteMessage extends AppMessageReqBase {
        /**
         * Layout: status at 1, message code in bytes 2 and 3, text length at 4, and the text from
         * 5 on.
         */
        private final int firstIndex = 2;
        private final int secondIndex = 3;
        private final int lengthIndex = 4;
        private final int textIndex = 5;
        private int messageCode = 0;
        private String text = "";

        /**
         * The length byte is read unsigned, so up to 255 text bytes are accepted here, although
         * buildStream never writes more than 128. A length that runs past the end of the array
         * makes the stream write throw IndexOutOfBoundsException.
         */
        public AppMessageReqDeleteMessage(byte[] value) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            messageCode = ByteDump.toUnsignedInt16(value[firstIndex], value[secondIndex]);
            stream.write(value, textIndex, ByteDump.toUnsignedInt(value[lengthIndex]));
            // Bytes become text with the platform default charset, matching the getBytes call in
            // buildStream.
            text = stream.toString();
        }

        @Override
        ByteArrayOutputStream buildStream() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandCode);
            baos.write(AppMessageDisplayStatus.DELETE_MESSAGE.getValue());
            // The message code goes out high byte first: 0x1234 is written as 0x12 then 0x34, and
            // any bits above 16 are dropped.
            baos.write((byte) ((messageCode & 0xff00) >> 8));
            baos.write((byte) (messageCode & 0xff));

            byte[] bytes = text.getBytes();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (byte b : bytes) {
                stream.write(b);
            }

            int streamSize = stream.size();
            // Text longer than 128 bytes is cut: 200 bytes go out as length 128 followed by the
            // first 128 bytes.
            if (streamSize > 128) {
                baos.write(ByteDump.toByte(128));
                baos.write(stream.toByteArray(), 0, 128);
            } else {
                baos.write(ByteDump.toByte(streamSize));
                baos.write(stream.toByteArray(), 0, streamSize);
            }
            return baos;
        }
    }

    /**
     * SHOW_MESSAGE.
     */
    public class AppMessageReqShowMessage extends AppMessageReqBase {
        /**
         * Uses the same byte layout as the delete request and differs only in the status byte that
         * buildStream writes.
         */
        private final int firstIndex = 2;
        private final int secondIndex = 3;
        private final int lengthIndex = 4;
        private final int textIndex = 5;
        private int messageCode = 0;
        private String text = "";

        /**
         * Parses the array the same way as the delete request and keeps the text for getText.
         */
        public AppMessageReqShowMessage(byte[] value) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            messageCode = ByteDump.toUnsignedInt16(value[firstIndex], value[secondIndex]);
            stream.write(value, textIndex, ByteDump.toUnsignedInt(value[lengthIndex]));
            text = stream.toString();
        }

        @Override
        ByteArrayOutputStream buildStream() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandCode);
            baos.write(AppMessageDisplayStatus.SHOW_MESSAGE.getValue());
            baos.write((byte) ((messageCode & 0xff00) >> 8));
            baos.write((byte) (messageCode & 0xff));

            byte[] bytes = text.getBytes();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (byte b : bytes) {
                stream.write(b);
            }

            int streamSize = stream.size();
            // Capped at 128 bytes in the same way as the delete request.
            if (streamSize > 128) {
                baos.write(ByteDump.toByte(128));
                baos.write(stream.toByteArray(), 0, 128);
            } else {
                baos.write(ByteDump.toByte(streamSize));
                baos.write(stream.toByteArray(), 0, streamSize);
            }
            return baos;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * SHOW_FIXED_MESSAGE.
     */
    public class AppMessageReqShowFixedMessage extends AppMessageReqBase {
        /**
         * Layout: status at 1, message code in bytes 2 and 3, and one message-type byte at 4.
         * There is no text, so the whole payload is five bytes.
         */
        private final int firstIndex = 2;
        private final int secondIndex = 3;
        private final int typeIndex = 4;
        private int messageCode = 0;
        private AppMessageType messageType = AppMessageType.NO_USE;

        public AppMessageReqShowFixedMessage(byte[] value) {
            messageCode = ByteDump.toUnsignedInt16(value[firstIndex], value[secondIndex]);
            // The type byte goes through AppMessageType.fromCode, and buildStream writes back
            // whatever code that type reports.
            messageType = AppMessageType.fromCode(value[typeIndex]);
        }

        @Override
        ByteArrayOutputStream buildStream() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandCode);
            baos.write(AppMessageDisplayStatus.SHOW_FIXED_MESSAGE.getValue());
            baos.write((byte) ((messageCode & 0xff00) >> 8));
            baos.write((byte) (messageCode & 0xff));
            baos.write(messageType.getCode());
            return baos;
        }

        public AppMessageType getMessageType() {
            return messageType;
        }
    }

    /**
     * SHOW_MESSAGE_WITH_ONE_PARAM.
     */
    public class AppMessageReqShowMessageWithOneParam extends AppMessageReqBase {
        /**
         * Layout: status at 1, code in bytes 2 and 3, parameter type at 4, text length at 5 and
         * the text from 6 on. Everything after the code sits one byte further on than in the plain
         * message because of the type byte.
         */
        private final int firstIndex = 2;
        private final int secondIndex = 3;
        private final int typeIndex = 4;
        private final int lengthIndex = 5;
        private final int textIndex = 6;
        private int messageCode = 0;
        private AppMessageTypeWithOneParam paramType = AppMessageTypeWithOneParam.NO_USE;
        private String text = "";

        public AppMessageReqShowMessageWithOneParam(byte[] value) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            messageCode = ByteDump.toUnsignedInt16(value[firstIndex], value[secondIndex]);
            paramType = AppMessageTypeWithOneParam.fromCode(value[typeIndex]);
            stream.write(value, textIndex, ByteDump.toUnsignedInt(value[lengthIndex]));
            text = stream.toString();
        }

        @Override
        ByteArrayOutputStream buildStream() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandCode);
            baos.write(AppMessageDisplayStatus.SHOW_MESSAGE_WITH_ONE_PARAM.getValue());
            baos.write((byte) ((messageCode & 0xff00) >> 8));
            baos.write((byte) (messageCode & 0xff));
            // The parameter-type byte sits between the code and the length-prefixed text, matching
            // typeIndex and lengthIndex on decode.
            baos.write(paramType.getCode());

            byte[] bytes = text.getBytes();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (byte b : bytes) {
                stream.write(b);
            }

            int streamSize = stream.size();
            if (streamSize > 128) {
                baos.write(ByteDump.toByte(128));
                baos.write(stream.toByteArray(), 0, 128);
            } else {
                baos.write(ByteDump.toByte(streamSize));
                baos.write(stream.toByteArray(), 0, streamSize);
            }

            return baos;
        }

        public AppMessageTypeWithOneParam getParamType() {
            return paramType;
        }

        public String getText() {
            return text;
        }

        public void setParamType(AppMessageTypeWithOneParam paramType) {
            this.paramType = paramType;
        }

        /**
         * text must be non-null when encodeToStream runs, because buildStream calls getBytes on
         * it.
         */
        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * SHOW_MESSAGE_WITH_TWO_PARAM.
     */
    public class AppMessageReqShowMessageWithTwoParam extends AppMessageReqBase {
        /**
         * Layout: status at 1, code in bytes 2 and 3, parameter type at 4, then two
         * length-prefixed texts back to back. The second text's position depends on the first
         * text's length, so it has no fixed index field.
         */
        private final int firstIndex = 2;
        private final int secondIndex = 3;
        private final int typeIndex = 4;
        private int messageCode = 0;
        private AppMessageTypeWithTwoParam paramType = AppMessageTypeWithTwoParam.NO_USE;
        private String text1 = "";
        private String text2 = "";

        public AppMessageReqShowMessageWithTwoParam(byte[] value) {

            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            messageCode = ByteDump.toUnsignedInt16(value[firstIndex], value[secondIndex]);
            paramType = AppMessageTypeWithTwoParam.fromCode(value[typeIndex]);
            // Example: with text1 "ab", its length sits at 5 and its bytes at 6 and 7, so
            // lengthIndex2 is 6 + 2 = 8 and text2 starts at 9.
            int text1Length = ByteDump.toUnsignedInt(value[typeIndex + 1]);
            int textIndex1 = typeIndex + 2;
            stream1.write(value, textIndex1, text1Length);
            text1 = stream1.toString();
            // the second text's length follows right after the first text
            int lengthIndex2 = textIndex1 + text1Length;
            int textIndex2 = lengthIndex2 + 1;
            // A second length byte or a text that runs past the end of the array throws
            // IndexOutOfBoundsException.
            stream2.write(value, textIndex2, ByteDump.toUnsignedInt(value[lengthIndex2]));
            text2 = stream2.toString();
        }

        @Override
        ByteArrayOutputStream buildStream() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandCode);
            baos.write(AppMessageDisplayStatus.SHOW_MESSAGE_WITH_TWO_PARAM.getValue());
            baos.write((byte) ((messageCode & 0xff00) >> 8));
            baos.write((byte) (messageCode & 0xff));
            baos.write(paramType.getCode());

            // Each text is capped at 128 bytes on its own, and each writes its own length byte, so
            // decode finds text2 right after the bytes actually written for text1.
            byte[] bytes = text1.getBytes();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (byte b : bytes) {
                stream.write(b);
            }

            int streamSize = stream.size();
            if (streamSize > 128) {
                baos.write(ByteDump.toByte(128));
                baos.write(stream.toByteArray(), 0, 128);
            } else {
                baos.write(ByteDump.toByte(streamSize));
                baos.write(stream.toByteArray(), 0, streamSize);
            }

            bytes = text2.getBytes();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            for (byte b : bytes) {
                stream2.write(b);
            }

            int streamSize2 = stream2.size();
            if (streamSize2 > 128) {
                baos.write(ByteDump.toByte(128));
                baos.write(stream2.toByteArray(), 0, 128);
            } else {
                baos.write(ByteDump.toByte(streamSize2));
                baos.write(stream2.toByteArray(), 0, streamSize2);
            }

            return baos;
        }

        public AppMessageTypeWithTwoParam getParamType() {
            return paramType;
        }

        public String getText1() {
            return text1;
        }

        public String getText2() {
            return text2;
        }

        public void setParamType(AppMessageTypeWithTwoParam paramType) {
            this.paramType = paramType;
        }

        /**
         * text1 and text2 must both be non-null when encoding, as buildStream calls getBytes on
         * each.
         */
        public void setText1(String text1) {
            this.text1 = text1;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }
    }
}
