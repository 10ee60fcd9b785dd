/*
 * Describes the tuner's current state: status, band, two frequency fields, unit, level, quality
 * and up to three text characters. encodeToStream writes a fixed 12-byte message, and decode reads
 * the same offsets back through the setters. The accessors near the end reinterpret existing
 * fields rather than adding new ones. Unknown enum codes fall back to ON_AIR, FM or MHZ.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class TunerStatus extends Payload {

    TunerStatusType status = TunerStatusType.ON_AIR;
    TunerBandType band = TunerBandType.FM;
    /**
     * Sent as a single byte, so only 0 to 255 survive encoding and decoding; 300 goes out as 44.
     */
    int frequency = 0;
    /**
     * Sent as two bytes, high byte first: 900 (0x0384) goes out as 0x03, 0x84 and decodes back to
     * 900.
     */
    int frequencyDetail = 0;
    TunerUnitType unit = TunerUnitType.MHZ;
    int level = 0;
    int quality = 0;
    String text = "";

    public TunerStatus() {
        super(Command.TUNER_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(commandCode);
        bytes.write(status.getCode());
        bytes.write(band.getCode());
        bytes.write((byte) (frequency & 0xFF));
        bytes.write((byte) ((frequencyDetail & 0xFF00) >> 8));
        bytes.write((byte) (frequencyDetail & 0xFF));
        bytes.write(unit.getCode());
        bytes.write((byte) (level & 0xFF));
        bytes.write((byte) (quality & 0xFF));

        // getBytes uses the platform default charset; the bytes are gathered into textBuf so the
        // code below can size them to exactly three.
        byte buf[] = text.getBytes();
        ByteArrayOutputStream textBuf = new ByteArrayOutputStream();
        for (byte c : buf) {
            textBuf.write(c);
        }

        // Longer text is cut to its first three bytes and shorter text is padded with zeros, so
        // "AB" becomes 'A', 'B', 0 and the message keeps its fixed length.
        if (textBuf.size() > 3) {
            bytes.write(textBuf.toByteArray(), 0, 3);
        } else {
            bytes.write(textBuf.toByteArray(), 0, textBuf.size());
            for (int i = textBuf.size(); i < 3; i++) {
                bytes.write(0);
            }
        }

        return bytes;
    }

    @Override
    public void decode(byte[] payload) {
        setStatus(TunerStatusType.fromCode(payload[1]));
        setBand(TunerBandType.fromCode(payload[2]));
        setFrequency(payload[3] & 0xFF);
        // Masking both bytes removes sign extension, so 0x03 and 0x84 give 900 instead of a
        // negative value.
        setFrequencyDetail((payload[4] << 8 & 0xFF00) | (payload[5] & 0xFF));
        setUnit(TunerUnitType.fromCode(payload[6]));
        setLevel(payload[7] & 0xFF);
        setQuality(payload[8] & 0xFF);

        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Starts at the full three-byte width and drops one for each zero among the second and
            // third text bytes, giving how many bytes to copy: 'F','M',0 copies 2 and 'A',0,0
            // copies 1.
            byte xor = 3;
            // the first text byte is not checked for a terminating zero
            for (int i = 1; i < 3; i++) {
                if (payload[i + 9] == 0) {
                    --xor;
                }
            }
            bs.write(payload, 9, xor);
            text = bs.toString();
            // Anything other than one or more ASCII letters or digits clears the text, including a
            // first byte of 0.
            if (!text.matches("^[a-zA-Z0-9]+$")) {
                text = "";
            }
        } catch (IndexOutOfBoundsException e) {
            // A payload of 9 to 11 bytes throws while the text is read and also ends with empty
            // text; the numeric fields are already set by then.
            text = "";
        }
    }

    public TunerBandType getBand() {
        return band;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getText() {
        return text;
    }

    public int getLevel() {
        return level;
    }

    public int getFrequencyDetail() {
        return frequencyDetail;
    }

    public int getQuality() {
        return quality;
    }

    public TunerStatusType getStatus() {
        return status;
    }

    public TunerUnitType getUnit() {
        return unit;
    }

    public void setBand(TunerBandType band) {
        this.band = band;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFrequencyDetail(int frequencyDetailValue) {
        this.frequencyDetail = frequencyDetailValue;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setStatus(TunerStatusType status) {
        this.status = status;
    }

    public void setUnit(TunerUnitType unit) {
        this.unit = unit;
    }

    public enum TunerStatusType {
        ON_AIR((byte) 0x00),
        SEEK_P((byte) 0x01), //  ：プラス方向へオートサーチ中．
        SEEK_M((byte) 0x02), //  ：マイナス方向へオートサーチ中．
        LSEEK_P((byte) 0x03), //  ：プラス方向各駅停車中．
        LSEEK_M((byte) 0x04), //  ：マイナス方向各駅停車中．
        MSEEK((byte) 0x05), //  ：メモリーサーチ中．
        BTM((byte) 0x06), //  ：BTM中．
        PI_SEEK((byte) 0x07),//   ：RDS PIサーチ機能専用モード
        TP_SEEK((byte) 0x08),//   ：RDS TPサーチ機能専用モード
        NO_AF((byte) 0x09),//   ：AF機能専用モード
        NO_TP((byte) 0x0A),//   ：TP待受機能専用モード
        NO_PI((byte) 0x0B),//   ：PI待受機能専用モード
        PI_HOLD((byte) 0x0C),//   ：PI待受中
        TA_INT((byte) 0x0D),//   ：TA割り込み受信中．
        ALARM_INT((byte) 0x0E),//   ：ALARM割り込み受信中．
        PRESET_MEM((byte) 0x0F),//   ：プリセットメモリー中．
        AUTO_PRESET((byte) 0x10),//   ：オートプリセット中．
        LINKING((byte) 0x20),//   ：リンキング中．
        RECEIVING((byte) 0x30),//   ：受信モード．
        INITIAL_SCAN((byte) 0x31),//   ：初回局サーチ中．
        AUTO_SCAN((byte) 0x32),//   ：オートサーチ中．
        GENERAL_ERROR((byte) 0xA0);//   ：Generic Error

        private final byte code;

        private TunerStatusType(byte code) {
            this.code = code;
        }

        /**
         * Searches the constants in order; codes with no constant, such as 0x11 or 0xFF, decode as
         * ON_AIR, the same as a real on-air report.
         */
        public static TunerStatusType fromCode(byte code) {
            for (TunerStatusType type : TunerStatusType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return ON_AIR;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum TunerUnitType {
        MHZ((byte) 0x00), //  ：周波数単位 MHz
        KHZ((byte) 0x01); //  ：周波数単位 kHz

        private final byte code;

        private TunerUnitType(byte code) {
            this.code = code;
        }

        public static TunerUnitType fromCode(byte code) {
            for (TunerUnitType type : TunerUnitType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            // Any code other than 0x00 and 0x01 decodes as MHZ.
            return MHZ;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum TunerBandType {
        FM((byte) 0x00), //  ：FM
        AM((byte) 0x01), //  ：AM
        MW((byte) 0x02), //  ：AM MW
        LW((byte) 0x03), //  ：AM LW
        SW((byte) 0x04), //  ：AM SW
        FM_HD_RADIO((byte) 0x10), //  ：FM HD Radio
        AM_HD_RADIO((byte) 0x11), //  ：AM HD Radio
        DAB((byte) 0x20); //  ：DAB／DAB+放送

        private final byte code;

        private TunerBandType(byte code) {
            this.code = code;
        }

        public static TunerBandType fromCode(byte code) {
            for (TunerBandType type : TunerBandType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            // Unlisted codes such as 0x05 or 0x21 decode as FM.
            return FM;
        }

        public byte getCode() {
            return code;
        }
    }

    /*
     * This layout of the message is DSappli's TUNER_STATUS (0x40: its TunerStatus reads status,
     * band, preset, a two-byte frequency, unit, level, quality and name, and its PlayingInfoUpdater
     * takes the level as the frequency's decimal places): the preset number comes in the byte this
     * class names frequency, the station's frequency in the detail and its decimal places in the
     * level. It carries no stereo mode or channel: each reads as 0 (not reported).
     */
    public int getStereoMode() {
        return 0;
    }

    /**
     * Reads the same field as getFrequency, so setFrequency changes both.
     */
    public int getPresetNumber() {
        return frequency;
    }

    /**
     * Returns the same value as getLevel, so setLevel changes both.
     */
    public int getDecimalPlaces() {
        return level;
    }

    public int getChannel() {
        return 0;
    }
}
