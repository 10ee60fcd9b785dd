/*
 * Decodes and re-encodes a function control info reply (category 0x00, command 0x12) whose payload
 * is a function type, a control mode, a count and that many control values. setData must read the
 * function type first, because decodeMode and decodeValue both branch on it, and decodeValue also
 * branches on the already decoded controlMode. Wire bytes become internal codes on the way in, and
 * in toStream mapCategory0 and mapCategory1 turn those codes back into wire bytes.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Return DS 応答
 * 機能別制御情報　応答
 */
public class ReturnFunctionControlInfo extends DsCommand {
    private final int functionTypeOffset = 3;
    private final int controlModeOffset = 4;
    private final int controlCountOffset = 5;
    private final int dataOffset = 6;
    /**
     * These defaults hold until setData runs, so toStream on a fresh instance writes
     * CURRENT_FUNCTION, a mode byte of 0x00 and a zero count.
     */
    private FunctionType functionType = FunctionType.CURRENT_FUNCTION;
    private int controlMode = 0;
    private int controlCount = 0;
    /**
     * Holds internal codes from decodeValue, one per copied value byte, not the wire bytes
     * themselves.
     */
    private ArrayList<Integer> controlValues = new ArrayList<>();

    public ReturnFunctionControlInfo() {
        super.category = 0x00;
        super.commandCode = 0x12;
    }

    /**
     * Byte 0x01 depends on the function type: TUNER gives 0x00 and USB gives 0x01. Any other type
     * breaks out of the switch and gets 0x02, so for CD a wire 0x01 becomes mode 0x02. Bytes 0x02
     * and 0x03 keep their value, and every other byte gives 0x00.
     */
    private int decodeMode(final byte data) {
        switch (data) {
            case 0x01:
                if (functionType == FunctionType.TUNER) {
                    return 0x00;
                }
                if (functionType == FunctionType.USB) {
                    return 0x01;
                }
                break;
            case 0x02:
                return 0x02;
            case 0x03:
                return 0x03;
            default:
                return 0x00;
        }
        return 0x02;
    }

    private void parseValues(final byte[] data) {
        // data must reach dataOffset + controlCount bytes or arraycopy throws; a count of zero
        // adds nothing.
        final byte[] values = new byte[controlCount];
        System.arraycopy(data, dataOffset, values, 0, controlCount);
        for (int i = 0; i < values.length; i++) {
            this.controlValues.add(decodeValue(values[i]));
        }
    }

    /**
     * Maps a wire value to a code that is unique across type and mode. TUNER mode 0x00 uses
     * 0x00-0x01, CD/USB mode 0x01 uses 0x02-0x08, mode 0x02 uses 0x09-0x0D and mode 0x03 uses
     * 0x0E-0x11. Any byte without a match, including every value for other function types, gives
     * 0x12. For example, USB in mode 0x01 with wire byte 0x10 yields 0x04.
     */
    private int decodeValue(final byte data) {
        if (functionType == FunctionType.TUNER) {
            if (controlMode == 0x00) {
                switch (data) {
                    case 0x01:
                        return 0x00;
                    case 0x02:
                        return 0x01;
                }
            }
        } else if (functionType == FunctionType.CD || functionType == FunctionType.USB) {
            if (controlMode == 0x01) {
                switch (data) {
                    case 0x01:
                        return 0x02;
                    case 0x02:
                        return 0x03;
                    case 0x10:
                        return 0x04;
                    case 0x11:
                        return 0x05;
                    case 0x12:
                        return 0x06;
                    case 0x20:
                        return 0x07;
                    case 0x21:
                        return 0x08;
                }
            } else if (controlMode == 0x02) {
                switch (data) {
                    case 0x01:
                        return 0x09;
                    case 0x02:
                        return 0x0A;
                    case 0x10:
                        return 0x0B;
                    case 0x11:
                        return 0x0C;
                    case 0x12:
                        return 0x0D;
                }
            } else if (controlMode == 0x03) {
                switch (data) {
                    case 0x01:
                        return 0x0E;
                    case 0x02:
                        return 0x0F;
                    case 0x20:
                        return 0x10;
                    case 0x21:
                        return 0x11;
                }
            }
        }
        return 0x12;
    }

    /**
     * Reverses decodeMode for the mode byte: TUNER writes 0x01 for mode 0x00, USB writes modes
     * 0x01 to 0x03 unchanged, and any other case, including every CD mode, writes 0x00.
     */
    private byte mapCategory0(final int data) {
        if (functionType == FunctionType.TUNER) {
            switch (data) {
                case 0x00:
                    return 0x01;
                default:
                    return 0x00;
            }
        } else if (functionType == FunctionType.USB) {
            switch (data) {
                case 0x01:
                    return 0x01;
                case 0x02:
                    return 0x02;
                case 0x03:
                    return 0x03;
                default:
                    return 0x00;
            }
        }
        return 0x00;
    }

    /**
     * Reverses decodeValue through the same type and mode branches; continuing the example, USB
     * mode 0x01 code 0x04 is written back as 0x10. The fallback code 0x12, or a code from another
     * mode's range, is written as 0x00.
     */
    private byte mapCategory1(final int data) {
        if (functionType == FunctionType.TUNER) {
            if (controlMode == 0x00) {
                switch (data) {
                    case 0x00:
                        return 0x01;
                    case 0x01:
                        return 0x02;
                    default:
                        return 0x00;
                }
            }
        } else if (functionType == FunctionType.CD || functionType == FunctionType.USB) {
            if (controlMode == 0x01) {
                switch (data) {
                    case 0x02:
                        return 0x01;
                    case 0x03:
                        return 0x02;
                    case 0x04:
                        return 0x10;
                    case 0x05:
                        return 0x11;
                    case 0x06:
                        return 0x12;
                    case 0x07:
                        return 0x20;
                    case 0x08:
                        return 0x21;
                }
            } else if (controlMode == 0x02) {
                switch (data) {
                    case 0x09:
                        return 0x01;
                    case 0x0A:
                        return 0x02;
                    case 0x0B:
                        return 0x10;
                    case 0x0C:
                        return 0x11;
                    case 0x0D:
                        return 0x12;
                }
            } else if (controlMode == 0x03) {
                switch (data) {
                    case 0x0E:
                        return 0x01;
                    case 0x0F:
                        return 0x02;
                    case 0x10:
                        return 0x20;
                    case 0x11:
                        return 0x21;
                }
            }
        }
        return 0x00;
    }

    @Override
    public void setData(final byte[] data) {
        // Order matters: functionType must be set before decodeMode, and controlMode before
        // parseValues, since the decoders read these fields.
        this.functionType = FunctionType.fromValue(data[functionTypeOffset]);
        this.controlMode = decodeMode(data[controlModeOffset]);
        this.controlCount = toUnsigned(data[controlCountOffset]);
        parseValues(data);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        // The payload length counts the type, mode and count bytes plus one byte per value, so a
        // count of 2 gives 5.
        bytes.write(controlCount + 3);
        bytes.write(functionType.getValue());
        bytes.write(mapCategory0(controlMode));
        bytes.write(controlCount);
        // Loops over the stored list rather than controlCount, writing one mapped byte per decoded
        // value.
        for (int i = 0; i < controlValues.size(); i++) {
            bytes.write(mapCategory1(controlValues.get(i)));
        }
        return bytes;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public int getControlMode() {
        return controlMode;
    }

    /**
     * Returns the live list, so changes made by the caller show up in the next toStream.
     */
    public ArrayList<Integer> getControlValues() {
        return controlValues;
    }
}
