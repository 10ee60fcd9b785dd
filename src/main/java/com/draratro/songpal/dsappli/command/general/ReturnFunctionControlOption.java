/*
 * Decodes and re-encodes a function control option reply (category 0x00, command 0x10) whose
 * payload is a function type, a count and that many option bytes. setData reads the type first
 * because decodeValue branches on it, and toStream maps each stored code back through
 * mapCategory0.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Function control option
 */
public class ReturnFunctionControlOption extends DsCommand {
    private final int functionTypeOffset = 3;
    private final int valueCountOffset = 4;
    private final int dataOffset = 5;
    private FunctionType functionType = FunctionType.CURRENT_FUNCTION;
    private int valueCount = 0;
    private ArrayList<Integer> optionValues = new ArrayList<>();

    public ReturnFunctionControlOption() {
        super.category = 0x00;
        super.commandCode = 0x10;
    }

    /**
     * Byte 0x01 becomes 0x00 for TUNER, 0x01 for USB, and 0x02 for any other type via the break.
     * Bytes 0x02 and 0x03 stay as they are, and every other byte gives 0x00.
     */
    private int decodeValue(final byte data) {
        switch (data) {
            case 0x01:
                if (functionType == FunctionType.TUNER) {
                    return 0x00;
                } else if (functionType == FunctionType.USB) {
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
        // data must hold dataOffset + valueCount bytes or arraycopy throws; a count of zero leaves
        // the list unchanged.
        final byte[] values = new byte[valueCount];
        System.arraycopy(data, dataOffset, values, 0, valueCount);
        for (int i = 0; i < values.length; i++) {
            this.optionValues.add(decodeValue(values[i]));
        }
    }

    /**
     * Reverses decodeValue: TUNER writes 0x01 only for code 0x00, USB writes codes 0x01 to 0x03 as
     * they are, and everything else, including all CD values, writes 0x00.
     */
    private byte mapCategory0(final int value) {
        if (functionType == FunctionType.TUNER) {
            switch (value) {
                case 0x00:
                    return 0x01;
                default:
                    return 0x00;
            }
        } else if (functionType == FunctionType.USB) {
            switch (value) {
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

    @Override
    public void setData(final byte[] data) {
        this.functionType = FunctionType.fromValue(data[functionTypeOffset]);
        this.valueCount = toUnsigned(data[valueCountOffset]);
        parseValues(data);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        // The payload is the type and count bytes plus one byte per value, so three values give a
        // length of 5.
        bytes.write(valueCount + 2);
        bytes.write(functionType.getValue());
        bytes.write(valueCount);
        for (int i = 0; i < optionValues.size(); i++) {
            bytes.write(mapCategory0(optionValues.get(i)));
        }
        return bytes;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public int getValueCount() {
        return valueCount;
    }

    public ArrayList<Integer> getOptionValues() {
        return optionValues;
    }
}
