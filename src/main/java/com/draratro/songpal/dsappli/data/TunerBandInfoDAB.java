/*
 * Converts a DAB band description between its wire form and two small indexes. parseBytes maps the
 * flag byte 0x01, 0x02 or 0x04 and the label byte 0x00, 0x08 or 0x10 to indexes 0 to 2. toBytes
 * maps them back and adds six zero reserved bytes, giving an 8-byte record.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class TunerBandInfoDAB implements TunerBandInfo {

    private final String tag = getClass().getSimpleName();

    private int type;

    private int labelLength;

    @Override
    public void parseBytes(byte[] paramBytes) {
        byte value = paramBytes[0];
        switch (value) {
            case 0x01:
                type = 0;
                break;
            case 0x02:
                type = 1;
                break;
            case 0x04:
                type = 2;
                break;
            default:
                SpLog.warn(tag, "unknown tuner DAB type");
                break;
        }

        value = paramBytes[1];
        switch (value) {
            case 0x00:
                labelLength = 0;
                break;
            case 0x08:
                labelLength = 1;
                break;
            case 0x10:
                labelLength = 2;
                break;
            default:
                SpLog.warn(tag, "unknown tuner DAB service component label length");
                break;
        }
    }

    @Override
    public byte[] toBytes() {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Any index outside 0 to 2 is written as 0x7F.
        int transformedParam = 0x7F;
        switch (type) {
            case 0:
                transformedParam = 0x01;
                break;
            case 1:
                transformedParam = 0x02;
                break;
            case 2:
                transformedParam = 0x04;
                break;
        }

        // For example, labelLength 1 becomes 0x08, so an instance parsed from {0x02, 0x08} writes
        // back 0x02 0x08 followed by six zeros.
        int transformedLabel = 0x7F;
        switch (labelLength) {
            case 0:
                transformedLabel = 0x00;
                break;
            case 1:
                transformedLabel = 0x08;
                break;
            case 2:
                transformedLabel = 0x10;
                break;
        }

        output.write(transformedParam);
        output.write(transformedLabel);

        // for reserved
        output.write(0x00);
        output.write(0x00);
        output.write(0x00);
        output.write(0x00);
        output.write(0x00);
        output.write(0x00);
        return output.toByteArray();
    }

    public int getType() {
        return type;
    }

    public int getLabelLength() {
        return labelLength;
    }
}
