/*
 * Keeps a DAB preset's number, 32-bit frequency, band index and station name. parse reads a record
 * without the number byte: four frequency bytes, one band flag byte and a 64-byte name field.
 * toBytes writes the number byte first, then the same fields and 59 zero reserved bytes, 129 bytes
 * in all.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class TunerPresetInfoDAB implements TunerPresetInfo {

    private final String tag = getClass().getSimpleName();

    private int presetNumber;

    private long frequency;

    private int bandType;

    private String stationName;

    @Override
    public void setPresetNumber(int number) {
        presetNumber = number;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public void setStationName(String name) {
        stationName = name;
    }

    @Override
    public void parse(byte[] paramBytes) {
        // parse needs at least 69 bytes; bytes 0x00 0x03 0x0D 0x40 give 200000.
        frequency = ((paramBytes[0] & 0xFF) << 24) | ((paramBytes[1] & 0xFF) << 16)
                | ((paramBytes[2] & 0xFF) << 8) | (paramBytes[3] & 0xFF);

        // Band flags 0x01, 0x02 and 0x04 become indexes 0 to 2. Any other byte logs a warning and
        // keeps the earlier bandType.
        byte value = paramBytes[4];
        switch (value) {
            case 0x01:
                bandType = 0;
                break;
            case 0x02:
                bandType = 1;
                break;
            case 0x04:
                bandType = 2;
                break;
            default:
                SpLog.warn(tag, "unknown tuner DAB type");
                break;
        }

        // trim drops the zero bytes that toBytes pads the name with, along with leading and
        // trailing spaces.
        stationName = new String(paramBytes, 5, 64).trim();
    }

    @Override
    public byte[] toBytes() {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // presetNumber
        output.write(presetNumber & 0xFF);

        // frequency
        output.write((byte) ((frequency >> 24) & 0xFF));
        output.write((byte) ((frequency >> 16) & 0xFF));
        output.write((byte) ((frequency >> 8) & 0xFF));
        output.write((byte) (frequency & 0xFF));

        // bandType
        int transformedBandType = 0x7F;
        switch (bandType) {
            case 0:
                transformedBandType = 0x01;
                break;
            case 1:
                transformedBandType = 0x02;
                break;
            case 2:
                transformedBandType = 0x04;
                break;
        }
        output.write(transformedBandType);

        // stationName
        byte[] stationNameArray = stationName.getBytes();
        ByteArrayOutputStream stationNameBuff = new ByteArrayOutputStream();
        for (byte val : stationNameArray) {
            stationNameBuff.write(val);
        }
        // The name field is always exactly 64 bytes. Longer encodings are cut at 64 and shorter
        // ones are followed by zeros, so a 10-byte name gets 54 zeros.
        if (stationNameBuff.size() > 64) {
            output.write(stationNameBuff.toByteArray(), 0, 64);
        } else {
            output.write(stationNameBuff.toByteArray(), 0, stationNameBuff.size());
            for (int i = 0; i < 64 - stationNameBuff.size(); i++) {
                output.write(0x00);
            }
        }

        // for reserved
        for (int i = 0; i < 59; i++) {
            output.write(0x00);
        }
        return output.toByteArray();
    }

    public int getPresetNumber() {
        return presetNumber;
    }

    public void setBandType(int type) {
        bandType = type;
    }

    public long getFrequency() {
        return frequency;
    }

    public String getStationName() {
        return stationName;
    }
}
