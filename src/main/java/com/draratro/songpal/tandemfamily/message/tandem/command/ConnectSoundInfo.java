/*
 * Decodes and re-encodes the connect-sound-info message. decode (or parseCapability) reads the
 * data-type byte at index 1 and builds at most one capability object, which encodeToStream later
 * serializes back, so one of them must run before encoding or before any getX accessor can return
 * non-null. Each capability reads fixed byte offsets from the payload array, and its serialize
 * writes the inherited commandCode, a type byte and its fields in the same order. The equalizer,
 * sound-mode, sound-field and whole-sound categories extend SoundSettingBase and hand the payload,
 * by its data-class byte, to an inner delegate that parses a name, a sub-category list or an
 * element list. Nested enums map bytes to constants with fixed fallbacks, and
 * ProcDependOnSelectType decides, per select type, how detail bytes and element kinds are read and
 * written.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingControl;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.VolumeControl;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One instance carries state from decode to encodeToStream and the accessors. Each decode replaces
 * the capability only when the type byte is recognized.
 */
public class ConnectSoundInfo extends Payload {
    private final int version = 0x01;
    /**
     * Set by decode or parseCapability and null until one of them sees a recognized type; every
     * isX check and encodeToStream depend on it.
     */
    private SoundCapabilityBase capability = null;
    /**
     * Records the type byte read from payload[1]; it starts as UNKNOWN and is overwritten on every
     * decode, even when no capability is built.
     */
    private SupportSoundInfoDataType dataType = SupportSoundInfoDataType.UNKNOWN;
    /**
     * Copy of the last array given to decode; parseCapability leaves it untouched.
     */
    private byte[] rawBytes;

