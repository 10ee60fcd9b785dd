/*
 * Carries a capability type and exactly seven capability bytes for command 7 in category 0.
 * setData reads the type from byte 3 and copies bytes 4 to 10 into a separate array, which
 * parseValues walks from index 0. toStream writes length 8, the type and the seven bytes from
 * encodeValues.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SetAccCapability extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private final int typeOffset = 3;
    private final int dataOffset = 4;
    private CapabilityType capabilityType = CapabilityType.UNKNOWN;
    /**
     * The capacity of 7 adds no entries; the list stays empty until setData runs, so toStream
     * before it throws from get(0).
     */
    private ArrayList<Integer> capabilityValues = new ArrayList<>(7);

    public SetAccCapability() {
        super.category = 0;
        super.commandCode = 7;
    }

    private void parseValues(final byte[] data) {
        for (int i = 0; i < 7; i++) {
            // Indexes the seven-byte copy, not the whole frame, which is why it starts at 0.
            this.capabilityValues.add(i, toUnsigned(data[i]));
        }
    }

    private byte[] encodeValues() {
        final ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (int i = 0; i < 7; i++) {
            values.write(toByte(capabilityValues.get(i)));
        }
        return values.toByteArray();
    }

    @Override
    public void setData(final byte[] data) {
        this.capabilityType = CapabilityType.fromValue(data[typeOffset]);
        final byte[] values = new byte[7];
        System.arraycopy(data, dataOffset, values, 0, 7);
        parseValues(values);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        // Eight payload bytes: one type byte plus the seven values.
        bytes.write(8);
        bytes.write(capabilityType.getValue());
        bytes.write(encodeValues(), 0, encodeValues().length);
        return bytes;
    }

    public CapabilityType getCapabilityType() {
        return capabilityType;
    }

    public ArrayList<Integer> getCapabilityValues() {
        return capabilityValues;
    }
}
