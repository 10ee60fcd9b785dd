/*
 * Parses and rebuilds the list of supported function types for command 11 in category 0. Byte 3
 * holds the count, and each of the next count bytes holds one function type code.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReturnSupportFunctionList extends DsCommand {
    private int functionCount = 0;
    private List<FunctionType> functions = new ArrayList<>();

    public ReturnSupportFunctionList() {
        super.category = 0;
        super.commandCode = 11;
    }

    private void parseFunctions(final byte[] data) {
        final byte[] values = new byte[functionCount];
        // Values start at byte 4, right after the count; data must reach 4 + functionCount bytes
        // or arraycopy throws.
        System.arraycopy(data, 4, values, 0, functionCount);
        for (int i = 0; i < values.length; i++) {
            functions.add(FunctionType.fromValue(values[i]));
        }
    }

    @Override
    public void setData(final byte[] data) {
        this.functionCount = toUnsigned(data[3]);
        parseFunctions(data);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        // The length covers the count byte plus one byte per function, so three functions give 4.
        bytes.write(functionCount + 1);
        bytes.write(functionCount);
        for (int i = 0; i < functions.size(); i++) {
            bytes.write(functions.get(i).getValue());
        }
        return bytes;
    }
}