    public ConnectSoundInfo() {
        super(Command.CONNECT_SOUND_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {

        // Returns the current capability's bytes. When no capability was ever built, the call on
        // the null reference throws NullPointerException, which is caught here and turned into a
        // null result.
        try {
            return capability.serialize();
        }
        catch (NullPointerException e) {
            return null;
        }

    }

    /**
     * 音響情報データ種別の種類<br/>
     */
    public enum SupportSoundInfoDataType {
        /**
         * Codes read from payload[1] to pick the capability class. They are not contiguous: they
         * run 0x00 to 0x04, then 0x10 to 0x12, then 0x20.
         */
        SUPPORTED_CATEGORY((byte) 0x00),
        VOL_CONTROL((byte) 0x01),
        SW_VOL_CONTROL((byte) 0x02),
        MUTING((byte) 0x03),
        REAR_VOL_CONTROL((byte) 0x04),
        EQUALIZER((byte) 0x10),
        SOUND_MODE((byte) 0x11),
        SOUND_FIELD((byte) 0x12),
        WHOLE_SOUND_CONTROL((byte) 0x20),
        /**
         * Fallback of fromCode; decode builds no capability for it.
         */
        UNKNOWN((byte) 0xff);

        private final byte code;

        SupportSoundInfoDataType(byte code) {
            this.code = code;
        }

        /**
         * Linear scan over values(); a byte with no match, such as 0x05, yields UNKNOWN rather
         * than an exception.
         */
        public static SupportSoundInfoDataType fromCode(byte code) {
            for (SupportSoundInfoDataType c : values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }

        public byte getCode() {
            return code;
        }
    }


    /**
     * サポートサウンドカテゴリ<br/>
     */
    public class SupportedSoundCategory implements SoundCapabilityBase {
        /**
         * Byte 2 holds the category count, and entries start at byte 3 as two-byte type/value
         * pairs, so entry i has its type at 3+2i and its value at 4+2i.
         */
        private final int payloadOffset = 2 ;
        private final int typeOffset    = 3;
        private final int lengthOffset  = 4;

        /**
         * Holds only entries with a recognized type, so it can be shorter than the count byte.
         */
        private List<SupportedCategoryInfo> categories = new ArrayList<>();

        public SupportedSoundCategory(byte[] payload) {
            int elementCount = ByteDump.toUnsignedInt(payload[payloadOffset]);

            // A count above 20 is treated as 1, so an out-of-range count byte reads at most one
            // entry.
            if( elementCount > 20 ){
                elementCount = 1 ;
            }

            // 1 カテゴリにつき 2 バイト (種別, 値)
            for (int i = 0, betweenOffset = 0; i < elementCount && typeOffset + betweenOffset < payload.length; i++, betweenOffset++) {
                SoundInfoDataType dataType = SoundInfoDataType.fromCode(payload[typeOffset + betweenOffset]);

                // Only WHOLE_SOUND_CONTROL entries keep their value byte; every other type stores
                // 0 whatever byte follows it.
                int categoryData = 0;
                switch (dataType) {
                    /* 全体音響設定 */
                    case WHOLE_SOUND_CONTROL:
                        // The value byte is read only when it lies inside the array; otherwise
                        // categoryData stays 0 and is raised to 1 just below.
                        if (lengthOffset + betweenOffset < payload.length) {
                            categoryData = ByteDump.toUnsignedInt(payload[lengthOffset + betweenOffset]);
                        }
                        // Values outside 1..20 become 1, so a byte of 0 or 25 both store 1.
                        if ( categoryData < 1 || categoryData > 20){
                            categoryData = 1;
                        }
                        break;
                    default:
                        break;
                }

                // Entries that map to SoundInfoDataType.UNKNOWN are dropped, but they still use up
                // their two bytes because the offset advances regardless.
                if( dataType != SoundInfoDataType.UNKNOWN ) {
                    categories.add(new SupportedCategoryInfo(dataType, categoryData));
                }

                betweenOffset++;
            }
        }

        /**
         * Returns the live list, so changes made by a caller show up in serialize.
         */
        public List<SupportedCategoryInfo> getCategories() {
            return categories;
        }

        @Override
        public ByteArrayOutputStream serialize() {
            // Writes the command code, the SUPPORTED_CATEGORY code, the entry count and two bytes
            // per entry, the same layout the constructor reads. Dropped unknown entries are not
            // written, and non-whole-sound values come back as 0.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(SupportSoundInfoDataType.SUPPORTED_CATEGORY.getCode());

            out.write(ByteDump.toByte(categories.size()));
            for (SupportedCategoryInfo c : categories) {
                c.write(out);
            }

            return out;
        }

        /**
         * サポートサウンドカテゴリ<br/>
         * 読み出し設定カテゴリ個数分繰り返し<br/>
         */
        public class SupportedCategoryInfo {

            /* 設定カテゴリ種別 */
            private SoundInfoDataType type;

            private int value;

            /**
             * One parsed type/value pair; value is 1..20 for whole-sound control and 0 for every
             * other type.
             */
            public SupportedCategoryInfo(SoundInfoDataType type, int value) {

                this.type = type;
                this.value = value;
            }

            public SoundInfoDataType getType() {
                return type;
            }

            public int getValue() {
                return value;
            }

            /**
             * ByteArrayOutputStream.write(int) keeps only the low 8 bits, and a value parsed here
             * is at most 20, so it fits in the single byte the reader expects.
             */
            public void write(ByteArrayOutputStream out) {
                out.write(type.getCode());
                out.write(value);
            }
        }
    }

    /**
     * Codes for the caution detail of DIRECT_SELECT_WITH_CAUTION elements. Any unknown code falls
     * back to MESSAGE_TYPE_NO_USE.
     */
    public enum CautionMessageType {
        MESSAGE_TYPE_NO_USE((byte) 0x00),
        MESSAGE_TYPE_SOUND_CALIBRATION((byte) 0x01);

        private final byte code;

        CautionMessageType(byte code) {
            this.code = code;
        }

        public static CautionMessageType fromCode(byte code) {
            for (CautionMessageType c : values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return MESSAGE_TYPE_NO_USE;
        }

        /**
         * Keeps only the low 8 bits, so 0x101 maps like 0x01 to MESSAGE_TYPE_SOUND_CALIBRATION,
         * and 0x02 maps to MESSAGE_TYPE_NO_USE.
         */
        public static CautionMessageType fromInt(int code) {
            return fromCode((byte) (code & 0xff));
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Frequency unit carried as the last PICKER detail byte; unknown codes fall back to UNIT_NONE.
     */
    public enum FreqUnitType {
        UNIT_NONE((byte) 0x00),
        UNIT_HZ((byte) 0x01),
        UNIT_KHZ((byte) 0x02),
        UNIT_MHZ((byte) 0x03);

        private final byte code;

        FreqUnitType(byte code) {
            this.code = code;
        }

        public static FreqUnitType fromCode(byte code) {
            for (FreqUnitType c : values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return UNIT_NONE;
        }

        /**
         * Masks to the low byte first, so 0x102 gives UNIT_KHZ and 0x07 gives UNIT_NONE.
         */
        public static FreqUnitType fromInt(int code) {
            return fromCode((byte) (code & 0xff));
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Select-type byte of an element-information block. It picks the ProcDependOnSelectType
     * constant that reads and writes the detail bytes and element kinds. Codes jump from 0x08 to
     * 0x10, 0x12 and 0x22.
     */
    public enum SoundSelectType {
        ITEM_LIST((byte) 0x00),
        ON_OFF_SWITCH((byte) 0x01),
        PICKER((byte) 0x02),
        WARP_SLIDER((byte) 0x03),
        LATERAL_SLIDER((byte) 0x04),
        PLUS_MINUS_BUTTON((byte) 0x05),
        MULTI_ITEM_LIST((byte) 0x06),
        ITEM_LIST_EX_DESC((byte) 0x07),
        ITEM_LIST_EX_DESC_WiTH_DIALOG((byte) 0x08),
        EQUALIZER_BAND((byte) 0x10),
        HIGH_LOW((byte) 0x12),
        DIRECT_SELECT_WITH_CAUTION((byte) 0x22),
        OUT_OF_RANGE((byte) 0xFF);

        private final byte code;

        SoundSelectType(byte code) {
            this.code = code;
        }

        /**
         * Used by the extended element-information class. Unknown codes fall back to ITEM_LIST,
         * while 0xFF matches OUT_OF_RANGE.
         */
        public static SoundSelectType fromCode(byte code) {
            for (SoundSelectType c : values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return ITEM_LIST;
        }

        /**
         * Whole-sound settings read EQUALIZER_BAND and HIGH_LOW as ITEM_LIST; every other known
         * code maps to itself, and unknown codes map to ITEM_LIST.
         */
        public static SoundSelectType parseForWholeSound(byte code) {
            if (code == EQUALIZER_BAND.getCode()) {
                return ITEM_LIST;
            }
            if (code == HIGH_LOW.getCode()) {
                return ITEM_LIST;
            }
            for (SoundSelectType c : values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return ITEM_LIST;
        }

        /**
         * Equalizer settings accept only ON_OFF_SWITCH, EQUALIZER_BAND and WARP_SLIDER; every
         * other byte, PICKER included, becomes ITEM_LIST, so no picker details are parsed for
         * equalizers.
         */
        public static SoundSelectType parseForSoundEQ(byte code) {
            if (code == ON_OFF_SWITCH.getCode()) {
                return ON_OFF_SWITCH;
            }
            if (code == EQUALIZER_BAND.getCode()) {
                return EQUALIZER_BAND;
            }
            if (code == WARP_SLIDER.getCode()) {
                return WARP_SLIDER;
            }
            return ITEM_LIST;
        }

        /**
         * Sound-mode settings recognize only ON_OFF_SWITCH; every other byte becomes ITEM_LIST.
         */
        public static SoundSelectType parseForSoundMode(byte code) {
            if (code == ON_OFF_SWITCH.getCode()) {
                return ON_OFF_SWITCH;
            }
            return ITEM_LIST;
        }

        /**
         * Sound-field settings accept ON_OFF_SWITCH and HIGH_LOW; every other byte becomes
         * ITEM_LIST.
         */
        public static SoundSelectType parseForSoundField(byte code) {
            if (code == ON_OFF_SWITCH.getCode()) {
                return ON_OFF_SWITCH;
            }
            if (code == HIGH_LOW.getCode()) {
                return HIGH_LOW;
            }
            return ITEM_LIST;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Data-class byte, at index 2 of a sound-setting payload and at index 3 for whole-sound
     * control, that chooses which SoundSettingBase delegate parses the rest.
     */
    public enum DataClassType {
        REPLACE_CATEGORY_NAME((byte) 0x00),
        SUB_CATEGORY_INFORMATION((byte) 0x01),
        ELEMENT_INFORMATION((byte) 0x02),
        REPLACE_CATEGORY_NAME_EXTENDED_DESCRIPTION((byte) 0x20),
        SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION((byte) 0x21),
        ELEMENT_INFORMATION_EXTENDED_DESCRIPTION((byte) 0x22),
        OUT_OF_RANGE((byte) 0xFF);

        private final byte code;

        DataClassType(byte code) {
            this.code = code;
        }

        /**
         * Unmatched bytes return OUT_OF_RANGE, which every capability constructor turns into a
         * null delegate.
         */
        public static DataClassType fromCode(byte code) {
            for (DataClassType c : values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Pairs each detail kind with the WritePattern that encodes it, so DetailInfo.write needs no
     * switch. Integer kinds take two bytes and the others one, which is how a re-encoded PICKER
     * block matches the byte count readDetails consumed.
     */
    public enum ElemInfoDetailType {
        EQUALIZER_BAND_NUM((byte) 0x00, WritePattern.BYTE),
        EQUALIZER_LEVEL((byte) 0x01, WritePattern.BYTE),
        BYTE_MIN_DATA((byte) 0x02, WritePattern.BYTE),
        BYTE_MAX_DATA((byte) 0x03, WritePattern.BYTE),
        UBYTE_INTERVAL_DATA((byte) 0x04, WritePattern.BYTE),
        INT_MIN_DATA((byte) 0x05, WritePattern.INT),
        INT_MAX_DATA((byte) 0x06, WritePattern.INT),
        UINT_INTERVAL_DATA((byte) 0x08, WritePattern.INT),
        FREQ_UNIT((byte) 0x09, WritePattern.FREQ),
        DECIMAL_POINT_NUM((byte) 0x0A, WritePattern.BYTE),
        UNIT_NAME_TYPE((byte) 0x0B, WritePattern.BYTE),
        CAUTION_MESSAGE_TYPE((byte) 0x0C, WritePattern.CAUTION_MESSAGE),
        /**
         * Writes nothing when serialized.
         */
        UNKNOWN((byte) 0x7F, WritePattern.NOP);

        private final byte code;
        private final WritePattern writePattern;

        ElemInfoDetailType(byte code, WritePattern writePattern) {
            this.code         = code;
            this.writePattern = writePattern;
        }

        /**
         * Delegates to the pattern. The value's meaning depends on the constant: a signed minimum,
         * an unsigned interval, a unit code and so on.
         */
        public void write(int value, ByteArrayOutputStream byteStream) {
            this.writePattern.write(value, byteStream);
        }

        private enum WritePattern {
            BYTE() {
                @Override
                void write(int value, ByteArrayOutputStream byteStream) {
                    byteStream.write(ByteDump.toByte(value));
                }
            },
            INT() {
                @Override
                void write(int value, ByteArrayOutputStream byteStream) {
                    // Big-endian 16 bits: 300 (0x012C) writes 0x01 then 0x2C, and a minimum of -5
                    // writes 0xFF then 0xFB. Bits above 16 are dropped.
                    byteStream.write((byte) ((0xFF00 & value) >> 8));
                    byteStream.write((byte) (0xFF & value));
                }
            },
            FREQ() {
                @Override
                void write(int value, ByteArrayOutputStream byteStream) {
                    // Re-validates through FreqUnitType, so a stored value whose low byte is
                    // outside 0..3 is written as UNIT_NONE's 0x00.
                    byteStream.write(FreqUnitType.fromInt(value).getCode());
                }
            },
            CAUTION_MESSAGE() {
                @Override
                void write(int value, ByteArrayOutputStream byteStream) {
                    // Re-validates through CautionMessageType, so any stored value other than 0 or
                    // 1 in its low byte is written as 0x00.
                    byteStream.write(CautionMessageType.fromInt(value).getCode());
                }
            },
            /**
             * Used by UNKNOWN, so that kind adds no bytes.
             */
            NOP() {
                @Override
                void write(int value, ByteArrayOutputStream byteStream) {
                }
            },;
            abstract void write(int value, ByteArrayOutputStream byteStream);
        }
    }

    /**
     * Several constants share a code: 0x00 for NO_ATTRIBUTE and NOT_CUSTOMIZE, and 0x01 for
     * CAN_CUSTOMIZE and SOUNDFIELD_RES_ID_SOUND_AUTO. The byte alone therefore does not pick a
     * constant; the parse method chosen by ProcDependOnSelectType decides, and getCode writes the
     * shared byte back.
     */
    public enum SoundElemKind {
        NO_ATTRIBUTE((byte) 0x00),
        HAS_SUB_ELEMENT((byte) 0xFF),
        NOT_CUSTOMIZE((byte) 0x00),
        CAN_CUSTOMIZE((byte) 0x01),
        SOUNDFIELD_RES_ID_SOUND_AUTO((byte) 0x01),
        SOUNDFIELD_RES_ID_NEWS((byte) 0x02),
        SOUNDFIELD_RES_ID_CINEMA((byte) 0x03),
        SOUNDFIELD_RES_ID_MUSIC((byte) 0x04),
        SOUNDFIELD_RES_ID_SPORTS((byte) 0x05),
        SOUNDFIELD_RES_ID_GAME((byte) 0x06),
        SOUNDFIELD_RES_ID_STANDARD((byte) 0x07),
        UNKNOWN((byte) 0x7F);

        private final byte code;

        SoundElemKind(byte code) {
            this.code = code;
        }

        /**
         * Returns NO_ATTRIBUTE for every byte, so element kinds read through it serialize as 0x00.
         */
        public static SoundElemKind parseAttribute(byte code) {
            return NO_ATTRIBUTE;
        }

        /**
         * Equalizer-band elements: 0x01 gives CAN_CUSTOMIZE, and every other byte gives
         * NOT_CUSTOMIZE.
         */
        public static SoundElemKind parseCustomizable(byte code) {
            if (code == NOT_CUSTOMIZE.getCode()) {
                return NOT_CUSTOMIZE;
            }
            if (code == CAN_CUSTOMIZE.getCode()) {
                return CAN_CUSTOMIZE;
            }
            return NOT_CUSTOMIZE;
        }

        /**
         * Item-list elements: 0xFF gives HAS_SUB_ELEMENT, 0x01..0x07 give the sound-field resource
         * ids, and anything else gives NO_ATTRIBUTE. Here 0x01 resolves to
         * SOUNDFIELD_RES_ID_SOUND_AUTO, not CAN_CUSTOMIZE.
         */
        public static SoundElemKind parseSoundFieldKind(byte code) {
            if (code == NO_ATTRIBUTE.getCode()) {
                return NO_ATTRIBUTE;
            }
            // Both sides are bytes, so a payload byte 0xFF, which is -1 as a Java byte, matches
            // HAS_SUB_ELEMENT.
            if (code == HAS_SUB_ELEMENT.getCode()) {
                return HAS_SUB_ELEMENT;
            }
            if (code == SOUNDFIELD_RES_ID_SOUND_AUTO.getCode()) {
                return SOUNDFIELD_RES_ID_SOUND_AUTO;
            }
            if (code == SOUNDFIELD_RES_ID_NEWS.getCode()) {
                return SOUNDFIELD_RES_ID_NEWS;
            }
            if (code == SOUNDFIELD_RES_ID_CINEMA.getCode()) {
                return SOUNDFIELD_RES_ID_CINEMA;
            }
            if (code == SOUNDFIELD_RES_ID_MUSIC.getCode()) {
                return SOUNDFIELD_RES_ID_MUSIC;
            }
            if (code == SOUNDFIELD_RES_ID_SPORTS.getCode()) {
                return SOUNDFIELD_RES_ID_SPORTS;
            }
            if (code == SOUNDFIELD_RES_ID_GAME.getCode()) {
                return SOUNDFIELD_RES_ID_GAME;
            }
            if (code == SOUNDFIELD_RES_ID_STANDARD.getCode()) {
                return SOUNDFIELD_RES_ID_STANDARD;
            }
            return NO_ATTRIBUTE;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class VolumeControlCapability implements SoundCapabilityBase {
        /**
         * Byte 2 holds the volume-control type and byte 3 the volume. The payload needs at least 4
         * bytes, or the constructor throws ArrayIndexOutOfBoundsException.
         */
        private final int headerOffset = 2;
        private final int valueOffset  = 3;

        /**
         * 音量調整可能タイプ
         */
        private VolumeControl volumeControl;

        /**
         * 音量
         */
        private byte volume;

        public VolumeControlCapability(byte[] payload) {
            volumeControl = VolumeControl.fromCode(payload[headerOffset]);
            // Kept as the raw signed byte; serialize writes it back unchanged.
            volume        = payload[valueOffset];
        }

        public VolumeControl getVolumeControl() {
            return volumeControl;
        }

        public byte getVolume() {
            return volume;
        }

        @Override
        public ByteArrayOutputStream serialize() {
            // Rebuilds the 4-byte layout the constructor reads. The type byte comes from
            // SoundInfoDataType, not from the SupportSoundInfoDataType used to select this class.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(SoundInfoDataType.VOL_CONTROL.getCode());
            out.write(volumeControl.getCode());
            out.write(volume);
            return out;
        }
    }


    /**
     * 音響設定カテゴリ<br/>
     */
    public class SWVolumeControlCapability implements SoundCapabilityBase {
        /**
         * Same 4-byte layout as VolumeControlCapability; it is chosen when the type byte is
         * SW_VOL_CONTROL.
         */
        private final int headerOffset = 2;
        private final int valueOffset  = 3;

        /**
         * 音量調整可能タイプ
         */
        private VolumeControl volumeControl;

        /**
         * 音量
         */
        private byte volume;

        public SWVolumeControlCapability(byte[] payload) {
            volumeControl = VolumeControl.fromCode(payload[headerOffset]);
            volume        = payload[valueOffset];
        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(SoundInfoDataType.SW_VOL_CONTROL.getCode());
            out.write(volumeControl.getCode());
            out.write(volume);
            return out;
        }
    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class MutingControlCapability implements SoundCapabilityBase {
        /**
         * Only byte 2 is read, so the payload needs 3 bytes; serialize writes those 3 bytes back.
         */
        private final int headerOffset = 2;

        private MutingControl mutingControl;

        public MutingControlCapability(byte[] payload) {
            mutingControl = MutingControl.fromCode(payload[headerOffset]);
        }

        public MutingControl getMutingControl() {
            return mutingControl;
        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(SoundInfoDataType.MUTING.getCode());
            out.write(mutingControl.getCode());
            return out;
        }
    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class RearVolumeControlCapability implements SoundCapabilityBase {
        /**
         * Same 4-byte layout as VolumeControlCapability; it is chosen for REAR_VOL_CONTROL.
         */
        private final int headerOffset = 2;
        private final int valueOffset  = 3;

        /**
         * 音量調整可能タイプ
         */
        private VolumeControl volumeControl;

        /**
         * 音量
         */
        private byte volume;

        public RearVolumeControlCapability(byte[] payload) {
            volumeControl = VolumeControl.fromCode(payload[headerOffset]);
            volume        = payload[valueOffset];
        }

        @Override
        public ByteArrayOutputStream serialize() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(commandCode);
            out.write(SoundInfoDataType.REAR_VOL_CONTROL.getCode());
            out.write(volumeControl.getCode());
            out.write(volume);
            return out;
        }
    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class SoundEQCapability extends SoundSettingBase {

        /**
         * Byte 2 selects the delegate. The three extended-description data classes are not handled
         * here and leave the delegate null.
         */
        private final int dataClassOffset = 2;

        public SoundEQCapability(byte[] payload) {
            DataClassType type = DataClassType.fromCode(payload[dataClassOffset]);
            switch (type) {
                case REPLACE_CATEGORY_NAME:
                    delegate = new ClassReplaceCategoryName(payload);
                    break;
                case SUB_CATEGORY_INFORMATION:
                    delegate = new ClassSubCategoryInformation(payload);
                    break;
                case ELEMENT_INFORMATION:
                    delegate = new ClassElementInformation(payload);
                    break;
                case REPLACE_CATEGORY_NAME_EXTENDED_DESCRIPTION:
                case SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION:
                case ELEMENT_INFORMATION_EXTENDED_DESCRIPTION:
                case OUT_OF_RANGE:
                default:
                    // A null delegate makes serialize return null and every isX accessor of
                    // SoundSettingBase return false.
                    delegate = null;
                    break;
            }

        }

        @Override
        public ByteArrayOutputStream serialize() {

            try {
                // Same null-to-null handling as SoundSettingBase.serialize.
                return delegate.serialize();
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        @Override
        public SoundInfoDataType getDataType() {
            // The delegates are inner classes of this capability, and their serialize calls this
            // method for the type byte at index 1.
            return SoundInfoDataType.EQUALIZER;
        }

        @Override
        protected SoundSelectType parseSelectType(byte selectType) {
            // Called from the ClassElementInformation constructor to interpret the select byte for
            // equalizer settings.
            return SoundSelectType.parseForSoundEQ(selectType);
        }
    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class SoundModeCapability extends SoundSettingBase {

        /**
         * Same dispatch on byte 2 as SoundEQCapability; only the select-type parsing and the
         * reported data type differ.
         */
        private final int dataClassOffset = 2;

        public SoundModeCapability(byte[] payload) {

            DataClassType type = DataClassType.fromCode(payload[dataClassOffset]);
            switch (type) {
                case REPLACE_CATEGORY_NAME:
                    delegate = new ClassReplaceCategoryName(payload);
                    break;
                case SUB_CATEGORY_INFORMATION:
                    delegate = new ClassSubCategoryInformation(payload);
                    break;
                case ELEMENT_INFORMATION:
                    delegate = new ClassElementInformation(payload);
                    break;
                case REPLACE_CATEGORY_NAME_EXTENDED_DESCRIPTION:
                case SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION:
                case ELEMENT_INFORMATION_EXTENDED_DESCRIPTION:
                case OUT_OF_RANGE:
                default:
                    delegate = null;
                    break;
            }
        }

        @Override
        public ByteArrayOutputStream serialize() {

            try {
                return delegate.serialize();
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.SOUND_MODE;
        }

        @Override
        protected SoundSelectType parseSelectType(byte selectType) {
            // Narrows the select byte to ON_OFF_SWITCH or ITEM_LIST, so only those two detail/kind
            // strategies apply to sound modes.
            return SoundSelectType.parseForSoundMode(selectType);
        }
    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class SoundFieldCapability extends SoundSettingBase {

        /**
         * Same dispatch on byte 2 as SoundEQCapability; sound fields additionally accept HIGH_LOW
         * as a select type.
         */
        private final int dataClassOffset = 2;

        public SoundFieldCapability(byte[] payload) {

            DataClassType type = DataClassType.fromCode(payload[dataClassOffset]);
            switch (type) {
                case REPLACE_CATEGORY_NAME:
                    delegate = new ClassReplaceCategoryName(payload);
                    break;
                case SUB_CATEGORY_INFORMATION:
                    delegate = new ClassSubCategoryInformation(payload);
                    break;
                case ELEMENT_INFORMATION:
                    delegate = new ClassElementInformation(payload);
                    break;
                case REPLACE_CATEGORY_NAME_EXTENDED_DESCRIPTION:
                case SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION:
                case ELEMENT_INFORMATION_EXTENDED_DESCRIPTION:
                case OUT_OF_RANGE:
                default:
                    delegate = null;
                    break;
            }
        }

        @Override
        public ByteArrayOutputStream serialize() {

            try {
                return delegate.serialize();
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.SOUND_FIELD;
        }

        @Override
        protected SoundSelectType parseSelectType(byte selectType) {
            // Sound-field element kinds come out of ProcDependOnSelectType for the narrowed type,
            // so an ITEM_LIST element here reads its kind as a sound-field resource id.
            return SoundSelectType.parseForSoundField(selectType);
        }

    }

    /**
     * 音響設定カテゴリ<br/>
     */
    public class WholeSoundControlCapability extends SoundSettingBase {
        /**
         * Whole-sound payloads carry an extra value byte at index 2, which pushes the data-class
         * byte to index 3.
         */
        private final int headerOffset = 2;
        private final int dataClassOffset = 3;

        /**
         * 1..32 when byte 2 is in that range, otherwise 0.
         */
        private int value;

        public WholeSoundControlCapability(byte[] payload) {
            ByteArrayOutputStream payload_core = new ByteArrayOutputStream();

            // Range check on the signed byte: 0x05 stores 5, while 0x21 (33) or 0x80 (-128) store
            // 0.
            if (payload[headerOffset] >= 1 && payload[headerOffset] <= 32) {
                value = payload[headerOffset];
            }
            else  {
                value = 0;
            }

            // 値のバイトを除いたデータを各データクラスに渡す
            for ( int i = 0; i < payload.length; i++ ) {
                if ( i != headerOffset ) {
                    payload_core.write(payload[i]);
                }
            }

            // The data class is read from the original array at index 3, the same byte as index 2
            // of payload_core.
            DataClassType type = DataClassType.fromCode(payload[dataClassOffset]);
            switch (type) {
                case REPLACE_CATEGORY_NAME:
                    delegate = new ClassReplaceCategoryName(payload_core.toByteArray());
                    break;
                case SUB_CATEGORY_INFORMATION:
                    delegate = new ClassSubCategoryInformation(payload_core.toByteArray());
                    break;
                case ELEMENT_INFORMATION:
                    delegate = new ClassElementInformation(payload_core.toByteArray());
                    break;
                // Unlike the other three categories, whole-sound control also builds the three
                // extended-description delegates.
                case REPLACE_CATEGORY_NAME_EXTENDED_DESCRIPTION:
                    delegate = new ClassReplaceCategoryNameExtendedDescription(payload_core.toByteArray());
                    break;
                case SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION:
                    delegate = new ClassSubCategoryInformationExtendedDescription(payload_core.toByteArray());
                    break;
                case ELEMENT_INFORMATION_EXTENDED_DESCRIPTION:
                    delegate = new ClassElementInformationExtendedDescription(payload_core.toByteArray());
                    break;
                default:
                    delegate = null;
                    break;
            }
        }

        public int getValue() {
            return value;
        }

        @Override
        public ByteArrayOutputStream serialize() {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Starts from SoundSettingBase.serialize, that is the delegate's bytes without the
            // value byte, and then re-inserts the value at index 2.
            ByteArrayOutputStream delegate_result = super.serialize();

            // Copies the command code and type byte that lead the delegate's output.
            out.write(delegate_result.toByteArray(), 0, headerOffset);

            // Values outside 1..32 are written as 0 and also reset the field, so a value of 40
            // writes 0 and getValue then returns 0.
            if ( ByteDump.toByte(this.value) < 1 || ByteDump.toByte(this.value) > 32 ) {
                this.value = 0;
            }
            out.write(ByteDump.toByte(this.value));

            // Appends the delegate's bytes from index 2 on, so [cmd, type, dc, ...] with value 5
            // becomes [cmd, type, 5, dc, ...], the layout the constructor reads.
            if (delegate_result.size() > headerOffset) {
                out.write(delegate_result.toByteArray(), headerOffset, delegate_result.size() - headerOffset);
            }

            return out;
        }

        @Override
        public SoundInfoDataType getDataType() {
            return SoundInfoDataType.WHOLE_SOUND_CONTROL;
        }

        @Override
        protected SoundSelectType parseSelectType(byte selectType) {
            // Called by the delegates built here when they read their select byte.
            return SoundSelectType.parseForWholeSound(selectType);
        }
    }

    /**
     * instanceof is false for null, so each isX answers false before decode and each matching getX
     * then returns null.
     */
    public boolean isVolumeControl() {
        return capability instanceof VolumeControlCapability;
    }

    /**
     * Returns the capability only when it has this class, so callers can test the result for null
     * instead of calling isVolumeControl first.
     */
    public VolumeControlCapability getVolumeControl() {
        if (!isVolumeControl()) {
            return null;
        }
        return (VolumeControlCapability) capability;
    }

    public boolean isSWVolumeControl() {
        return capability instanceof SWVolumeControlCapability;
    }

    public SWVolumeControlCapability getSWVolumeControl() {
        if (!isSWVolumeControl()) {
            return null;
        }
        return (SWVolumeControlCapability) capability;
    }

    public boolean isMutingControl() {
        return capability instanceof MutingControlCapability;
    }

    public MutingControlCapability getMutingControl() {
        if (!isMutingControl()) {
            return null;
        }
        return (MutingControlCapability) capability;
    }

    public boolean isSoundEQ() {
        return capability instanceof SoundEQCapability;
    }

    public SoundEQCapability getSoundEQ() {
        if (!isSoundEQ()) {
            return null;
        }
        return (SoundEQCapability) capability;
    }

    public boolean isSoundMode() {
        return capability instanceof SoundModeCapability;
    }

    public SoundModeCapability getSoundMode() {
        if (!isSoundMode()) {
            return null;
        }
        return (SoundModeCapability) capability;
    }

    public boolean isSoundField() {
        return capability instanceof SoundFieldCapability;
    }

    public SoundFieldCapability getSoundField() {
        if (!isSoundField()) {
            return null;
        }
        return (SoundFieldCapability) capability;
    }

    public boolean isWholeSoundControl() {
        return capability instanceof WholeSoundControlCapability;
    }

    public WholeSoundControlCapability getWholeSoundControl() {
        if (!isWholeSoundControl()) {
            return null;
        }
        return (WholeSoundControlCapability) capability;
    }

    public boolean isSupportedSoundCategory() {
        return capability instanceof SupportedSoundCategory;
    }

    /**
     * Same cast-or-null pattern as the other getters; it yields a value only after a payload whose
     * type byte is SUPPORTED_CATEGORY (0x00).
     */
    public SupportedSoundCategory getSupportedSoundCategory() {
        if (!isSupportedSoundCategory()) {
            return null;
        }
        return (SupportedSoundCategory) capability;
    }

    /**
     * <p>
     * 引数から SupportSoundInfoDataType を読み込み，その値に基づいて後続の
     * Payload の中身の内容を読み込んで，対応する object を生成する。
     * </p>
     */
    public void parseCapability(byte[] payload) {

        // payload must hold at least 2 bytes. Unlike decode, rawBytes is not updated here.
        dataType = SupportSoundInfoDataType.fromCode(payload[1]);

        switch (dataType) {
            case VOL_CONTROL:
                capability = new VolumeControlCapability(payload);
                break;
            case SW_VOL_CONTROL:
                capability = new SWVolumeControlCapability(payload);
                break;
            case MUTING:
                capability = new MutingControlCapability(payload);
                break;
            case REAR_VOL_CONTROL:
                capability = new RearVolumeControlCapability(payload);
                break;
            case EQUALIZER:
                capability = new SoundEQCapability(payload);
                break;
            case SOUND_MODE:
                capability = new SoundModeCapability(payload);
                break;
            case SOUND_FIELD:
                capability = new SoundFieldCapability(payload);
                break;
            case WHOLE_SOUND_CONTROL:
                capability = new WholeSoundControlCapability(payload);
                break;
            case SUPPORTED_CATEGORY:
                capability = new SupportedSoundCategory(payload);
                break;
            // An unrecognized type leaves capability as it was: null on a fresh instance, or the
            // previous capability after an earlier call.
            default:
                break;
        }
    }

    /**
     * 引数から SupportSoundInfoDataType を読み込み，その値に基づいて後続の
     * Payload の中身の内容を読み込んで，対応する object を生成する。
     */
    @Override
    public void decode(byte[] payload) {
        // Copied so that later changes to the caller's array do not change what getRawBytes
        // returns.
        this.rawBytes = Arrays.copyOf(payload, payload.length);
        dataType = SupportSoundInfoDataType.fromCode(payload[1]);

        // Same dispatch as parseCapability; a new type has to be added to both switches to behave
        // the same through either entry point.
        switch (dataType) {
            case VOL_CONTROL:
                capability = new VolumeControlCapability(payload);
                break;
            case SW_VOL_CONTROL:
                capability = new SWVolumeControlCapability(payload);
                break;
            case MUTING:
                capability = new MutingControlCapability(payload);
                break;
            case REAR_VOL_CONTROL:
                capability = new RearVolumeControlCapability(payload);
                break;
            case EQUALIZER:
                capability = new SoundEQCapability(payload);
                break;
            case SOUND_MODE:
                capability = new SoundModeCapability(payload);
                break;
            case SOUND_FIELD:
                capability = new SoundFieldCapability(payload);
                break;
            case WHOLE_SOUND_CONTROL:
                capability = new WholeSoundControlCapability(payload);
                break;
            case SUPPORTED_CATEGORY:
                capability = new SupportedSoundCategory(payload);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stored copy itself, so callers share it with this object; null until decode
     * runs.
     */
    public byte[] getRawBytes() {
        return this.rawBytes;
    }

    /**
     * One element of a ClassElementInformation block: kind, two-byte id and name.
     */
    public static class ElementInfo {
        CategoryIdElementId categoryId;
        SoundElemKind kind;
        String name;

        public ElementInfo(SoundElemKind kind, CategoryIdElementId categoryId, String name) {
            this.kind = kind;
            this.categoryId = categoryId;
            this.name = name;
        }

        public CategoryIdElementId getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public SoundElemKind getKind() {
            return kind;
        }

        /**
         * Writes in the order the ClassElementInformation constructor reads: kind byte, id, then
         * the name passed to StringWriter with a cap of 255.
         */
        public void write(ByteArrayOutputStream byteStream) {
            byteStream.write(kind.getCode());
            categoryId.writeTo(byteStream);
            StringWriter.writeLengthPrefixedString(name, byteStream, 255);
        }

    }

    /**
     * Element of the extended block, adding a name type before the name and a description id after
     * it. It has no write method; ClassElementInformationExtendedDescription.serialize writes its
     * fields directly.
     */
    public static class ElementInfoExtendedDescription {

        private CategoryIdElementId categoryId;
        private SoundElemKind kind;
        private NameType nameType;
        private String name;
        private DescriptionID descriptionId;

        public ElementInfoExtendedDescription(CategoryIdElementId categoryId, SoundElemKind kind, NameType nameType, String name, DescriptionID descriptionId) {
            this.categoryId = categoryId;
            this.kind = kind;
            this.nameType = nameType;
            this.name = name;
            this.descriptionId = descriptionId;
        }

        public DescriptionID getDescriptionId() {
            return descriptionId;
        }

        public CategoryIdElementId getCategoryId() {
            return categoryId;
        }

        public SoundElemKind getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }

        public NameType getNameType() {
            return nameType;
        }

    }

    /**
     * A detail value tagged with its kind; the kind decides how many bytes the value takes when
     * written.
     */
    public static class DetailInfo {
        ElemInfoDetailType type;
        int value;


        public DetailInfo(ElemInfoDetailType type, int value) {
            this.type = type;
            this.value = value;
        }

        public ElemInfoDetailType getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public void write(ByteArrayOutputStream byteStream) {
            type.write(value, byteStream);
        }

    }

    /**
     * Strategy per SoundSelectType: readDetails parses the detail block whose length byte sits at
     * offset, writeDetails re-encodes the parsed details in list order, and readElemKind chooses
     * how an element's kind byte is interpreted.
     */
    public enum ProcDependOnSelectType {
        PROC_ITEM_LIST(SoundSelectType.ITEM_LIST) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                // Item-list elements read their kind through the sound-field mapping, so 0xFF
                // marks sub-elements and 0x01..0x07 resource ids.
                return SoundElemKind.parseSoundFieldKind(payload[offset]);
            }
        },
        PROC_ON_OFF_SWITCH(SoundSelectType.ON_OFF_SWITCH) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_PICKER(SoundSelectType.PICKER) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
                // payload[offset] is the declared detail length, capped by the bytes left after
                // it, so a declared 8 with only 5 bytes remaining reads 5. Min int16 sits at
                // +1,+2, max at +3,+4, unsigned interval at +5,+6, decimal places at +7 and
                // frequency unit at +8; each field is read only when detailSize covers it.
                int detailSize = Math.min(ByteDump.toUnsignedInt(payload[offset]), payload.length - offset - 1);
                if (detailSize >= 2) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.INT_MIN_DATA, ByteDump.toSignedInt16(payload[offset + 1], payload[offset + 2])));
                }
                if (detailSize >= 4) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.INT_MAX_DATA, ByteDump.toSignedInt16(payload[offset + 3], payload[offset + 4])));
                }
                if (detailSize >= 6) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.UINT_INTERVAL_DATA, ByteDump.toUnsignedInt16(payload[offset + 5], payload[offset + 6])));
                }
                if (detailSize >= 7) {
                    int decimalPointNum = ByteDump.toUnsignedInt(payload[offset + 7]);
                    // Decimal places outside 0..3 become 0, so a byte of 5 stores 0.
                    if (decimalPointNum < 0 || decimalPointNum > 3) {
                        decimalPointNum = 0;
                    }
                    detailList.add(new DetailInfo(ElemInfoDetailType.DECIMAL_POINT_NUM, decimalPointNum));
                }
                if (detailSize >= 8) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.FREQ_UNIT, ByteDump.toByte(payload[offset + 8])));
                }
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
                // Writes details in list order, which for PICKER is the read order, so five full
                // details give back 2+2+2+1+1 = 8 bytes, matching a declared length of 8.
                for (DetailInfo detail : detailList) {
                    detail.write(byteStream);
                }
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_WARP_SLIDER(SoundSelectType.WARP_SLIDER) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
                // Signed min at +1, signed max at +2 and unsigned interval at +3, one byte each; a
                // declared length of 2 yields only min and max.
                int detailSize = Math.min(ByteDump.toUnsignedInt(payload[offset]), payload.length - offset - 1);
                if (detailSize >= 1) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA, ByteDump.toSignedInt(payload[offset + 1])));
                }
                if (detailSize >= 2) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA, ByteDump.toSignedInt(payload[offset + 2])));
                }
                if (detailSize >= 3) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA, ByteDump.toUnsignedInt(payload[offset + 3])));
                }
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
                for (DetailInfo detail : detailList) {
                    detail.write(byteStream);
                }
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_LATERAL_SLIDER(SoundSelectType.LATERAL_SLIDER) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
                // Same three one-byte fields as WARP_SLIDER, written back as one byte each.
                int detailSize = Math.min(ByteDump.toUnsignedInt(payload[offset]), payload.length - offset - 1);
                if (detailSize >= 1) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA, ByteDump.toSignedInt(payload[offset + 1])));
                }
                if (detailSize >= 2) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA, ByteDump.toSignedInt(payload[offset + 2])));
                }
                if (detailSize >= 3) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA, ByteDump.toUnsignedInt(payload[offset + 3])));
                }
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
                for (DetailInfo detail : detailList) {
                    detail.write(byteStream);
                }
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_PLUS_MINUS_BUTTON(SoundSelectType.PLUS_MINUS_BUTTON) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
                // Same three one-byte fields as WARP_SLIDER, written back as one byte each.
                int detailSize = Math.min(ByteDump.toUnsignedInt(payload[offset]), payload.length - offset - 1);
                if (detailSize >= 1) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA, ByteDump.toSignedInt(payload[offset + 1])));
                }
                if (detailSize >= 2) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA, ByteDump.toSignedInt(payload[offset + 2])));
                }
                if (detailSize >= 3) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA, ByteDump.toUnsignedInt(payload[offset + 3])));
                }
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
                for (DetailInfo detail : detailList) {
                    detail.write(byteStream);
                }
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_MULTI_ITEM_LIST(SoundSelectType.MULTI_ITEM_LIST) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_ITEM_LIST_EX_DESC(SoundSelectType.ITEM_LIST_EX_DESC) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_ITEM_LIST_EX_DESC_WiTH_DIALOG(SoundSelectType.ITEM_LIST_EX_DESC_WiTH_DIALOG) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_HIGH_LOW(SoundSelectType.HIGH_LOW) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_EQUALIZER_BAND(SoundSelectType.EQUALIZER_BAND) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
                ByteDump.toUnsignedInt(payload[offset]); // unused
                // Both detail bytes at +1 and +2 must exist, otherwise no details are added. The
                // declared length byte plays no part in these bounds.
                if (offset + 2 >= payload.length) {
                    return;
                }

                int bandNum = ByteDump.toUnsignedInt(payload[offset + 1]);
                // Band counts outside 2..10 become 2, so a byte of 12 stores 2.
                if (bandNum < 2 || bandNum > 10) {
                    bandNum = 2;
                }
                detailList.add(new DetailInfo(ElemInfoDetailType.EQUALIZER_BAND_NUM, bandNum));

                int selectNum = ByteDump.toUnsignedInt(payload[offset + 2]);
                // Level counts outside 3..21 become 3, so a byte of 1 stores 3.
                if (selectNum < 3 || selectNum > 21) {
                    selectNum = 3;
                }
                detailList.add(new DetailInfo(ElemInfoDetailType.EQUALIZER_LEVEL, selectNum));
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
                // Writes band count and level as one byte each, in the order they were read.
                for (DetailInfo detail : detailList) {
                    detail.write(byteStream);
                }
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                // Equalizer-band elements read their kind as customizable or not.
                return SoundElemKind.parseCustomizable(payload[offset]);
            }
        },
        PROC_DIRECT_SELECT_WITH_CAUTION(SoundSelectType.DIRECT_SELECT_WITH_CAUTION) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
                // Only the caution-message type at +1 is read. It is kept as an unsigned value
                // that the CAUTION_MESSAGE pattern re-validates on write.
                int detailSize = Math.min(ByteDump.toUnsignedInt(payload[offset]), payload.length - offset - 1);
                if (detailSize >= 1) {
                    detailList.add(new DetailInfo(ElemInfoDetailType.CAUTION_MESSAGE_TYPE, ByteDump.toUnsignedInt(payload[offset + 1])));
                }
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
                for (DetailInfo detail : detailList) {
                    detail.write(byteStream);
                }
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                return SoundElemKind.parseAttribute(payload[offset]);
            }
        },
        PROC_OUT_OF_RANGE(SoundSelectType.OUT_OF_RANGE) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> detailList) {
            }

            @Override
            public void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream) {
            }


            @Override
            public SoundElemKind readElemKind(byte[] payload, int offset) {
                // Out-of-range select types report UNKNOWN, so ElementInfo.write emits 0x7F for
                // their elements, and no details are read or written.
                return SoundElemKind.UNKNOWN;
            }
        };
        private final SoundSelectType selectType;

        ProcDependOnSelectType(SoundSelectType selectType) {
            this.selectType = selectType;
        }

        /**
         * Every SoundSelectType constant has a matching constant here, so the fallback is reached
         * only for a null argument.
         */
        public static ProcDependOnSelectType fromSelectType(SoundSelectType selectType) {
            for (ProcDependOnSelectType c : values()) {
                if (c.selectType == selectType) {
                    return c;
                }
            }
            return PROC_OUT_OF_RANGE;
        }

        public abstract void readDetails(byte[] payload, int offset, List<DetailInfo> detailList);

        public abstract void writeDetails(List<DetailInfo> detailList, ByteArrayOutputStream byteStream);

        public abstract SoundElemKind readElemKind(byte[] payload, int offset);

    }

    /**
     * 音響設定カテゴリ
     */
    public abstract class SoundSettingBase implements SoundCapabilityBase {
        private final int headerOffset = 2;

        /**
         * Set by each subclass constructor from the data-class byte; null when that data class is
         * not handled.
         */
        protected SoundCapabilityBase delegate;

        /**
         * Supplies the type byte that the delegates write at index 1.
         */
        public abstract SoundInfoDataType getDataType();

        /**
         * Lets each category interpret the select-type byte its own way before
         * ProcDependOnSelectType is chosen.
         */
        protected abstract SoundSelectType parseSelectType(byte selectType);

        @Override
        public ByteArrayOutputStream serialize() {

            try {
                // Returns null when delegate is null, by catching the NullPointerException of the
                // call.
                return delegate.serialize();
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        /**
         * Each isX/getX pair below tests the delegate's class; a getX returns null unless the
         * matching delegate was built.
         */
        public boolean isReplaceCategoryName() {

            return delegate instanceof ClassReplaceCategoryName;
        }

        public ClassReplaceCategoryName getReplaceCategoryName() {

            if (!isReplaceCategoryName()) {
                return null;
            }
            return (ClassReplaceCategoryName) delegate;
        }

        public boolean isSubCategoryInformation() {

            return delegate instanceof ClassSubCategoryInformation;
        }

        public ClassSubCategoryInformation getSubCategoryInformation() {

            if (!isSubCategoryInformation()) {
                return null;
            }
            return (ClassSubCategoryInformation) delegate;
        }

        public boolean isElementInformation() {

            return delegate instanceof ClassElementInformation;
        }

        public ClassElementInformation getElementInformation() {

            if (!isElementInformation()) {
                return null;
            }
            return (ClassElementInformation) delegate;
        }

        public boolean isReplaceCategoryNameExtendedDescription() {

            return delegate instanceof ClassReplaceCategoryNameExtendedDescription;
        }

        public ClassReplaceCategoryNameExtendedDescription getReplaceCategoryNameExtendedDescription() {

            if (!isReplaceCategoryNameExtendedDescription()) {
                return null;
            }
            return (ClassReplaceCategoryNameExtendedDescription) delegate;
        }

        public boolean isSubCategoryInformationExtendedDescription() {

            return delegate instanceof ClassSubCategoryInformationExtendedDescription;
        }

        public ClassSubCategoryInformationExtendedDescription getSubCategoryInformationExtendedDescription() {

            if (!isSubCategoryInformationExtendedDescription()) {
                return null;
            }
            return (ClassSubCategoryInformationExtendedDescription) delegate;
        }

        public boolean isElementInformationExtendedDescription() {

            return delegate instanceof ClassElementInformationExtendedDescription;
        }

        public ClassElementInformationExtendedDescription getElementInformationExtendedDescription() {

            if (!isElementInformationExtendedDescription()) {
                return null;
            }
            return (ClassElementInformationExtendedDescription) delegate;
        }

        public class ClassReplaceCategoryName implements SoundCapabilityBase {
            /**
             * Command, type and data class fill indices 0..2, the length byte sits at 3 and the
             * name starts at 4.
             */
            private final int headerOffset = 3;
            private final int typeOffset   = 4;
            private final int maxLength    = 255;

            private String name;

            public ClassReplaceCategoryName(byte[] payload) {

                int length = ByteDump.toUnsignedInt(payload[headerOffset]);
                ByteArrayOutputStream payload_core = new ByteArrayOutputStream();

                // Caps the length at the bytes after index 3, so a length byte of 20 in a 10-byte
                // payload gives 6.
                if (length > payload.length - typeOffset) {
                    length = payload.length - typeOffset;
                }

                // payload[3+length] is the name's last byte, and a 0x00 there is dropped: three
                // letters plus 0x00 with length 4 keep 3 bytes. With length 0 this tests the
                // length byte itself, which is 0, so length becomes -1.
                if( payload[headerOffset + length] == 0x00 ){
                    length--;
                }

                // A length of 0 or -1 yields an empty name without touching the array.
                if( length > 0 ) {
                    payload_core.write(payload, typeOffset, length);
                    // ByteArrayOutputStream.toString decodes with the platform's default charset.
                    name = payload_core.toString();
                }
                else{
                    name = "" ;
                }
            }

            public String getName() {
                return name;
            }

            @Override
            public ByteArrayOutputStream serialize() {
                // Writes the header with the enclosing category's getDataType, then the name
                // passed to StringWriter with a cap of 255.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(commandCode);
                out.write(getDataType().getCode());
                out.write(DataClassType.REPLACE_CATEGORY_NAME.getCode());
                StringWriter.writeLengthPrefixedString(name, out, maxLength);
                return out;
            }
        }

        public class ClassSubCategoryInformation implements SoundCapabilityBase {
            /**
             * Parent id at 3 and 4, count at 5, then from index 6 one entry per sub-category: a
             * two-byte id, a name length and the name.
             */
            private final int headerOffset  = 3;
            private final int countOffset   = 5;
            private final int minCount      = 1;
            private final int maxCount      = 15;
            private final int zeroValue     = 0;
            private final int maxNameLength = 255;

            private CategoryIdElementId categoryId;
            private List<SoundSubCategory> subCategories = new ArrayList<>();

            public ClassSubCategoryInformation(byte[] payload) {

                this.categoryId = new CategoryIdElementId(payload[headerOffset], payload[headerOffset + 1]);

                int subCategoryNum = ByteDump.toUnsignedInt(payload[countOffset]);
                int offset = 6;
                // Stops once fewer than 3 bytes remain for the next id and length, even if the
                // count says more.
                for (int i = 0; i < subCategoryNum && offset + 3 <= payload.length; i++) {
                    CategoryIdElementId subCategoryId = new CategoryIdElementId(payload[offset],
                            payload[offset + 1]);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Name length is capped at the bytes left, so offset 6 in a 12-byte payload
                    // allows 3. The next entry starts at offset+3+length, so offset 6 with a
                    // 4-byte name moves to 13.
                    int length = Math.min(ByteDump.toUnsignedInt(payload[offset + 2]), payload.length - offset - 3);
                    buffer.write(payload, offset + 3, length);
                    subCategories.add(new SoundSubCategory(subCategoryId, buffer.toString()));
                    offset += length + 3;
                }
            }

            public CategoryIdElementId getCategoryId() {
                return categoryId;
            }

            public List<SoundSubCategory> getSubCategories() {
                return subCategories;
            }

            @Override
            public ByteArrayOutputStream serialize() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(commandCode);
                out.write(getDataType().getCode());
                out.write(DataClassType.SUB_CATEGORY_INFORMATION.getCode());
                categoryId.writeTo(out);

                int subCategoryNum = subCategories.size();

                // A list size outside 1..15 is written as count 1 and only that many entries
                // follow, so 20 entries write the first one only.
                if (subCategoryNum < minCount || subCategoryNum > maxCount) {
                    subCategoryNum = minCount;
                }

                out.write(ByteDump.toByte(subCategoryNum));

                for (int i = 0; i < subCategoryNum; i++) {
                    SoundSubCategory c = subCategories.get(i);
                    c.categoryId.writeTo(out);
                    StringWriter.writeLengthPrefixedString(c.name, out, maxNameLength);
                }
                return out;
            }

            public class SoundSubCategory {

                CategoryIdElementId categoryId;

                String name;

                public SoundSubCategory(CategoryIdElementId categoryId, String name) {
                    this.categoryId = categoryId;
                    this.name = name;
                }


                public CategoryIdElementId getCategoryId() {
                    return categoryId;
                }

                public String getName() {
                    return name;
                }

                /**
                 * Null-safe comparison of id and name, consistent with hashCode below.
                 */
                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    SoundSubCategory that = (SoundSubCategory) o;

                    if (categoryId != null ? !categoryId.equals(that.categoryId) : that.categoryId != null)
                        return false;
                    return name != null ? name.equals(that.name) : that.name == null;
                }

                @Override
                public int hashCode() {
                    int result = categoryId != null ? categoryId.hashCode() : 0;
                    result = 31 * result + (name != null ? name.hashCode() : 0);
                    return result;
                }
            }
        }

        public class ClassElementInformation implements SoundCapabilityBase {
            /**
             * Id at 3 and 4, select type at 5 and detail length L at 6, with details at 7..6+L.
             * The element count sits at 7+L, and elements of kind, two-byte id, name length and
             * name follow from 8+L.
             */
            private final int headerOffset    = 3;
            private final int categoryOffset  = 4;
            private final int selectOffset    = 5;
            private final int detailOffset    = 6;
            private final int elementOffset   = 7;

            private List<DetailInfo> detailInfos = new ArrayList<>();
            private List<ElementInfo> elementInfos = new ArrayList<>();

            private CategoryIdElementId categoryId;
            private SoundSelectType selectType;

            public List<DetailInfo> getDetailInfos() {
                return detailInfos;
            }

            public List<ElementInfo> getElementInfos() {
                return elementInfos;
            }

            public CategoryIdElementId getCategoryId() {
                return categoryId;
            }

            public SoundSelectType getSelectType() {
                return selectType;
            }

            public ClassElementInformation(byte[] payload) {

                categoryId = new CategoryIdElementId(payload[headerOffset], payload[categoryOffset]);
                // Goes through the enclosing category's parseSelectType, so the same byte can give
                // different select types in different categories.
                selectType = parseSelectType(payload[selectOffset]);
                int detailLength = ByteDump.toUnsignedInt(payload[detailOffset]);

                ProcDependOnSelectType procDependOnSelectType = ProcDependOnSelectType.fromSelectType(selectType);
                // readDetails receives index 6, the detail length byte, and reads the detail
                // fields after it.
                procDependOnSelectType.readDetails(payload, detailOffset, detailInfos);


                int elementCountIndex = elementOffset + detailLength;
                // A count index past the end gives 0 elements.
                int elementCount = elementCountIndex < payload.length ? ByteDump.toUnsignedInt(payload[elementCountIndex]) : 0;
                int color = elementOffset + 1 + detailLength;
                // Counts above 15 are read as 1.
                if (elementCount < 0 || 15 < elementCount) {
                    elementCount = 1;
                }

                // For L = 3 the first element has its kind at 11, id at 12 and 13, name length at
                // 14 and name from 15.
                int elemKindOffset = elementOffset + 1 + detailLength;
                int idxOffset      = 1 + color;
                int subIdxOffset   = 2 + color;
                int byteOffset     = 3 + color;
                int elemOffset     = 4 + color;
                // With elemOffset at most the array length, the kind, id and length bytes at the
                // four indices before it are all in range.
                for (int i = 0; i < elementCount && elemOffset <= payload.length; i++) {
                    SoundElemKind elemKind = procDependOnSelectType.readElemKind(payload, elemKindOffset);
                    CategoryIdElementId elemId = new CategoryIdElementId(payload[idxOffset], payload[subIdxOffset]);
                    // Name size is capped at the bytes left; when elemOffset equals the array
                    // length it is 0 and the name is empty.
                    int elemSize = Math.min(ByteDump.toUnsignedInt(payload[byteOffset]), payload.length - elemOffset);

                    ByteArrayOutputStream payload_core = new ByteArrayOutputStream();
                    payload_core.write(payload, elemOffset, elemSize);
                    String elemName = payload_core.toString();

                    elementInfos.add(new ElementInfo(elemKind, elemId, elemName));

                    // All five offsets move together by the 4 fixed bytes plus the name, so an
                    // element with a 5-byte name advances them by 9.
                    elemKindOffset += 4 + elemSize;
                    idxOffset += 4 + elemSize;
                    subIdxOffset += 4 + elemSize;
                    byteOffset += 4 + elemSize;
                    elemOffset += 4 + elemSize;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(commandCode);
                out.write(getDataType().getCode());
                out.write(DataClassType.ELEMENT_INFORMATION.getCode());
                categoryId.writeTo(out);
                out.write(selectType.getCode());

                ByteArrayOutputStream out_detail = new ByteArrayOutputStream();
                // Details go to a separate stream first so their actual byte count can be written
                // before them.
                ProcDependOnSelectType.fromSelectType(selectType).writeDetails(detailInfos, out_detail);

                out.write(ByteDump.toByte(out_detail.toByteArray().length));
                // write(byte[]) is inherited from OutputStream, which declares IOException, hence
                // the catch.
                try {
                    out.write(out_detail.toByteArray());
                }
                catch (IOException e) {
                    // ignore
                }

                // Writes the full element count without the 1..15 cap applied on read.
                out.write(ByteDump.toByte(elementInfos.size()));
                for (ElementInfo e : elementInfos) {
                    e.write(out);
                }
                return out;
            }

        }

        public class ClassReplaceCategoryNameExtendedDescription implements SoundCapabilityBase {
            /**
             * Name type at 3, name length at 4, name from 5, and the description id directly after
             * the name.
             */
            private final int headerOffset = 3;
            private final int nameOffset  = 4;
            private final int typeOffset   = 5;
            private final int maxLength    = 255;

            private NameType nameType;
            private String name;
            private DescriptionID descriptionId;

            public ClassReplaceCategoryNameExtendedDescription(byte[] payload) {

                nameType = NameType.fromCode(payload[headerOffset]);

                int length = ByteDump.toUnsignedInt(payload[nameOffset]);
                ByteArrayOutputStream payload_core = new ByteArrayOutputStream();

                // Leaves one byte after the name for the description id: a 12-byte payload allows
                // at most 6 name bytes (5..10), with the id at 11.
                if (length > payload.length - typeOffset - 1) {
                    length = payload.length - typeOffset - 1;
                }
                // The untrimmed length locates the description id, so dropping a trailing 0x00
                // from the name does not shift it.
                int rawLength = length;

                // payload[4+length] is the last name byte; a 0x00 there is trimmed from the name.
                if( payload[nameOffset + length] == 0x00 ){
                    length--;
                }

                if( length > 0 ) {
                    payload_core.write(payload, typeOffset, length);
                    name = payload_core.toString();
                }
                else{
                    name = "" ;
                }

                descriptionId = DescriptionID.fromCode(payload[nameOffset + rawLength + 1]);
            }

            public DescriptionID getDescriptionId() {
                return descriptionId;
            }

            public NameType getNameType() {
                return nameType;
            }

            public String getName() {
                return name;
            }

            @Override
            public ByteArrayOutputStream serialize() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(commandCode);
                out.write(getDataType().getCode());
                out.write(DataClassType.REPLACE_CATEGORY_NAME_EXTENDED_DESCRIPTION.getCode());
                out.write(nameType.getCode());
                StringWriter.writeLengthPrefixedString(name, out, maxLength);
                // The description id follows the name, matching the read order.
                out.write(descriptionId.getCode());
                return out;
            }
        }

        public class ClassSubCategoryInformationExtendedDescription implements SoundCapabilityBase {
            /**
             * Each sub-category adds a name type before the length and a description id after the
             * name, 5 fixed bytes per entry.
             */
            private final int headerOffset  = 3;
            private final int countOffset   = 5;
            private final int minCount      = 1;
            private final int maxCount      = 15;
            private final int maxNameLength = 255;

            CategoryIdElementId categoryId;
            private List<SoundInfoSubCategory> subCategories = new ArrayList<>();

            public ClassSubCategoryInformationExtendedDescription(byte[] payload) {

                this.categoryId = new CategoryIdElementId(payload[headerOffset], payload[headerOffset + 1]);

                int subCategoryNum = ByteDump.toUnsignedInt(payload[countOffset]);
                int offset = 6;
                // Requires 5 bytes from offset before reading an entry.
                for (int i = 0; i < subCategoryNum && offset + 5 <= payload.length; i++) {
                    CategoryIdElementId subCategoryId = new CategoryIdElementId(payload[offset],
                            payload[offset + 1]);
                    NameType subCategoryNameType = NameType.fromCode(payload[offset+2]);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Caps the name so the description byte stays inside the array: with offset 6,
                    // a 3-byte name occupies 10..12, the id sits at 13 and the next entry starts
                    // at 14.
                    int length = Math.min(ByteDump.toUnsignedInt(payload[offset + 3]), payload.length - offset - 5);
                    buffer.write(payload, offset + 4, length);
                    DescriptionID subCategoryDescription = DescriptionID.fromCode(payload[offset + 3 + length+1]);
                    subCategories.add(new SoundInfoSubCategory(subCategoryId, subCategoryNameType, buffer.toString(), subCategoryDescription));
                    offset += length + 5;
                }
            }

            public CategoryIdElementId getCategoryId() {
                return categoryId;
            }

            public List<SoundInfoSubCategory> getSubCategories() {
                return subCategories;
            }

            @Override
            public ByteArrayOutputStream serialize() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(commandCode);
                out.write(getDataType().getCode());
                out.write(DataClassType.SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION.getCode());
                categoryId.writeTo(out);

                int subCategoryNum = subCategories.size();

                // Same 1..15 count rule as ClassSubCategoryInformation: sizes outside it write
                // count 1 and one entry.
                if (subCategoryNum < minCount || subCategoryNum > maxCount) {
                    subCategoryNum = minCount;
                }

                out.write(ByteDump.toByte(subCategoryNum));

                for (int i = 0; i < subCategoryNum; i++) {
                    SoundInfoSubCategory c = subCategories.get(i);
                    c.categoryId.writeTo(out);
                    out.write(c.nameType.getCode());
                    StringWriter.writeLengthPrefixedString(c.name, out, maxNameLength);
                    out.write(c.descriptionId.getCode());
                }
                return out;
            }

            public class SoundInfoSubCategory {

                CategoryIdElementId categoryId;
                NameType nameType;
                String name;
                DescriptionID descriptionId;

                public SoundInfoSubCategory(CategoryIdElementId categoryId, NameType nameType, String name, DescriptionID descriptionId) {
                    this.categoryId = categoryId;
                    this.nameType = nameType;
                    this.name = name;
                    this.descriptionId = descriptionId;
                }

                public DescriptionID getDescriptionId() {
                    return descriptionId;
                }

                public NameType getNameType() {
                    return nameType;
                }

                public CategoryIdElementId getCategoryId() {
                    return categoryId;
                }

                public String getName() {
                    return name;
                }

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    SoundInfoSubCategory that = (SoundInfoSubCategory) o;

                    // Compares all four fields, matching the fields hashed in hashCode.
                    if (!categoryId.equals(that.categoryId)) return false;
                    if (nameType != that.nameType) return false;
                    if (!name.equals(that.name)) return false;
                    return descriptionId == that.descriptionId;
                }

                @Override
                public int hashCode() {
                    return Objects.hash(categoryId, nameType, name, descriptionId);
                }
            }
        }

        public class ClassElementInformationExtendedDescription implements SoundCapabilityBase {
            /**
             * Same header as ClassElementInformation, but each element carries a name type before
             * its name length and a description id after its name, 6 fixed bytes each.
             */
            final int headerOffset    = 3;
            final int countOffset   = 5;
            final int detailOffset    = 6;

            private List<DetailInfo> detailInfos = new ArrayList<>();
            private List<ElementInfoExtendedDescription> elementInfos = new ArrayList<>();

            private CategoryIdElementId categoryId;
            private SoundSelectType selectType;

            public List<DetailInfo> getDetailInfos() {
                return detailInfos;
            }

            public List<ElementInfoExtendedDescription> getElementInfos() {
                return elementInfos;
            }

            public CategoryIdElementId getCategoryId() {
                return categoryId;
            }

            public SoundSelectType getSelectType() {
                return selectType;
            }

            public ClassElementInformationExtendedDescription(byte[] payload) {

                categoryId = new CategoryIdElementId(payload[headerOffset], payload[headerOffset+1]);
                // Reads the select byte with SoundSelectType.fromCode rather than the category's
                // parseSelectType, so no per-category narrowing applies.
                selectType = SoundSelectType.fromCode(payload[countOffset]);
                int detailLength = ByteDump.toUnsignedInt(payload[detailOffset]);

                ProcDependOnSelectType procDependOnSelectType = ProcDependOnSelectType.fromSelectType(selectType);
                procDependOnSelectType.readDetails(payload, detailOffset, detailInfos);


                // The element count sits at 7+L and the first element at 8+L.
                int elementCountIndex = detailOffset + 1 + detailLength;
                int elementCount = elementCountIndex < payload.length ? ByteDump.toUnsignedInt(payload[elementCountIndex]) : 0;
                int color = detailOffset + 2 + detailLength;

                // 要素: 種別, ID(2), 名前種別, 名前長, 名前, 説明 ID
                int elemKindOffset = color;
                int idxOffset      = 1 + color;
                int subIdxOffset   = 2 + color;
                int byteOffset     = 3 + color;
                // For L = 0 the kind is at 8, id at 9 and 10, name type at 11, name length at 12
                // and name from 13.
                int elemOffset     = 5 + color;
                // No cap on the count here; the loop ends once the name start reaches the end of
                // the array.
                for (int i = 0; i < elementCount && elemOffset < payload.length; i++) {
                    SoundElemKind elemKind = procDependOnSelectType.readElemKind(payload, elemKindOffset);
                    CategoryIdElementId elemId = new CategoryIdElementId(payload[idxOffset], payload[subIdxOffset]);
                    NameType nameType = NameType.fromCode(payload[byteOffset]);
                    // Leaves one byte after the name for the description id.
                    int elemSize = Math.min(ByteDump.toUnsignedInt(payload[byteOffset+1]), payload.length - elemOffset - 1);

                    ByteArrayOutputStream payload_core = new ByteArrayOutputStream();
                    payload_core.write(payload, elemOffset, elemSize);
                    String elemName = payload_core.toString();

                    DescriptionID description = DescriptionID.fromCode(payload[elemOffset + elemSize]);

                    elementInfos.add(new ElementInfoExtendedDescription(elemId, elemKind, nameType, elemName, description));

                    // Offsets advance by the 6 fixed bytes plus the name, so a 4-byte name moves
                    // every offset by 10.
                    elemKindOffset += 6 + elemSize;
                    idxOffset += 6 + elemSize;
                    subIdxOffset += 6 + elemSize;
                    byteOffset += 6 + elemSize;
                    elemOffset += 6 + elemSize;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(commandCode);
                out.write(getDataType().getCode());
                out.write(DataClassType.ELEMENT_INFORMATION_EXTENDED_DESCRIPTION.getCode());
                categoryId.writeTo(out);
                out.write(selectType.getCode());

                ByteArrayOutputStream out_detail = new ByteArrayOutputStream();
                ProcDependOnSelectType.fromSelectType(selectType).writeDetails(detailInfos, out_detail);

                out.write(ByteDump.toByte(out_detail.toByteArray().length));
                try {
                    out.write(out_detail.toByteArray());
                }
                catch (IOException e) {
                    // ignore
                }

                int infoSize = elementInfos.size();
                // Lists of more than 15 entries write count 1 and one element.
                if (infoSize < 0 || infoSize > 15) {
                    infoSize = 1;
                }
                out.write(ByteDump.toByte(infoSize));
                for (int i = 0; i < infoSize; i++) {
                    ElementInfoExtendedDescription e = elementInfos.get(i);
                    // Field order mirrors the constructor: kind, id, name type, name, description
                    // id.
                    out.write(e.kind.getCode());
                    e.categoryId.writeTo(out);
                    out.write(e.nameType.getCode());
                    StringWriter.writeLengthPrefixedString(e.name, out, 255);
                    out.write(e.descriptionId.getCode());
                }
                return out;
            }

        }


    }

    /**
     * Shared contract of the capabilities and delegates here: produce the whole message, starting
     * with the command code and the type byte.
     */
    public interface SoundCapabilityBase {
        ByteArrayOutputStream serialize();
    }


}
