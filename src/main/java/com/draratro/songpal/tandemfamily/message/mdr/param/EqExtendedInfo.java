/*
 * Parses an EQ band block, run at once by the constructor: a count byte, then per band a type byte
 * and a big-endian 16-bit value. E.g. 02 01 03 E8 02 00 10 yields HZ 1000 and KHZ 16.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

import com.draratro.songpal.util.ByteDump;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * EQ band information data structure:
 * -------------------------------------------------------------
 * |Number of Bands(1byte)|Band Information n (3Byte)*b        |
 * -------------------------------------------------------------
 *
 * Band Information n:
 * -------------------------------------------------------------
 * |    Band Info Type (1byte)   |    Band Info value (2byte)  |
 * -------------------------------------------------------------
 * </pre>
 */
public class EqExtendedInfo implements EqEbbExtendedInfo {
    /**
     * parse appends and never clears, so a second parse call adds its bands after the first
     * call's.
     */
    private List<EqBandInformation> bandInformations = new ArrayList<>();

    public EqExtendedInfo(byte[] payloadData) {
        parse(payloadData);
    }

    public void parse(byte[] payloadData) {
        int numberOfBands = ByteDump.toUnsignedInt(payloadData[0]);
        int position = 1;

        for (int i = 0; i < numberOfBands; i++) {
            EqBandInformationType bandInfoType = EqBandInformationType.fromByte(payloadData[position]);
            // Advances to each value byte; masking with 0xFF stops sign extension, so E8
            // contributes 232 rather than -24.
            int bandInfoValue = ((payloadData[++position] & 0xFF) << 8) | (payloadData[++position] & 0xFF);
            bandInformations.add(new EqBandInformation(bandInfoType, bandInfoValue));
            // Steps to the next band's type byte; the payload must hold 1 + 3 * count bytes or
            // indexing throws.
            position++;
        }
    }
}
