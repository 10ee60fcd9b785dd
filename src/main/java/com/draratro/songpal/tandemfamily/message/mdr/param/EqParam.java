/*
 * Parses an EQ payload into a preset id and per-band gains: preset byte, band count, then one gain
 * byte per band.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

import com.draratro.songpal.util.SpLog;

/**
 * <pre>
 * EQ data structure:
 * --------------------------------------------------------------------
 * |Preset ID (1byte)|Num band n (1byte)|Gain of band (1byte)*n |
 * --------------------------------------------------------------------
 * </pre>
 */
public class EqParam implements EqEbbParam {
    private EqPresetId presetId;
    private int[] gains;

    public EqParam(byte[] payloadData) {
        parse(payloadData);
    }

    public void parse(byte[] payloadData) {
        int dataPos = 0;
        presetId = EqPresetId.fromByte(payloadData[dataPos++]);

        // Read as a signed byte, so a count of 0x80 or more is negative and the allocation throws
        // NegativeArraySizeException.
        int numBand = payloadData[dataPos++];
        gains = new int[numBand];
        for (int i = 0; i < numBand; i++) {
            // Gains keep their sign, e.g. 0xFE is stored as -2.
            gains[i] = payloadData[dataPos++];
        }

        if(presetId.equals(EqPresetId.UNSPECIFIED)) {
            // getValue returns a signed byte, so UNSPECIFIED's 0xFF logs as -1.
            SpLog.debug(getClass().getSimpleName(), "got unspecified preset id(" + (int) presetId.getValue() + ").");
        }
    }
}
