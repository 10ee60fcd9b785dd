/*
 * Models the tuner status message as a fixed 12-byte layout: the command code, status type, band,
 * preset index, frequency as two big-endian bytes, unit, signal level, quality and a three-byte
 * name. serializeBody writes the fields in that order, and parse reads them back by fixed index
 * starting at 1, so the two must change together. Enum codes outside their tables decode to the
 * first constant of each enum.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class TunerStatus extends Payload {

    TunerStatusType statusType = TunerStatusType.ON_AIR;
    TunerBandType   bandType = TunerBandType.FM;
    int            presetIndex = 0;
    /**
     * Carried as an unsigned 16-bit number and read together with unit.
     */
    int            frequency = 0;
    TunerUnitType   unit = TunerUnitType.MHZ;
    int            level = 0;          // 0~255
    int            quality = 0;        // 0~255
    String         name = "";

    public TunerStatus() {
        super(Command.TUNER_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(commandCode);
        body.write(statusType.getCode());

        body.write(bandType.getCode());
        // Only the low byte of presetIndex is sent, so 300 goes out as 44.
        body.write((byte) (presetIndex & 0x000000ff));
        // The high byte goes first. A frequency of 8764 (0x223C) is written as 0x22 then 0x3C, and
        // bits above 16 are dropped.
        body.write((byte) ((frequency & 0x0000ff00) >> 8));
        body.write((byte) (frequency & 0x000000ff));
        body.write(unit.getCode());
        body.write((byte) (level & 0x000000ff));
        body.write((byte) (quality & 0x000000ff));

        // getBytes uses the platform default charset, so a non-ASCII character may take up several
        // of the three name bytes.
        byte[] nameByte = name.getBytes();
        ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
        for (byte b : nameByte) {
            nameStream.write(b);
        }

        // The name field is always exactly three bytes. Longer names are cut to their first three
        // bytes, and shorter ones are padded with zeros, so "AB" becomes 'A', 'B', 0.
        if (nameStream.size() > 3) {
            body.write(nameStream.toByteArray(), 0, 3);
        }
        else {
            body.write(nameStream.toByteArray(), 0, nameStream.size());
            for (int i = nameStream.size(); i < 3; i++) {
                body.write(0);
            }
        }

        return body;
    }

    public void setBandType(final TunerBandType bandType) {
        this.bandType = bandType;
    }

    public void setStatusType(final TunerStatusType type) {
        this.statusType = type;
    }

    public void setUnit(final TunerUnitType unit) {
        this.unit = unit;
    }

    @Override
    public void parse(byte[] bytes) {
        // bytes must have at least 9 elements, because indexes 1 to 8 are read outside the try
        // block and a shorter array throws.
        setStatusType(TunerStatusType.fromCode(bytes[1]));
        setBandType(TunerBandType.fromCode(bytes[2]));
        setPresetIndex(bytes[3] & 0x000000ff);

        // Masking each part keeps the byte's sign from spreading. Bytes 0x22 and 0xBC give 0x22BC
        // = 8892, not a negative value.
        setFrequency(((bytes[4] << 8) & 0x0000ff00) | (bytes[5] & 0x000000ff));

        setUnit(TunerUnitType.fromCode(bytes[6]));

        setLevel(bytes[7] & 0x000000ff);
        setQuality(bytes[8] & 0x000000ff);
        try {
            ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
            // The length starts at the full three bytes and drops by one for each zero at index 10
            // or 11; index 9 is not checked.
            byte nameLength = 3;

            // With 'F', 'M', 0 at indexes 9 to 11, the length becomes 2 and the name is "FM". With
            // 'A', 0, 'B' the length is also 2, which gives "A" plus a zero byte, and the pattern
            // below rejects that.
            for (byte i = 1; i < 3; i++) {
                if (bytes[9 + i] == 0) {
                    nameLength--;
                }
            }

            nameStream.write(bytes, 9, nameLength);

            name = nameStream.toString();
            // Only non-empty runs of ASCII letters and digits are kept. Anything else, including a
            // lone zero byte, becomes the empty string.
            if (!name.matches("^[a-zA-Z0-9]+$")) {
                name = "";
            }
        } catch (IndexOutOfBoundsException e) {
            name = "";
        }
    }

    public void setPresetIndex(int index) {
        presetIndex = index;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public TunerStatusType getStatusType() {
        return statusType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public TunerBandType getBandType() {
        return bandType;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getFrequency() {
        return frequency;
    }

    public TunerUnitType getUnit() {
        return unit;
    }

    public int getLevel() {
        return level;
    }

    public int getQuality() {
        return quality;
    }

    public String getName() {
        return name;
    }

    public enum TunerStatusType {
        ON_AIR        			((byte) 0x00),
        SEEK_P        			((byte) 0x01),
        SEEK_M        			((byte) 0x02),
        LSEEK_P       			((byte) 0x03),
        LSEEK_M       			((byte) 0x04),
        MSEEK         			((byte) 0x05),
        BTM           			((byte) 0x06),
        PI_SEEK       			((byte) 0x07),
        TP_SEEK       			((byte) 0x08),
        NO_AF        			((byte) 0x09),
        NO_TP        			((byte) 0x0A),
        NO_PI         			((byte) 0x0B),
        PI_HOLD       			((byte) 0x0C),
        TA_INT        			((byte) 0x0D),
        ALARM_INT     			((byte) 0x0E),
        PRESET_MEM    			((byte) 0x0F),
        AUTO_PRESET   			((byte) 0x10),
        LINKING       			((byte) 0x20),
        RECEIVING     			((byte) 0x30),
        INITIAL_SCAN  			((byte) 0x31),
        AUTO_SCAN     			((byte) 0x32),
        GENERAL_ERROR 			((byte) 0xA0);

        private final byte code;

        TunerStatusType(byte code) {
            this.code = code;
        }

        /**
         * Codes that are not listed, such as 0x11 or 0x40, fall back to ON_AIR, the 0x00 value.
         * After parsing, an unknown status therefore looks the same as on air.
         */
        public static TunerStatusType fromCode(byte code) {
            for (TunerStatusType dt : TunerStatusType.values()) {
                if (dt.code == code) {
                    return dt;
                }
            }

            return ON_AIR;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum TunerBandType {
        FM            			((byte) 0x00),
        AM            			((byte) 0x01),
        MW            			((byte) 0x02),
        LW            			((byte) 0x03),
        SW            			((byte) 0x04),
        FM_HD_RADIO   			((byte) 0x10),
        AM_HD_RADIO   			((byte) 0x11),
        DAB           			((byte) 0x20);

        private final byte code;

        TunerBandType(byte code) {
            this.code = code;
        }

        /**
         * Unknown band codes decode as FM.
         */
        public static TunerBandType fromCode(byte code) {
            for (TunerBandType dt : TunerBandType.values()) {
                if (dt.code == code) {
                    return dt;
                }
            }

            return FM;
        }

        public byte getCode() {
            return code;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /// Class for TUNER_STATUS PARAMETER
    /// Definition of Unit type
    //////////////////////////////////////////////////////////////////////////
    public enum TunerUnitType {
        MHZ            			((byte) 0x00),
        KHZ            			((byte) 0x01);


        private final byte code;

        TunerUnitType(byte code) {
            this.code = code;
        }

        /**
         * Any code other than 0x01 decodes as MHZ.
         */
        public static TunerUnitType fromCode(byte code) {
            for (TunerUnitType dt : TunerUnitType.values()) {
                if (dt.code == code) {
                    return dt;
                }
            }

            return MHZ;
        }

        public byte getCode() {
            return code;
        }
    }
}
