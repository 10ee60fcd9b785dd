/*
 * Carries the reply to an update command, where bytes 0 to 2 hold the command code, the request
 * type and the result. For START_TRANSFER and EXECUTE_FW_UPDATE, a detail object adds
 * type-specific fields after those bytes. decodePayload picks the detail subclass from the request
 * type and hands it the same array, while encodePayload appends whichever detail is present. Both
 * detail classes extend an abstract base whose private constructor limits subclasses to the ones
 * nested here.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateRequestType;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * UpdtRetCommand Command
 */
public class UpdtRetCommand extends PayloadCommon {

    private UpdateRequestType requestType = UpdateRequestType.NO_USE;

    private Result result = Result.OK;

    /**
     * Stays null until decodePayload sees a request type that has a detail. While it is null,
     * encodePayload writes nothing after the result byte.
     */
    private UpdtRetCommandDetail detail;

    public UpdtRetCommand() {
        super(CommandCommon.UPDT_RET_COMMAND.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        os.write(requestType.getCode());
        os.write(result.code);

        if (detail != null) {
            detail.writeDetail(os);
        }
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        requestType = UpdateRequestType.fromCode(response[1]);

        result = Result.fromCode(response[2]);

        // Any other request type returns before parsing and leaves detail as it was, which is null
        // for a fresh instance.
        switch (requestType) {
            case START_TRANSFER:
                detail = new UpdtRetCommandDetailStartTransfer();
                break;
            case EXECUTE_FW_UPDATE:
                detail = new UpdtRetCommandDetailExecuteFwUpdate();
                break;
            default:
                return;
        }

        // The detail receives the whole response, so its offsets count from the command code at
        // position 0.
        detail.parseDetail(response);
    }

    public UpdtRetCommandDetail getDetail() {
        return detail;
    }

    public UpdateRequestType getRequestType() {
        return requestType;
    }

    public Result getResult() {
        return result;
    }

    public enum Result {
        OK((byte) 0x00),
        ERROR_OTHER_THAN_SPECIFIC_ERROR((byte) 0x01),
        ERROR_ILLEGAL_STATE((byte) 0x02),
        ERROR_ILLEGAL_ARGUMENTS((byte) 0x03),
        ERROR_NO_NEED_OF_DATA_TRANSFER((byte) 0x04),
        ERROR_FIRMWARE_TRANSFER_INCOMPLETED((byte) 0x05),
        ERROR_NEED_POWER_CABLE_CONNECTED_AND_ENOUGH_BATTERY((byte) 0x06),
        ERROR_TEMPERATURE_IS_TOO_HIGH((byte) 0x07);

        private final byte code;

        Result(final byte code) {
            this.code = code;
        }

        /**
         * Unknown codes map to ERROR_OTHER_THAN_SPECIFIC_ERROR, so a byte of 0x09 reads as a
         * generic error and never as OK.
         */
        public static Result fromCode(final byte code) {
            for (Result value : Result.values()) {
                if (value.code == code) {
                    return value;
                }
            }

            return ERROR_OTHER_THAN_SPECIFIC_ERROR;
        }
    }

    public static class UpdtRetCommandDetailStartTransfer extends UpdtRetCommandDetail {

        /**
         * Position 10 is the last byte read, so the array must hold at least 11 bytes.
         */
        private static int minPayloadLength = 10;

        private int firstValue;

        private int secondValue;

        public UpdtRetCommandDetailStartTransfer() {
            // Do nothing
        }

        @Override
        public void parseDetail(byte[] response) {
            // check payload length
            if (response.length <= minPayloadLength) {
                // Returning here leaves both values at zero. For example, a 10-byte array ends at
                // position 9 and is skipped.
                return;
            }

            // Set Position3-6: first value
            this.firstValue = ByteDump.readInt(response, 3);

            // Set Position7-10: second value
            this.secondValue = ByteDump.readInt(response, 7);
        }

        @Override
        public void writeDetail(ByteArrayOutputStream os) {
            // Writes the two values in the same order parseDetail reads them, after the three
            // header bytes.
            ByteUtil.writeInt(os, firstValue);

            ByteUtil.writeInt(os, secondValue);
        }

        public int getFirstValue() {
            return firstValue;
        }

        public int getSecondValue() {
            return secondValue;
        }
    }

    public static class UpdtRetCommandDetailExecuteFwUpdate extends UpdtRetCommandDetail {

        /**
         * Position 4 is the last byte read, so five bytes are needed.
         */
        private static int minPayloadLength = 4;

        private int value;

        UpdtRetCommandDetailExecuteFwUpdate() {
            // Do nothing
        }

        @Override
        public void parseDetail(byte[] response) {
            // check payload length
            if (response.length <= minPayloadLength) {
                // A response of four bytes or fewer is skipped, and value stays zero.
                return;
            }

            // Set Position3-4: value
            this.value = ByteDump.toUnsignedInt16(response[3], response[4]);
        }

        @Override
        public void writeDetail(ByteArrayOutputStream os) {
            ByteUtil.writeUnsignedShort(os, value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Declares package-access parse and write hooks. Its private constructor means only classes
     * nested in UpdtRetCommand can extend it.
     */
    public abstract static class UpdtRetCommandDetail {

        private UpdtRetCommandDetail() {
            // Do nothing
        }

        abstract void parseDetail(byte[] response);

        abstract void writeDetail(ByteArrayOutputStream os);
    }
}
