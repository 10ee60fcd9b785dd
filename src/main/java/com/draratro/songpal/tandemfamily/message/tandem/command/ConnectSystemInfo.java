/*
 * Decodes and re-encodes a connect-system-info payload in which byte 1 selects one of several
 * capability kinds. The parsed result is kept in a single capability field, and the decoded input
 * is kept in rawBytes. decode, or readCapability, dispatches on byte 1 to a capability class. Most
 * capability classes then dispatch on byte 2 to a data class that parses category ids,
 * length-prefixed texts and select-type-specific details. Enums whose constants carry their own
 * methods decide how detail blocks and element kinds are read and written. encodeToStream asks the
 * stored capability to serialize, so nothing is produced until a payload has been decoded or read.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;
import com.draratro.songpal.tandemfamily.message.tandem.param.PossibilityOfFileTransferInMultiConnection;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ConnectSystemInfo extends Payload {
    /**
     * Tag for the verbose and error log lines written while parsing element, preset and
     * network-setting data.
     */
    private static final String TAG = ConnectSystemInfo.class.getSimpleName();


    /**
     * Copy of the last array passed to decode. readCapability leaves it untouched, so after
     * readCapability it may still hold an earlier input, or null.
     */
    private byte[] rawBytes;

    /**
     * Codes for payload byte 1, which picks the capability class that decode and readCapability
     * build.
     */
    public enum CapSystemInfoDataType {
        SUPPORTED_SYSTEM_SETUP_CATEGORY((byte) 0x00),
        SPEAKER_SETUP((byte) 0x10),
        DISPLAY((byte) 0x11),
        POWER_STATUS((byte) 0x12),
        CLOCK_TIMER((byte) 0x13),
        WHOLE_SYSTEM_SETUP_INFO((byte) 0x20),
        ZONE_POWER((byte) 0x30),
        SYSTEM((byte) 0x31),
        C4A((byte) 0x32),
        LIGHTING((byte) 0x33),
        SPEAKER_ACTION_CONTROL((byte) 0x34),
        HARDWARE_KEY_ASSIGNMENT((byte) 0x35),
        SUPPORTED_NW_SETTING_TYPE((byte) 0x36),
        PAIRING_DEVICE_MANAGEMENT((byte) 0x37),
        OUT_OF_RANGE((byte) 0xFF);

        private final byte value;

        CapSystemInfoDataType(byte value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants. Any byte with no matching constant maps to OUT_OF_RANGE,
         * which both dispatch switches turn into a null capability.
         */
        public static CapSystemInfoDataType fromByte(byte value) {
            for (CapSystemInfoDataType type : CapSystemInfoDataType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Codes for the data-class byte. It sits at index 2 for most capabilities; for whole-system
     * setup it sits at index 3, behind the category count. It picks the data class that parses the
     * rest.
     */
    public enum DataClassType {
        REPLACE_CATEGORY_NAME((byte) 0x00),
        SUB_CATEGORY_INFORMATION((byte) 0x01),
        ELEMENT_INFORMATION((byte) 0x02),
        PRESET_INFORMATION((byte) 0x11),
        SUPPORTED_NW_SETTING_TYPE_INFORMATION((byte) 0x20),
        SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION((byte) 0x21),
        ELEMENT_INFORMATION_EXTENDED_DESCRIPTION((byte) 0x22),
        OUT_OF_RANGE((byte) 0xFF);

        private final byte value;

        DataClassType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Unmatched bytes map to OUT_OF_RANGE, which has no case in the dispatch switches, so
         * dataClass stays null.
         */
        public static DataClassType fromByte(byte value) {
            for (DataClassType type : DataClassType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    /**
     * Codes for the select-type byte at index 5 of element and preset information. Each code that
     * has a matching processor constant decides how detail bytes and kind bytes are read.
     */
    public enum SelectType {
        ITEM_LIST((byte) 0x00),
        ON_OFF_SWITCH((byte) 0x01),
        PICKER((byte) 0x02),
        WARP_SLIDER((byte) 0x03),
        LATERAL_SLIDER((byte) 0x04),
        PLUS_MINUS_BUTTON((byte) 0x05),
        MULTI_ITEM_LIST((byte) 0x06),
        ITEM_LIST_EX_DESC((byte) 0x07),
        ITEM_LIST_EX_DESC_WiTH_DIALOG((byte) 0x08),
        DIRECT_EXECUTE((byte) 0x20),
        LABEL((byte) 0x21),
        ZONE_POWER_ON_OFF((byte) 0x30),
        GMTUTC_ZONE((byte) 0x31),
        JOBDIAL((byte) 0x32),
        OUT_OF_RANGE((byte) 0xFF);

        private final byte value;

        SelectType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Unlike the other lookups, an unknown byte falls back to ITEM_LIST rather than
         * OUT_OF_RANGE. An unrecognised select type is therefore parsed with the item-list rules:
         * the element kind is read from the data and no details are kept. For example, 0x09 yields
         * ITEM_LIST.
         */
        public static SelectType fromByte(byte value) {
            for (SelectType type : SelectType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ITEM_LIST;
        }
    }

    /**
     * Kind byte that leads each element entry. Only the item-list processor takes its value from
     * the data.
     */
    public enum ElemInfoElemKind {
        NO_ATTRIBUTE((byte) 0x00),
        HAS_SUB_ELEMENT((byte) 0x01);

        private final byte value;

        ElemInfoElemKind(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Any byte other than 0x00 or 0x01 maps to NO_ATTRIBUTE.
         */
        public static ElemInfoElemKind fromByte(byte value) {
            for (ElemInfoElemKind kind : ElemInfoElemKind.values()) {
                if (kind.value == value) {
                    return kind;
                }
            }
            return NO_ATTRIBUTE;
        }
    }

    /**
     * Detail value types. Each constant knows how many bytes its value takes when written back:
     * the INT and UINT kinds write two bytes, the others one byte, and UNKNOWN writes nothing. The
     * type code itself is never written, so a reader of the encoded block relies on field position
     * alone.
     */
    public enum ElemInfoDetailType {
        INT_MAX_DATA((byte) 0x00) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                // Writes the low 16 bits, high byte first. For example, 65535 becomes FF FF and
                // 0x0102 becomes 01 02; anything above 16 bits is dropped.
                stream.write((byte) ((value & 0xff00) >> 8));
                stream.write((byte) (value & 0xff));
            }
        },
        INT_MIN_DATA((byte) 0x01) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write((byte) ((value & 0xff00) >> 8));
                stream.write((byte) (value & 0xff));
            }
        },
        UINT_INTERVAL_DATA((byte) 0x02) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write((byte) ((value & 0xff00) >> 8));
                stream.write((byte) (value & 0xff));
            }
        },
        DECIMAL_POINT((byte) 0x03) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                // Single-byte values go through ByteDump.toByte, so each of these kinds adds
                // exactly one byte to the detail block.
                stream.write(ByteDump.toByte(value));
            }
        },
        UNIT_NAME_TYPE((byte) 0x04) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write(ByteDump.toByte(value));
            }
        },
        BYTE_MAX_DATA((byte) 0x10) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write(ByteDump.toByte(value));
            }
        },
        BYTE_MIN_DATA((byte) 0x11) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write(ByteDump.toByte(value));
            }
        },
        UBYTE_INTERVAL_DATA((byte) 0x12) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write(ByteDump.toByte(value));
            }
        },
        UBYTE_LOWEST_INTENSICTY_TYPE((byte) 0x13) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
                stream.write(ByteDump.toByte(value));
            }
        },
        /**
         * Used by the default DetailInfo. Writing it emits no bytes, so it adds nothing to the
         * detail length that serialize puts in front of the block.
         */
        UNKNOWN((byte) 0xFF) {
            @Override
            public void writeValue(int value, ByteArrayOutputStream stream) {
            }
        };

        private final byte value;

        /**
         * Implemented by each constant and called from DetailInfo.write in list order. The order
         * of a details list is therefore the byte order of the encoded detail block.
         */
        abstract public void writeValue(int value, ByteArrayOutputStream stream);

        ElemInfoDetailType(byte value) {
            this.value = value;
        }
    }

    /**
     * Kind byte that leads each preset entry.
     */
    public enum PresetInfoPresetKind {
        OFF((byte) 0x00),
        FIXED_PRESET((byte) 0x01),
        CUSTOM_PRESET((byte) 0x02);

        private final byte value;

        PresetInfoPresetKind(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Bytes other than 0x00, 0x01 and 0x02 fall back to OFF.
         */
        public static PresetInfoPresetKind fromByte(byte value) {
            for (PresetInfoPresetKind kind : PresetInfoPresetKind.values()) {
                if (kind.value == value) {
                    return kind;
                }
            }
            return OFF;
        }
    }

    /**
     * Values listed by the supported-network-setting data class, one byte each.
     */
    public enum SupportedNetworkSettingType {
        WIFI_OSUSOWAKE((byte) 0x00),
        GOOGLE_HOME_APP((byte) 0x01),
        OUT_OF_RANGE((byte) 0xFF);

        private final byte value;

        SupportedNetworkSettingType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Unknown bytes map to OUT_OF_RANGE. That constant is still stored in the list and is
         * written back as 0xFF.
         */
        public static SupportedNetworkSettingType fromByte(byte value) {
            for (SupportedNetworkSettingType type : SupportedNetworkSettingType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OUT_OF_RANGE;
        }
    }

    /**
     * Chooses, from the select type, how each preset's kind byte is interpreted. Only ITEM_LIST
     * reads it from the data.
     */
    public enum PresetInfoProcDependOnSelectType {
        PROC_ITEM_LIST(SelectType.ITEM_LIST) {
            @Override
            public PresetInfoPresetKind readPresetKind(byte[] payload, int offset) {
                // Reads the kind byte at the start of the entry. Any value outside 0x00 to 0x02
                // becomes OFF.
                return PresetInfoPresetKind.fromByte(payload[offset]);
            }
        },
        PROC_OUT_OF_RANGE(SelectType.OUT_OF_RANGE) {
            @Override
            public PresetInfoPresetKind readPresetKind(byte[] payload, int offset) {
                // The kind byte is skipped and every preset for these select types reports OFF, so
                // serialize later writes 0x00 in its place.
                return PresetInfoPresetKind.OFF;
            }
        };

        private final SelectType selectType;

        PresetInfoProcDependOnSelectType(SelectType selectType) {
            this.selectType = selectType;
        }

        /**
         * Every select type other than ITEM_LIST has no constant of its own and lands on
         * PROC_OUT_OF_RANGE.
         */
        public static PresetInfoProcDependOnSelectType fromSelectType(SelectType selectType) {
            for (PresetInfoProcDependOnSelectType proc : PresetInfoProcDependOnSelectType.values()) {
                if (proc.selectType == selectType) {
                    return proc;
                }
            }
            return PROC_OUT_OF_RANGE;
        }

        abstract public PresetInfoPresetKind readPresetKind(byte[] payload, int offset);
    }

    /**
     * Per-select-type rules for element information: how to read the detail block, whether to take
     * each element's kind byte from the data, and how to write the details back. The detail block
     * starts with a length byte at the given offset, and each reader uses that length to decide
     * how many fields to take.
     */
    public enum ElemInfoProcDependOnSelectType {
        /**
         * The only processor that takes element kinds from the data. Detail bytes of any declared
         * length are skipped by the caller and not kept, so serialize writes a detail length of 0
         * for item lists.
         */
        PROC_ITEM_LIST(SelectType.ITEM_LIST) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.fromByte(payload[offset]);
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        /**
         * On/off switches ignore both the detail block and the element kind byte. The caller still
         * advances past the kind byte with the same stride.
         */
        PROC_ON_OFF(SelectType.ON_OFF_SWITCH) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        PROC_PICKER(SelectType.PICKER) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
                // Length byte of the detail block. Each field is taken only if the block is long
                // enough to hold it: minimum at bytes 1-2, maximum at 3-4, interval at 5-6,
                // decimal point at 7 and unit name type at 8. For example, length 6 gives minimum,
                // maximum and interval only, and length 1 gives nothing.
                int length = ByteDump.toUnsignedInt(payload[offset]);
                if (length >= 2) {
                    // Two consecutive bytes are combined by ByteDump.toSignedInt16. INT_MIN_DATA
                    // later writes the low 16 bits high byte first into the same two positions.
                    details.add(new DetailInfo(ElemInfoDetailType.INT_MIN_DATA,
                            ByteDump.toSignedInt16(payload[offset + 1], payload[offset + 2])));
                }
                if (length >= 4) {
                    details.add(new DetailInfo(ElemInfoDetailType.INT_MAX_DATA,
                            ByteDump.toSignedInt16(payload[offset + 3], payload[offset + 4])));
                }
                if (length >= 6) {
                    // The interval is read with the unsigned 16-bit conversion, and writing keeps
                    // only the low 16 bits.
                    details.add(new DetailInfo(ElemInfoDetailType.UINT_INTERVAL_DATA,
                            ByteDump.toUnsignedInt16(payload[offset + 5], payload[offset + 6])));
                }
                if (length >= 7) {
                    // Decimal-point values outside 0 to 3 are replaced by 0; for example, a byte
                    // of 5 is stored as 0.
                    int decimalPoint = ByteDump.toUnsignedInt(payload[offset + 7]);
                    if (decimalPoint < 0 || decimalPoint > 3) {
                        decimalPoint = 0;
                    }
                    details.add(new DetailInfo(ElemInfoDetailType.DECIMAL_POINT, decimalPoint));
                }
                if (length >= 8) {
                    details.add(new DetailInfo(ElemInfoDetailType.UNIT_NAME_TYPE,
                            ByteDump.toUnsignedInt(payload[offset + 8])));
                }
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
                // Details are written in the order they were read (minimum, maximum, interval,
                // decimal point, unit). A full picker block is 2+2+2+1+1 = 8 bytes, and serialize
                // puts that count in front of it.
                for (DetailInfo detail : details) {
                    detail.write(stream);
                }
            }
        },
        PROC_WARP_SLIDER(SelectType.WARP_SLIDER) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
                // Up to three one-byte fields: signed minimum, signed maximum and unsigned
                // interval. Declared bytes beyond the third are ignored by the switch, though the
                // caller still skips them by the length. For example, length 2 yields only minimum
                // and maximum.
                int length = ByteDump.toUnsignedInt(payload[offset]);
                for (int i = 1; i <= length; i++) {
                    switch (i) {
                        case 1:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA,
                                    ByteDump.toSignedInt(payload[offset + 1])));
                            break;
                        case 2:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA,
                                    ByteDump.toSignedInt(payload[offset + 2])));
                            break;
                        case 3:
                            details.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA,
                                    ByteDump.toUnsignedInt(payload[offset + 3])));
                            break;
                    }
                }
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
                // Writes one byte per detail, so the re-encoded length equals the number of
                // details read, at most 3 for this select type.
                for (DetailInfo detail : details) {
                    detail.write(stream);
                }
            }
        },
        /**
         * Same three-field layout and parsing as the warp slider.
         */
        PROC_LATERAL_SLIDER(SelectType.LATERAL_SLIDER) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
                int length = ByteDump.toUnsignedInt(payload[offset]);
                for (int i = 1; i <= length; i++) {
                    switch (i) {
                        case 1:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA,
                                    ByteDump.toSignedInt(payload[offset + 1])));
                            break;
                        case 2:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA,
                                    ByteDump.toSignedInt(payload[offset + 2])));
                            break;
                        case 3:
                            details.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA,
                                    ByteDump.toUnsignedInt(payload[offset + 3])));
                            break;
                    }
                }
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
                for (DetailInfo detail : details) {
                    detail.write(stream);
                }
            }
        },
        /**
         * Same three-field layout as the sliders: signed minimum, signed maximum, unsigned
         * interval.
         */
        PROC_PLUS_MINUS_BUTTON(SelectType.PLUS_MINUS_BUTTON) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
                int length = ByteDump.toUnsignedInt(payload[offset]);
                for (int i = 1; i <= length; i++) {
                    switch (i) {
                        case 1:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA,
                                    ByteDump.toSignedInt(payload[offset + 1])));
                            break;
                        case 2:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA,
                                    ByteDump.toSignedInt(payload[offset + 2])));
                            break;
                        case 3:
                            details.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA,
                                    ByteDump.toUnsignedInt(payload[offset + 3])));
                            break;
                    }
                }
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
                for (DetailInfo detail : details) {
                    detail.write(stream);
                }
            }
        },
        /**
         * Multi-item lists keep no details and report NO_ATTRIBUTE for every element, so the
         * encoded detail length is 0.
         */
        PROC_MULTI_ITEM_LIST(SelectType.MULTI_ITEM_LIST) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        /**
         * Direct-execute entries keep no details, and their kind byte is replaced by NO_ATTRIBUTE.
         */
        PROC_DIRECT_EXECUTE(SelectType.DIRECT_EXECUTE) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        /**
         * Labels keep no details, and their kind byte is replaced by NO_ATTRIBUTE.
         */
        PROC_LABEL(SelectType.LABEL) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        /**
         * Zone power on/off entries keep no details, and their kind byte is replaced by
         * NO_ATTRIBUTE.
         */
        PROC_ZONE_POWER_ONF_OFF(SelectType.ZONE_POWER_ON_OFF) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        /**
         * Time-zone entries keep no details, and their kind byte is replaced by NO_ATTRIBUTE.
         */
        PROC_GMTUTC_ZONE(SelectType.GMTUTC_ZONE) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        },
        PROC_JOBDIAL(SelectType.JOBDIAL) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
                // Like the sliders, plus a fourth unsigned byte stored as
                // UBYTE_LOWEST_INTENSICTY_TYPE. A declared length of 4 yields four details and a
                // re-encoded block of four bytes.
                int length = ByteDump.toUnsignedInt(payload[offset]);
                for (int i = 1; i <= length; i++) {
                    switch (i) {
                        case 1:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MIN_DATA,
                                    ByteDump.toSignedInt(payload[offset + 1])));
                            break;
                        case 2:
                            details.add(new DetailInfo(ElemInfoDetailType.BYTE_MAX_DATA,
                                    ByteDump.toSignedInt(payload[offset + 2])));
                            break;
                        case 3:
                            details.add(new DetailInfo(ElemInfoDetailType.UBYTE_INTERVAL_DATA,
                                    ByteDump.toUnsignedInt(payload[offset + 3])));
                            break;
                        case 4:
                            details.add(new DetailInfo(ElemInfoDetailType.UBYTE_LOWEST_INTENSICTY_TYPE,
                                    ByteDump.toUnsignedInt(payload[offset + 4])));
                            break;
                    }
                }
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
                for (DetailInfo detail : details) {
                    detail.write(stream);
                }
            }
        },
        /**
         * Fallback for select types with no processor of their own (ITEM_LIST_EX_DESC,
         * ITEM_LIST_EX_DESC_WiTH_DIALOG and OUT_OF_RANGE). Details are dropped and kinds are
         * forced to NO_ATTRIBUTE.
         */
        PROC_OUT_OF_RANGE(SelectType.OUT_OF_RANGE) {
            @Override
            public void readDetails(byte[] payload, int offset, List<DetailInfo> details) {
            }

            @Override
            public ElemInfoElemKind readElemKind(byte[] payload, int offset) {
                return ElemInfoElemKind.NO_ATTRIBUTE;
            }

            @Override
            public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream) {
            }
        };

        private final SelectType selectType;

        ElemInfoProcDependOnSelectType(SelectType selectType) {
            this.selectType = selectType;
        }

        /**
         * Linear scan by select type. A select type with no constant gets PROC_OUT_OF_RANGE.
         */
        public static ElemInfoProcDependOnSelectType fromSelectType(SelectType selectType) {
            for (ElemInfoProcDependOnSelectType proc : ElemInfoProcDependOnSelectType.values()) {
                if (proc.selectType == selectType) {
                    return proc;
                }
            }
            return PROC_OUT_OF_RANGE;
        }

        /**
         * Reads from the length byte at offset and appends to details. It moves no caller pointer,
         * because callers skip the whole block using its length byte.
         */
        abstract public void readDetails(byte[] payload, int offset, List<DetailInfo> details);

        abstract public ElemInfoElemKind readElemKind(byte[] payload, int offset);

        abstract public void writeDetails(List<DetailInfo> details, ByteArrayOutputStream stream);
    }

    /**
     * Parsed result of the last decode or readCapability call. It is null before either runs,
     * after a payload shorter than two bytes, and when byte 1 is not a listed type.
     */
    private TypeCapabilityBase capability;

    public ConnectSystemInfo() {
        // Fixes the command code from Command.CONNECT_SYSTEM_INFO. Every serialize in this class
        // writes that commandCode as the first byte.
        super(Command.CONNECT_SYSTEM_INFO.getCode());
    }

    /**
     * Returns null unless the current capability is this class. Every typed getter in this class
     * follows the same pattern.
     */
    public CapabilitySupportedNetworkSettingType getSupportedNetworkSettingType() {

        if (!isSupportedNetworkSettingType()) {
            return null;
        }
        return (CapabilitySupportedNetworkSettingType) capability;
    }

    public SupportedSystemSetupCategory getSupportedSystemSetupCategory() {

        if (!isSupportedSystemSetupCategory()) {
            return null;
        }
        return (SupportedSystemSetupCategory) capability;
    }

    public CapabilitySystem getCapabilitySystem() {

        if (!isCapabilitySystem()) {
            return null;
        }
        return (CapabilitySystem) capability;
    }

    public CapabilityWholeSystemSetup getCapabilityWholeSystemSetup() {

        if (!isCapabilityWholeSystemSetup()) {
            return null;
        }
        return (CapabilityWholeSystemSetup) capability;
    }

    public CapabilityZonePower getCapabilityZonePower() {

        if (!isCapabilityZonePower()) {
            return null;
        }
        return (CapabilityZonePower) capability;
    }

    /**
     * instanceof is false for null, so every is* check on the capability reports false before a
     * payload has been decoded.
     */
    public boolean isCapabilityC4A() {

        return capability instanceof CapabilityC4A;
    }

    public boolean isCapabilityClockTimer() {

        return capability instanceof CapabilityClockTimer;
    }

    public boolean isCapabilityDisplay() {

        return capability instanceof CapabilityDisplay;
    }

    public boolean isCapabilityHardwareKeyAssignment() {

        return capability instanceof CapabilityHardwareKeyAssignment;
    }

    public boolean isCapabilityLighting() {

        return capability instanceof CapabilityLighting;
    }

    public boolean isCapabilityPairingDeviceManagement() {

        return capability instanceof CapabilityPairingDeviceManagement;
    }

    public boolean isCapabilityPowerStatus() {

        return capability instanceof CapabilityPowerStatus;
    }

    public boolean isCapabilitySpeakerActionControl() {

        return capability instanceof CapabilitySpeakerActionControl;
    }

    public boolean isCapabilitySpeakerSetup() {

        return capability instanceof CapabilitySpeakerSetup;
    }

    /**
     * Checks the capability class. CapabilityBase has a method of the same name that instead
     * checks the data class.
     */
    public boolean isSupportedNetworkSettingType() {

        return capability instanceof CapabilitySupportedNetworkSettingType;
    }

    public boolean isSupportedSystemSetupCategory() {

        return capability instanceof SupportedSystemSetupCategory;
    }

    public boolean isCapabilitySystem() {

        return capability instanceof CapabilitySystem;
    }

    public boolean isCapabilityWholeSystemSetup() {

        return capability instanceof CapabilityWholeSystemSetup;
    }

    public boolean isCapabilityZonePower() {

        return capability instanceof CapabilityZonePower;
    }

    /**
     * Same dispatch as decode, but rawBytes is not stored. A payload shorter than two bytes, or
     * one with an unknown byte 1, clears the capability. For example, {cmd, 0x12, ...} builds a
     * CapabilityPowerStatus.
     */
    public void readCapability(byte[] payload) {

        if (payload.length < 2) {
            capability = null;
            return;
        }
        // Byte 0 is not inspected here; the capability classes use byte 1 for the type and read
        // their data from byte 2 onward.
        CapSystemInfoDataType type = CapSystemInfoDataType.fromByte(payload[1]);
        switch (type) {
            case SUPPORTED_SYSTEM_SETUP_CATEGORY:
                capability = new SupportedSystemSetupCategory(payload);
                break;
            case SPEAKER_SETUP:
                capability = new CapabilitySpeakerSetup(payload);
                break;
            case DISPLAY:
                capability = new CapabilityDisplay(payload);
                break;
            case POWER_STATUS:
                capability = new CapabilityPowerStatus(payload);
                break;
            case CLOCK_TIMER:
                capability = new CapabilityClockTimer(payload);
                break;
            case WHOLE_SYSTEM_SETUP_INFO:
                capability = new CapabilityWholeSystemSetup(payload);
                break;
            case ZONE_POWER:
                capability = new CapabilityZonePower(payload);
                break;
            case SYSTEM:
                capability = new CapabilitySystem(payload);
                break;
            case C4A:
                capability = new CapabilityC4A(payload);
                break;
            case LIGHTING:
                capability = new CapabilityLighting(payload);
                break;
            case SPEAKER_ACTION_CONTROL:
                capability = new CapabilitySpeakerActionControl(payload);
                break;
            case HARDWARE_KEY_ASSIGNMENT:
                capability = new CapabilityHardwareKeyAssignment(payload);
                break;
            case SUPPORTED_NW_SETTING_TYPE:
                capability = new CapabilitySupportedNetworkSettingType(payload);
                break;
            case PAIRING_DEVICE_MANAGEMENT:
                capability = new CapabilityPairingDeviceManagement(payload);
                break;
            default:
                // Reached for OUT_OF_RANGE, that is, for byte 1 values not listed in
                // CapSystemInfoDataType.
                capability = null;
                break;
        }
    }


    /**
     * Delegates to the stored capability. When capability is null the dereference throws, the
     * exception is caught, and the result is null. A capability whose own serialize returns null
     * also yields null here.
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {

        ByteArrayOutputStream stream;
        try {
            stream = capability.serialize();
        } catch (NullPointerException e) {
            return null;
        }
        return stream;
    }

    @Override
    public void decode(byte[] bytes) {

        // Copied before the length check, so even a too-short payload is kept for getRawBytes.
        rawBytes = Arrays.copyOf(bytes, bytes.length);
        // Arrays of length 0 or 1 have no type byte, so no capability is built.
        if (bytes.length < 2) {
            capability = null;
            return;
        }
        // Dispatch identical to readCapability. A change to one switch must be repeated in the
        // other, or the two entry points will build different capabilities for the same bytes.
        CapSystemInfoDataType type = CapSystemInfoDataType.fromByte(bytes[1]);
        switch (type) {
            case SUPPORTED_SYSTEM_SETUP_CATEGORY:
                capability = new SupportedSystemSetupCategory(bytes);
                break;
            case SPEAKER_SETUP:
                capability = new CapabilitySpeakerSetup(bytes);
                break;
            case DISPLAY:
                capability = new CapabilityDisplay(bytes);
                break;
            case POWER_STATUS:
                capability = new CapabilityPowerStatus(bytes);
                break;
            case CLOCK_TIMER:
                capability = new CapabilityClockTimer(bytes);
                break;
            case WHOLE_SYSTEM_SETUP_INFO:
                capability = new CapabilityWholeSystemSetup(bytes);
                break;
            case ZONE_POWER:
                capability = new CapabilityZonePower(bytes);
                break;
            case SYSTEM:
                capability = new CapabilitySystem(bytes);
                break;
            case C4A:
                capability = new CapabilityC4A(bytes);
                break;
            case LIGHTING:
                capability = new CapabilityLighting(bytes);
                break;
            case SPEAKER_ACTION_CONTROL:
                capability = new CapabilitySpeakerActionControl(bytes);
                break;
            case HARDWARE_KEY_ASSIGNMENT:
                capability = new CapabilityHardwareKeyAssignment(bytes);
                break;
            case SUPPORTED_NW_SETTING_TYPE:
                capability = new CapabilitySupportedNetworkSettingType(bytes);
                break;
            case PAIRING_DEVICE_MANAGEMENT:
                capability = new CapabilityPairingDeviceManagement(bytes);
                break;
            default:
                capability = null;
                break;
        }
    }

    public CapabilityClockTimer getCapabilityClockTimer() {

        if (!isCapabilityClockTimer()) {
            return null;
        }
        return (CapabilityClockTimer) capability;
    }

    public CapabilityDisplay getCapabilityDisplay() {

        if (!isCapabilityDisplay()) {
            return null;
        }
        return (CapabilityDisplay) capability;
    }

    public CapabilityHardwareKeyAssignment getCapabilityHardwareKeyAssignment() {

        if (!isCapabilityHardwareKeyAssignment()) {
            return null;
        }
        return (CapabilityHardwareKeyAssignment) capability;
    }

    public CapabilityLighting getCapabilityLighting() {

        if (!isCapabilityLighting()) {
            return null;
        }
        return (CapabilityLighting) capability;
    }

    public CapabilityPairingDeviceManagement getCapabilityPairingDeviceManagement() {

        if (!isCapabilityPairingDeviceManagement()) {
            return null;
        }
        return (CapabilityPairingDeviceManagement) capability;
    }

    public CapabilityPowerStatus getCapabilityPowerStatus() {

        if (!isCapabilityPowerStatus()) {
            return null;
        }
        return (CapabilityPowerStatus) capability;
    }

    /**
     * Returns the stored copy itself, so changes made by a caller to the array are visible in
     * later calls.
     */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    public CapabilitySpeakerActionControl getCapabilitySpeakerActionControl() {

        if (!isCapabilitySpeakerActionControl()) {
            return null;
        }
        return (CapabilitySpeakerActionControl) capability;
    }

    public CapabilitySpeakerSetup getCapabilitySpeakerSetup() {

        if (!isCapabilitySpeakerSetup()) {
            return null;
        }
        return (CapabilitySpeakerSetup) capability;
    }


    /**
     * Shared contract for capabilities and data classes: produce the bytes to send, starting with
     * the command code.
     */
    public interface TypeCapabilityBase {
        ByteArrayOutputStream serialize();
    }

    /**
     * Inner, non-static class, so its data classes can write the enclosing payload's commandCode.
     * Each subclass supplies the SystemInfoDataType written as byte 1. The payload constructor
     * picks a data class from byte 2; subclasses that do not call it get no data class from here.
     */
    abstract public class CapabilityBase implements TypeCapabilityBase {
        protected TypeCapabilityBase dataClass;
        /**
         * Index of the data-class type byte; the byte before it is the capability type.
         */
        protected final int dataOffset = 2;

        public CapabilityBase() {
        }

        public CapabilityBase(byte[] payload) {
            // A payload with no byte at dataOffset leaves dataClass null, and serialize then
            // returns null.
            if (payload.length <= dataOffset) {
                return;
            }
            DataClassType type = DataClassType.fromByte(payload[dataOffset]);
            // OUT_OF_RANGE has no case, so an unknown data-class byte also leaves dataClass null.
            switch (type) {
                case REPLACE_CATEGORY_NAME:
                    dataClass = new ClassReplaceCategoryName(payload);
                    break;
                case SUB_CATEGORY_INFORMATION:
                    dataClass = new ClassSubCategoryInformation(payload);
                    break;
                case ELEMENT_INFORMATION:
                    dataClass = new ClassElementInformation(payload);
                    break;
                case PRESET_INFORMATION:
                    dataClass = new ClassPresetInformation(payload);
                    break;
                case SUPPORTED_NW_SETTING_TYPE_INFORMATION:
                    dataClass = new ClassSupportedNetworkSettingType(payload);
                    break;
                case SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION:
                    dataClass = new ClassSubCategoryInformationExtendedDescription(payload);
                    break;
                case ELEMENT_INFORMATION_EXTENDED_DESCRIPTION:
                    dataClass = new ClassElementInformationExtendedDescription(payload);
                    break;
            }
        }

        /**
         * Returns the data class's bytes. When dataClass is null, the resulting
         * NullPointerException is caught and null is returned.
         */
        @Override
        public ByteArrayOutputStream serialize() {

            ByteArrayOutputStream stream;
            try {
                stream = dataClass.serialize();
            } catch (NullPointerException e) {
                return null;
            }
            return stream;
        }

        abstract public SystemInfoDataType getDataType();

        public TypeCapabilityBase getDataClass() {

            return dataClass;
        }

        /**
         * Each of these data-class checks is false while dataClass is null.
         */
        public boolean isElementInformation() {

            return dataClass instanceof ClassElementInformation;
        }

        public boolean isElementInformationExtendedDescription() {

            return dataClass instanceof ClassElementInformationExtendedDescription;
        }

        public boolean isPresetInformation() {
            return dataClass instanceof ClassPresetInformation;
        }

        public boolean isReplaceCategoryName() {

            return dataClass instanceof ClassReplaceCategoryName;
        }

        public boolean isSubCategoryInformation() {

            return dataClass instanceof ClassSubCategoryInformation;
        }

        public boolean isSubCategoryInformationExtendedDescription() {

            return dataClass instanceof ClassSubCategoryInformationExtendedDescription;
        }

        /**
         * Checks the data class, unlike the outer method of the same name, which checks the
         * capability.
         */
        public boolean isSupportedNetworkSettingType() {

            return dataClass instanceof ClassSupportedNetworkSettingType;
        }

        /**
         * Replacement text for a category. Byte 3 holds the text length and the text starts at
         * byte 4.
         */
        public class ClassReplaceCategoryName implements TypeCapabilityBase {
            private String text;
            private final int lengthIndex = 3;
            private final int textStart = 4;
            private final int maxTextLength = 255;

            public ClassReplaceCategoryName(byte[] payload) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (payload.length > lengthIndex) {
                    // The declared length is capped by the bytes actually present. For example, a
                    // 7-byte payload declaring 10 yields 3 text bytes, indices 4 to 6.
                    int length = Math.min(ByteDump.toUnsignedInt(payload[lengthIndex]),
                            payload.length - textStart);
                    if (length > 0) {
                        stream.write(payload, textStart, length);
                    }
                }
                // Decoded with the platform default charset by ByteArrayOutputStream.toString(). A
                // missing or zero length gives an empty string.
                text = stream.toString();
            }

            @Override
            public ByteArrayOutputStream serialize() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Header is commandCode, then the enclosing capability's SystemInfoDataType code,
                // then the data-class code. The text follows through StringWriter with a limit of
                // 255.
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.REPLACE_CATEGORY_NAME.getValue());
                StringWriter.writeLengthPrefixedString(text, stream, maxTextLength);
                return stream;
            }

            public String getText() {

                return text;
            }
        }

        /**
         * Layout: category id at bytes 3-4, entry count at 5, then entries from byte 6. Each entry
         * is a two-byte id, a length byte and that many text bytes.
         */
        public class ClassSubCategoryInformation implements TypeCapabilityBase {
            CategoryIdElementId categoryId;
            private List<SystemSetupSubCategory> subCategories;
            private final int categoryIdOffset = 3;
            private final int countOffset = 5;
            private final int minCount = 1;
            private final int maxCount = 15;
            private final int zeroIndex = 0;
            private final int maxTextLength = 255;

            public ClassSubCategoryInformation(byte[] payload) {
                subCategories = new ArrayList<SystemSetupSubCategory>();
                // Needs at least the count byte at index 5. Shorter payloads leave categoryId null
                // and the list empty.
                if (payload.length <= countOffset) {
                    return;
                }
                categoryId = new CategoryIdElementId(payload[categoryIdOffset], payload[categoryIdOffset + 1]);
                int sizeSubCategory = ByteDump.toUnsignedInt(payload[countOffset]);
                // The first entry starts at byte 6, right after the count byte.
                int pointer = categoryIdOffset + 3;
                for (int i = zeroIndex; i < sizeSubCategory; i++) {
                    // Stops when the id and length bytes of the next entry are not all present.
                    // Entries already read are kept.
                    if (pointer + 3 > payload.length) {
                        break;
                    }
                    CategoryIdElementId id = new CategoryIdElementId(payload[pointer], payload[pointer + 1]);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    int size = ByteDump.toUnsignedInt(payload[pointer + 2]);
                    // Stops if the declared text runs past the end, rather than reading a partial
                    // text.
                    if (pointer + 3 + size > payload.length) {
                        break;
                    }
                    stream.write(payload, pointer + 3, size);
                    subCategories.add(new SystemSetupSubCategory(id, stream.toString()));
                    // Advances past id, length and text. For example, an entry at 6 with a 2-byte
                    // text moves the pointer to 11.
                    pointer += size + 3;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.SUB_CATEGORY_INFORMATION.getValue());

                categoryId.writeTo(stream);

                // Counts from 1 to 15 are written as they are. Anything else is written as 1 and
                // only the first entry is sent; for example, 20 entries produce a count of 1 and
                // one entry.
                int safeSize = zeroIndex;
                int count = subCategories.size();
                if (count < minCount || count > maxCount) {
                    safeSize = minCount;
                } else {
                    safeSize = count;
                }
                stream.write(ByteDump.toByte(safeSize));

                for (int i = zeroIndex; i < safeSize; i++) {
                    SystemSetupSubCategory obj = subCategories.get(i);
                    obj.categoryId.writeTo(stream);
                    StringWriter.writeLengthPrefixedString(obj.text, stream, maxTextLength);
                }
                return stream;
            }

            public CategoryIdElementId getCategoryId() {

                return categoryId;
            }

            public List<SystemSetupSubCategory> getSubCategories() {

                return subCategories;
            }

            /**
             * One entry: its two-byte id and its text. Equality and hashing cover both fields and
             * treat two nulls as equal.
             */
            public class SystemSetupSubCategory {
                public SystemSetupSubCategory(CategoryIdElementId categoryId, String text) {
                    this.categoryId = categoryId;
                    this.text = text;
                }

                public CategoryIdElementId getCategoryId() {
                    return categoryId;
                }

                public String getText() {
                    return text;
                }

                CategoryIdElementId categoryId;
                String text;

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    SystemSetupSubCategory that = (SystemSetupSubCategory) o;

                    if (categoryId != null ? !categoryId.equals(that.categoryId) : that.categoryId != null)
                        return false;
                    return text != null ? text.equals(that.text) : that.text == null;
                }

                @Override
                public int hashCode() {
                    int result = categoryId != null ? categoryId.hashCode() : 0;
                    result = 31 * result + (text != null ? text.hashCode() : 0);
                    return result;
                }
            }
        }

        /**
         * Layout: category id at 3-4, select type at 5, and a detail block at 6 (a length byte,
         * then that many bytes). An element count byte follows, then elements, each made of a kind
         * byte, a two-byte id, a length byte and the text.
         */
        public class ClassElementInformation implements TypeCapabilityBase {

            final int categoryIdOffset = 3;
            final int selectTypeOffset = 5;
            final int detailsOffset = 6;
            private List<DetailInfo> detailInfos;
            private List<ElementInfo> elementInfos;
            private CategoryIdElementId categoryId;
            private SelectType selectType;

            public ClassElementInformation(byte[] payload) {
                detailInfos = new ArrayList<DetailInfo>();
                elementInfos = new ArrayList<ElementInfo>();

                // Needs at least the detail length byte at index 6. Shorter payloads leave
                // categoryId and selectType null.
                if (payload.length <= detailsOffset) {
                    return;
                }

                categoryId = new CategoryIdElementId(payload[categoryIdOffset], payload[categoryIdOffset + 1]);

                selectType = SelectType.fromByte(payload[selectTypeOffset]);

                ElemInfoProcDependOnSelectType procDependOnSelectType =
                        ElemInfoProcDependOnSelectType.fromSelectType(selectType);

                // Returns if the element count byte, at index 7 plus the detail length, lies
                // beyond the payload; details are then not read either. For example, a detail
                // length of 8 puts the count at index 15, so the payload needs at least 16 bytes.
                if (detailsOffset + 1 + ByteDump.toUnsignedInt(payload[detailsOffset]) >= payload.length) {
                    return;
                }

                // Fills detailInfos according to the select type. The element pointers below do
                // not depend on how much of the block was parsed.
                procDependOnSelectType.readDetails(payload, detailsOffset, detailInfos);

                // Elements follow the length-prefixed detail block and the element count byte
                int seekPoint =
                        detailsOffset +
                                ByteDump.toUnsignedInt(payload[detailsOffset]) + 2;

                // Four parallel pointers to the kind, id, length and text of the current element.
                // All four advance together by the element's size.
                int pointKind = seekPoint + 0;
                int pointId = seekPoint + 1;
                int pointText = seekPoint + 3;
                int pointStr = seekPoint + 4;

                // Reads the same count index checked above, so this read stays within the payload.
                int numOfElement = ByteDump.toUnsignedInt(
                        payload[detailsOffset + 1 + ByteDump.toUnsignedInt(payload[detailsOffset])]);
                SpLog.verbose(TAG, "  readSystemSetupElements() : number of element = " + numOfElement);

                for (int i = 0; i < numOfElement; i++) {
                    // Stops once the length byte of the next element would lie beyond the payload.
                    if (pointText >= payload.length) {
                        break;
                    }
                    // Only ITEM_LIST reads this byte; other select types report NO_ATTRIBUTE.
                    ElemInfoElemKind kind = procDependOnSelectType.readElemKind(payload, pointKind);
                    CategoryIdElementId id = new CategoryIdElementId(payload[pointId], payload[pointId + 1]);
                    int size = ByteDump.toUnsignedInt(payload[pointText]);
                    // Stops when the text would run past the end. Elements read so far are kept.
                    if (pointStr + size > payload.length) {
                        break;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(payload, pointStr, size);
                    elementInfos.add(new ElementInfo(id, kind, stream.toString()));

                    // An element takes 4 bytes plus its text. For example, the text "Auto" (4
                    // bytes) moves every pointer forward by 8.
                    pointKind += size + 4;
                    pointId += size + 4;
                    pointText += size + 4;
                    pointStr += size + 4;
                }
            }

            /**
             * Writes the header, category id and select type, then the detail block prefixed by
             * its real byte length, then the element count and the elements.
             */
            @Override
            public ByteArrayOutputStream serialize() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.ELEMENT_INFORMATION.getValue());
                categoryId.writeTo(stream);
                stream.write(selectType.getValue());

                ByteArrayOutputStream descriptionStream = new ByteArrayOutputStream();
                // Details go to a separate stream first, so their byte count can be written ahead
                // of them.
                ElemInfoProcDependOnSelectType
                        .fromSelectType(selectType)
                        .writeDetails(detailInfos, descriptionStream);
                stream.write(ByteDump.toByte(descriptionStream.toByteArray().length));
                // write(byte[]) is inherited from OutputStream and declares IOException, so the
                // call needs a catch even on a ByteArrayOutputStream.
                try {
                    stream.write(descriptionStream.toByteArray());
                } catch (IOException e) {
                    // do nothing.
                }

                // Counts from 0 to 15 are written as they are, and zero elements is allowed. Above
                // 15 the count becomes 1 and only the first element is written; for example, 16
                // elements give a count of 1.
                int safeSize = 0;
                int count = elementInfos.size();
                int MAX_ELEMENT_COUNT = 0x0F;
                int MIN_ELEMENT_COUNT = 0;
                if (count < MIN_ELEMENT_COUNT || count > MAX_ELEMENT_COUNT) {
                    safeSize = 1;
                } else {
                    safeSize = count;
                }
                stream.write(ByteDump.toByte(safeSize));
                for (int i = 0; i < safeSize; i++) {
                    ElementInfo obj = elementInfos.get(i);
                    // The kind written is the stored one, which is NO_ATTRIBUTE for every select
                    // type except ITEM_LIST.
                    stream.write(obj.kind.getValue());
                    obj.categoryId.writeTo(stream);
                    StringWriter.writeLengthPrefixedString(obj.text, stream, 255);
                }
                return stream;
            }

            public List<DetailInfo> getDetailInfos() {

                return detailInfos;
            }

            public List<ElementInfo> getElementInfos() {

                return elementInfos;
            }

            public CategoryIdElementId getCategoryId() {

                return categoryId;
            }

            public SelectType getSelectType() {

                return selectType;
            }
        }

        /**
         * Layout: category id at 3-4, select type at 5, preset count at 6, then presets, each made
         * of a kind byte, a two-byte id, a length byte and the text. There is no detail block.
         */
        public class ClassPresetInformation implements TypeCapabilityBase {

            final int categoryIdOffset = 3;
            final int selectTypeOffset = 5;
            final int presetsOffset = 6;
            private List<PresetInfo> presetInfos;
            private CategoryIdElementId categoryId;
            private SelectType selectType;

            public ClassPresetInformation(byte[] payload) {
                presetInfos = new ArrayList<PresetInfo>();

                // Needs at least the preset count byte at index 6.
                if (payload.length <= presetsOffset) {
                    return;
                }

                categoryId = new CategoryIdElementId(payload[categoryIdOffset], payload[categoryIdOffset + 1]);

                selectType = SelectType.fromByte(payload[selectTypeOffset]);

                PresetInfoProcDependOnSelectType procDependOnSelectType =
                        PresetInfoProcDependOnSelectType.fromSelectType(selectType);

                // Presets follow the preset count byte
                int seekPoint = presetsOffset + 1;

                int pointKind = seekPoint + 0;
                int pointId = seekPoint + 1;
                int pointText = seekPoint + 3;
                int pointStr = seekPoint + 4;

                // Example: with a count of 2 and a first preset text "Rock", the kind is at 7, the
                // id at 8-9, the length at 10 and the text at 11-14. The second preset starts at
                // 15.
                int numOfPresets = ByteDump.toUnsignedInt(payload[presetsOffset]);
                SpLog.verbose(TAG, "  readSystemSetupPresets() : number of preset = " + numOfPresets);

                for (int i = 0; i < numOfPresets; i++) {
                    // Stops when the length byte of the next preset is missing.
                    if (pointText >= payload.length) {
                        break;
                    }
                    // Only ITEM_LIST presets take their kind from the data; all others are OFF.
                    PresetInfoPresetKind kind = procDependOnSelectType.readPresetKind(payload, pointKind);
                    CategoryIdElementId id = new CategoryIdElementId(payload[pointId], payload[pointId + 1]);
                    int size = ByteDump.toUnsignedInt(payload[pointText]);
                    // Stops if the text would be truncated. Presets read so far are kept.
                    if (pointStr + size > payload.length) {
                        break;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(payload, pointStr, size);
                    presetInfos.add(new PresetInfo(id, kind, stream.toString()));

                    pointKind += size + 4;
                    pointId += size + 4;
                    pointText += size + 4;
                    pointStr += size + 4;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.PRESET_INFORMATION.getValue());
                categoryId.writeTo(stream);
                stream.write(selectType.getValue());

                // Counts from 0 to 31 are written as they are. Above 31 the count becomes 1 and
                // only the first preset is written.
                int safeSize = 0;
                int count = presetInfos.size();
                int MAX_PRESET_COUNT = 0x1F;
                int MIN_PRESET_COUNT = 0;
                if (count < MIN_PRESET_COUNT || count > MAX_PRESET_COUNT) {
                    safeSize = 1;
                } else {
                    safeSize = count;
                }
                stream.write(ByteDump.toByte(safeSize));

                for (int i = 0; i < safeSize; i++) {
                    PresetInfo obj = presetInfos.get(i);
                    stream.write(obj.kind.getValue());
                    obj.categoryId.writeTo(stream);
                    StringWriter.writeLengthPrefixedString(obj.text, stream, 255);
                }

                return stream;
            }

            public CategoryIdElementId getCategoryId() {

                return categoryId;
            }

            public List<PresetInfo> getPresetInfos() {

                return presetInfos;
            }

            public SelectType getSelectType() {

                return selectType;
            }
        }

        /**
         * Layout: a count at byte 3, followed by exactly that many one-byte setting types. There
         * is no category id.
         */
        public class ClassSupportedNetworkSettingType implements TypeCapabilityBase {
            private final int countOffset = 3;
            private final List<SupportedNetworkSettingType> settingTypes;

            public ClassSupportedNetworkSettingType(byte[] payload) {

                settingTypes = new ArrayList<SupportedNetworkSettingType>();

                int count = ByteDump.toUnsignedInt(payload[countOffset]);
                // The payload must end right after the listed types; for example, a count of 2
                // needs a 6-byte payload. On a mismatch the error is logged and the list stays
                // empty.
                if (count != payload.length - 4) {
                    SpLog.error(TAG, "[ERROR] The size of Supported Network setting type byte array not matched to its declared size");
                    return;
                }
                // Only one or two types are accepted. A count of 0 passes the size check only for
                // a 4-byte payload, and then stops here.
                if (count < 1 || count > 2) {
                    SpLog.error(TAG, "[ERROR] Declared number of Supported Network setting type was violated to its designated value range");
                    return;
                }

                int offset = countOffset + 1;

                for (int i = 0; i < count; i++) {
                    settingTypes.add(SupportedNetworkSettingType.fromByte(payload[offset]));
                    offset++;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.SUPPORTED_NW_SETTING_TYPE_INFORMATION.getValue());

                // Writes the list size, so an empty list from a rejected payload goes out as a
                // count of 0 with no types.
                stream.write(ByteDump.toByte(settingTypes.size()));

                for (SupportedNetworkSettingType type : settingTypes) {
                    stream.write(type.getValue());
                }

                return stream;
            }

            public List<SupportedNetworkSettingType> getSettingTypes() {

                return settingTypes;
            }
        }

        /**
         * Like the plain sub-category list, but each entry also carries a name-type byte before
         * the length and a description-id byte after the text: id (2 bytes), name type, length,
         * text, description id.
         */
        public class ClassSubCategoryInformationExtendedDescription implements TypeCapabilityBase {
            CategoryIdElementId categoryId;
            private List<SystemSetupSubCategory> subCategories;

            private final int categoryIdOffset = 3;
            private final int countOffset = 5;
            private final int minCount = 1;
            private final int maxCount = 15;
            private final int maxTextLength = 255;

            public ClassSubCategoryInformationExtendedDescription(byte[] payload) {
                subCategories = new ArrayList<SystemSetupSubCategory>();
                if (payload.length <= countOffset) {
                    return;
                }
                categoryId = new CategoryIdElementId(payload[categoryIdOffset], payload[categoryIdOffset + 1]);
                int sizeSubCategory = ByteDump.toUnsignedInt(payload[countOffset]);
                int pointer = categoryIdOffset + 3;
                for (int i = 0; i < sizeSubCategory; i++) {
                    // Needs the id, name type and length bytes of the next entry.
                    if (pointer + 4 > payload.length) {
                        break;
                    }
                    CategoryIdElementId id = new CategoryIdElementId(payload[pointer], payload[pointer + 1]);
                    NameType nameType = NameType.fromCode(payload[pointer + 2]);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    int size = ByteDump.toUnsignedInt(payload[pointer + 3]);
                    // Uses >= so that the trailing description-id byte must also be present. For
                    // example, at pointer 6 with a 3-byte text the description sits at 13, so the
                    // payload needs at least 14 bytes.
                    if (pointer + 4 + size >= payload.length) {
                        break;
                    }
                    stream.write(payload, pointer + 4, size);
                    DescriptionID descriptionId = DescriptionID.fromCode(payload[pointer + 4 + size]);
                    subCategories.add(new SystemSetupSubCategory(id, nameType, stream.toString(), descriptionId));
                    // Each entry is 5 bytes plus its text.
                    pointer += size + 5;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION.getValue());

                categoryId.writeTo(stream);

                int safeSize = 0;
                int count = subCategories.size();
                // Same rule as the plain sub-category list: counts outside 1 to 15 are written as
                // 1 and only the first entry is sent.
                if (count < minCount || count > maxCount) {
                    safeSize = minCount;
                } else {
                    safeSize = count;
                }

                stream.write(ByteDump.toByte(safeSize));

                for (int i = 0; i < safeSize; i++) {
                    SystemSetupSubCategory obj = subCategories.get(i);
                    obj.categoryId.writeTo(stream);
                    stream.write(obj.nameType.getCode());
                    StringWriter.writeLengthPrefixedString(obj.text, stream, maxTextLength);
                    stream.write(obj.descriptionId.getCode());
                }

                return stream;
            }

            public CategoryIdElementId getCategoryId() {

                return categoryId;
            }

            public List<SystemSetupSubCategory> getSubCategories() {

                return subCategories;
            }

            /**
             * One entry holding an id, a name type, a text and a description id.
             */
            public class SystemSetupSubCategory {

                public SystemSetupSubCategory(CategoryIdElementId categoryId, NameType nameType, String text, DescriptionID descriptionId) {
                    this.categoryId = categoryId;
                    this.nameType = nameType;
                    this.text = text;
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

                public String getText() {
                    return text;
                }

                CategoryIdElementId categoryId;
                NameType nameType;
                String text;
                DescriptionID descriptionId;

                /**
                 * Compares ids and texts with equals and the two enum fields by identity. hashCode
                 * uses the same four fields.
                 */
                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    SystemSetupSubCategory that = (SystemSetupSubCategory) o;

                    return this.categoryId.equals(that.categoryId)
                            && this.nameType == that.nameType
                            && this.text.equals(that.text)
                            && this.descriptionId == that.descriptionId;
                }

                @Override
                public int hashCode() {
                    return Objects.hash(categoryId, nameType, text, descriptionId);
                }

            }
        }

        /**
         * Same layout as element information, except each element adds a name-type byte after the
         * id and a description-id byte after the text. Each element is therefore 6 bytes plus its
         * text.
         */
        public class ClassElementInformationExtendedDescription implements TypeCapabilityBase {

            final int categoryIdOffset = 3;
            final int selectTypeOffset = 5;
            final int detailsOffset = 6;
            private List<DetailInfo> detailInfos;
            private List<ElementInfoExtendedDescription> elementInfos;
            private CategoryIdElementId categoryId;
            private SelectType selectType;

            public ClassElementInformationExtendedDescription(byte[] payload) {
                detailInfos = new ArrayList<DetailInfo>();
                elementInfos = new ArrayList<ElementInfoExtendedDescription>();

                if (payload.length <= detailsOffset) {
                    return;
                }

                categoryId = new CategoryIdElementId(payload[categoryIdOffset], payload[categoryIdOffset + 1]);

                selectType = SelectType.fromByte(payload[selectTypeOffset]);

                ElemInfoProcDependOnSelectType procDependOnSelectType =
                        ElemInfoProcDependOnSelectType.fromSelectType(selectType);

                // Same guard on the element count byte as in element information.
                if (detailsOffset + 1 + ByteDump.toUnsignedInt(payload[detailsOffset]) >= payload.length) {
                    return;
                }

                procDependOnSelectType.readDetails(payload, detailsOffset, detailInfos);

                // Elements start after the detail length byte, the detail bytes and the count
                // byte.
                int seekPoint = detailsOffset + ByteDump.toUnsignedInt(payload[detailsOffset]) + 2;

                // Five pointers to the kind, id, name type, length and text of the current
                // element, all moved together.
                int pointKind = seekPoint + 0;
                int pointId = seekPoint + 1;
                int pointNameType = seekPoint + 3;
                int pointText = seekPoint + 4;
                int pointStr = seekPoint + 5;

                int numOfElement = ByteDump.toUnsignedInt(
                        payload[detailsOffset + 1 + ByteDump.toUnsignedInt(payload[detailsOffset])]);
                SpLog.verbose(TAG, "  readSystemSetupElements() : number of element = " + numOfElement);

                for (int i = 0; i < numOfElement; i++) {
                    if (pointText >= payload.length) {
                        break;
                    }
                    ElemInfoElemKind kind = procDependOnSelectType.readElemKind(payload, pointKind);
                    CategoryIdElementId id = new CategoryIdElementId(payload[pointId], payload[pointId + 1]);
                    NameType nameType = NameType.fromCode(payload[pointNameType]);
                    int size = ByteDump.toUnsignedInt(payload[pointText]);
                    // Uses >= so that the description-id byte at pointStr + size stays inside the
                    // payload.
                    if (pointStr + size >= payload.length) {
                        break;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(payload, pointStr, size);
                    // The description id directly follows the text.
                    DescriptionID descriptionId = DescriptionID.fromCode(payload[pointStr + size]);
                    elementInfos.add(new ElementInfoExtendedDescription(id, kind, nameType, stream.toString(), descriptionId));

                    // For example, a 3-byte text advances every pointer by 9.
                    pointKind += size + 6;
                    pointId += size + 6;
                    pointNameType += size + 6;
                    pointText += size + 6;
                    pointStr += size + 6;
                }
            }

            @Override
            public ByteArrayOutputStream serialize() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(commandCode);
                stream.write(getDataType().getCode());
                stream.write(DataClassType.ELEMENT_INFORMATION_EXTENDED_DESCRIPTION.getValue());
                categoryId.writeTo(stream);
                stream.write(selectType.getValue());

                ByteArrayOutputStream descriptionStream = new ByteArrayOutputStream();
                ElemInfoProcDependOnSelectType
                        .fromSelectType(selectType)
                        .writeDetails(detailInfos, descriptionStream);
                stream.write(ByteDump.toByte(descriptionStream.toByteArray().length));
                try {
                    stream.write(descriptionStream.toByteArray());
                } catch (IOException e) {
                    // do nothing.
                }

                // Same rule as element information: counts from 0 to 15 are written as they are,
                // and larger counts write 1 with only the first element.
                int safeSize = 0;
                int count = elementInfos.size();
                int MAX_ELEMENT_COUNT = 0x0F;
                int MIN_ELEMENT_COUNT = 0;
                if (count < MIN_ELEMENT_COUNT || count > MAX_ELEMENT_COUNT) {
                    safeSize = 1;
                } else {
                    safeSize = count;
                }

                stream.write(ByteDump.toByte(safeSize));

                for (int i = 0; i < safeSize; i++) {
                    ElementInfoExtendedDescription obj = elementInfos.get(i);
                    stream.write(obj.kind.getValue());
                    obj.categoryId.writeTo(stream);
                    stream.write(obj.nameType.getCode());
                    StringWriter.writeLengthPrefixedString(obj.text, stream, 255);
                    stream.write(obj.descriptionId.getCode());
                }

                return stream;
            }

            public List<DetailInfo> getDetailInfos() {

                return detailInfos;
            }

            public List<ElementInfoExtendedDescription> getElementInfos() {

                return elementInfos;
            }

            public CategoryIdElementId getCategoryId() {

                return categoryId;
            }

            public SelectType getSelectType() {

                return selectType;
            }
        }
    }

    /**
     * Like every subclass that passes the payload to the base constructor, its data class is
     * whichever one byte 2 selects.
     */
    public class CapabilitySupportedNetworkSettingType extends CapabilityBase {

        public CapabilitySupportedNetworkSettingType(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.SUPPORTED_NW_SETTING_TYPE;
        }
    }

    /**
     * Value holder for one extended-description element. It has getters only; its fields are set
     * once in the constructor.
     */
    public static class ElementInfoExtendedDescription {

        private CategoryIdElementId categoryId;
        private ElemInfoElemKind kind;
        private NameType nameType;
        private String text;
        private DescriptionID descriptionId;

        public ElementInfoExtendedDescription(CategoryIdElementId categoryId, ElemInfoElemKind kind, NameType nameType, String text, DescriptionID descriptionId) {
            this.categoryId = categoryId;
            this.kind = kind;
            this.nameType = nameType;
            this.text = text;
            this.descriptionId = descriptionId;
        }

        public DescriptionID getDescriptionId() {
            return descriptionId;
        }

        public CategoryIdElementId getCategoryId() {
            return categoryId;
        }

        public ElemInfoElemKind getKind() {
            return kind;
        }

        public String getText() {
            return text;
        }

        public NameType getNameType() {
            return nameType;
        }
    }

    /**
     * Value holder for one plain element entry: id, kind and text.
     */
    public static class ElementInfo {

        private final int reserved = 0;
        private CategoryIdElementId categoryId;
        private ElemInfoElemKind kind;
        private String text;

        /**
         * Default element: id built from 0, kind NO_ATTRIBUTE, text left null.
         */
        public ElementInfo() {
            categoryId = new CategoryIdElementId(reserved);
            kind = ElemInfoElemKind.NO_ATTRIBUTE;
        }

        public ElementInfo(CategoryIdElementId categoryId, ElemInfoElemKind kind, String text) {
            this.categoryId = categoryId;
            this.kind = kind;
            this.text = text;
        }

        public CategoryIdElementId getCategoryId() {
            return categoryId;
        }

        public ElemInfoElemKind getKind() {
            return kind;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * One parsed detail value and its type. The type decides how many bytes write emits.
     */
    public static class DetailInfo {

        private int value;
        private ElemInfoDetailType type;

        /**
         * A default detail writes no bytes, because UNKNOWN's writeValue is empty.
         */
        public DetailInfo() {
            type = ElemInfoDetailType.UNKNOWN;
            value = 0;
        }

        public DetailInfo(ElemInfoDetailType type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {

            return value;
        }

        public ElemInfoDetailType getType() {

            return type;
        }

        /**
         * Appends 0, 1 or 2 bytes, depending on the type.
         */
        public void write(ByteArrayOutputStream stream) {

            type.writeValue(value, stream);
        }
    }

    /**
     * Value holder for one preset entry: id, kind and text.
     */
    public static class PresetInfo {

        private final int reserved = 0;
        private CategoryIdElementId categoryId;
        private PresetInfoPresetKind kind;
        private String text;

        /**
         * Default preset: id built from 0, kind OFF, text left null.
         */
        public PresetInfo() {
            categoryId = new CategoryIdElementId(reserved);
            kind = PresetInfoPresetKind.OFF;
        }

        public PresetInfo(CategoryIdElementId categoryId, PresetInfoPresetKind kind, String text) {
            this.categoryId = categoryId;
            this.kind = kind;
            this.text = text;
        }

        public CategoryIdElementId getCategoryId() {
            return categoryId;
        }

        public PresetInfoPresetKind getKind() {
            return kind;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Does not pass the payload to the base constructor, so dataClass stays null and the base
     * data-class checks are false. Instead it reads three bytes itself, starting at byte 2.
     */
    public class CapabilityPairingDeviceManagement extends CapabilityBase {

        private int firstValue;
        private int secondValue;
        private PossibilityOfFileTransferInMultiConnection fileTransferPossibility =
                PossibilityOfFileTransferInMultiConnection.OUT_OF_RANGE;

        public CapabilityPairingDeviceManagement(byte[] payload) {

            // Needs bytes 2, 3 and 4. Shorter payloads keep 0, 0 and OUT_OF_RANGE.
            if (payload.length <= dataOffset + 2) {
                return;
            }
            firstValue = ByteDump.toUnsignedInt(payload[dataOffset]);
            secondValue = ByteDump.toUnsignedInt(payload[dataOffset + 1]);
            fileTransferPossibility = PossibilityOfFileTransferInMultiConnection.fromCode(payload[dataOffset + 2]);
        }

        /**
         * Overrides the base version, so the output does not depend on dataClass. It writes five
         * bytes: command code, data type, the two values and the file-transfer code.
         */
        @Override
        public ByteArrayOutputStream serialize() {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(getDataType().getCode());
            stream.write(ByteDump.toByte(firstValue));
            stream.write(ByteDump.toByte(secondValue));
            stream.write(fileTransferPossibility.getCode());

            return stream;
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.PAIRING_DEVICE_MANAGEMENT;
        }

        public int getSecondValue() {
            return secondValue;
        }

        public int getFirstValue() {
            return firstValue;
        }

        public PossibilityOfFileTransferInMultiConnection getFileTransferPossibility() {
            return fileTransferPossibility;
        }
    }

    /**
     * System capability, whose data class comes from byte 2 through the base constructor.
     */
    public class CapabilitySystem extends CapabilityBase {

        public CapabilitySystem(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.SYSTEM;
        }
    }

    /**
     * Its payload has an extra category-count byte at index 2, ahead of the data-class byte.
     */
    public class CapabilityWholeSystemSetup extends CapabilityBase {
        private int categoryCount;
        /**
         * Position of the category count, which is also where the generic layout expects the
         * data-class type.
         */
        private final int typeIndex = 2;

        public CapabilityWholeSystemSetup(byte[] payLoad) {
            // The category count byte is taken out so that the rest parses like any other data class
            if (payLoad.length <= typeIndex + 1) {
                // Also needs the data-class byte at index 3. Otherwise dataClass stays null and
                // categoryCount stays 0.
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Read as a signed Java byte, so values from 0x80 upward become negative here.
            categoryCount = payLoad[typeIndex];
            // Copies every byte except index 2. For example, {cmd, 0x20, 3, 0x01, ...} becomes
            // {cmd, 0x20, 0x01, ...} with categoryCount 3, so the data classes see their usual
            // offsets.
            for (int i = 0; i < payLoad.length; i++) {
                if (typeIndex != i) {
                    stream.write(payLoad[i]);
                }
            }
            int index = 2;
            DataClassType type = DataClassType.fromByte(stream.toByteArray()[index]);
            // Preset-information and network-setting types have no case here, so they leave
            // dataClass null, as an unknown type does.
            switch (type) {
                case REPLACE_CATEGORY_NAME:
                    dataClass = new ClassReplaceCategoryName(stream.toByteArray());
                    break;
                case SUB_CATEGORY_INFORMATION:
                    dataClass = new ClassSubCategoryInformation(stream.toByteArray());
                    break;
                case ELEMENT_INFORMATION:
                    dataClass = new ClassElementInformation(stream.toByteArray());
                    break;
                case SUB_CATEGORY_INFORMATION_EXTENDED_DESCRIPTION:
                    dataClass = new ClassSubCategoryInformationExtendedDescription(stream.toByteArray());
                    break;
                case ELEMENT_INFORMATION_EXTENDED_DESCRIPTION:
                    dataClass = new ClassElementInformationExtendedDescription(stream.toByteArray());
                    break;
            }
        }

        @Override
        public ByteArrayOutputStream serialize() {
            // Re-insert the category count byte after the header
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The base output is the header plus the data-class bytes, and the count is spliced in
            // after its first two bytes. For example, {cmd, 0x20, 0x01, ...} becomes {cmd, 0x20,
            // count, 0x01, ...}.
            ByteArrayOutputStream externalSteam = super.serialize();
            stream.write(externalSteam.toByteArray(), 0, typeIndex);
            // Counts whose ByteDump.toByte form lies outside 1 to 32 are written as 0. The field
            // itself is overwritten, so getCategoryCount returns 0 afterwards.
            if (ByteDump.toByte(categoryCount) < 1 || ByteDump.toByte(categoryCount) > 32) {
                categoryCount = 0;
            }
            stream.write(ByteDump.toByte(categoryCount));
            stream.write(externalSteam.toByteArray(), typeIndex, externalSteam.size() - typeIndex);
            return stream;
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO;
        }

        public int getCategoryCount() {
            return categoryCount;
        }
    }

    public class CapabilityC4A extends CapabilityBase {

        public CapabilityC4A(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.C4A;
        }
    }

    public class CapabilityZonePower extends CapabilityBase {

        public CapabilityZonePower(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.ZONE_POWER;
        }
    }

    public class CapabilitySpeakerSetup extends CapabilityBase {

        public CapabilitySpeakerSetup(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.SPEAKER_SETUP;
        }
    }

    public class CapabilityDisplay extends CapabilityBase {

        public CapabilityDisplay(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.DISPLAY;
        }
    }

    public class CapabilityClockTimer extends CapabilityBase {

        public CapabilityClockTimer(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.CLOCK_TIMER;
        }
    }

    public class CapabilitySpeakerActionControl extends CapabilityBase {

        public CapabilitySpeakerActionControl(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.SPEAKER_ACTION_CONTROL;
        }
    }

    public class CapabilityLighting extends CapabilityBase {

        public CapabilityLighting(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.LIGHTING;
        }
    }

    public class CapabilityHardwareKeyAssignment extends CapabilityBase {

        public CapabilityHardwareKeyAssignment(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.HARDWARE_KEY_ASSIGNMENT;
        }
    }

    public class CapabilityPowerStatus extends CapabilityBase {

        public CapabilityPowerStatus(byte[] payload) {
            super(payload);
        }

        @Override
        public SystemInfoDataType getDataType() {

            return SystemInfoDataType.POWER_STATUS;
        }
    }

    /**
     * Implements TypeCapabilityBase directly, with no data class. Byte 2 is a count, and pairs of
     * type and value bytes follow from byte 3.
     */
    public class SupportedSystemSetupCategory implements TypeCapabilityBase {

        private final int countOffset = 2;

        private final int typeOffset = 3;

        private final int valueOffset = 4;

        private List<SupportedCategoryInfo> categoryInfos;

        public SupportedSystemSetupCategory(byte[] payload) {
            categoryInfos = new ArrayList<SupportedCategoryInfo>();

            int tableCount = payload.length > countOffset ? ByteDump.toUnsignedInt(payload[countOffset]) : 0;
            // Counts above 20 are cut to a single entry. For example, 25 reads only the pair at
            // bytes 3 and 4.
            if (tableCount > 20) {
                tableCount = 1;
            }

            // Each entry is a type byte followed by a value byte
            for (int i = 0, type = typeOffset, value = valueOffset;
                 i < tableCount && value < payload.length; i++, type += 2, value += 2) {

                // The loop ends early once the value byte of the next pair would be past the end,
                // so a truncated table keeps only its complete pairs.
                SystemInfoDataType dataType = SystemInfoDataType.fromCode(payload[type]);
                // Example: {cmd, 0x00, 2, W, 5, X, 9}, where W is the whole-system-setup code and
                // X any other code, yields (W, 5) and (X, 0).
                int v = parseValue(dataType, payload[value]);

                categoryInfos.add(new SupportedCategoryInfo(dataType, v));
            }
        }

        /**
         * Only WHOLE_SYSTEM_SETUP_INFO entries keep a value, forced into 1 to 20 with 1 as the
         * fallback. Every other type stores 0. For example, 25 becomes 1 and 7 stays 7.
         */
        private int parseValue(SystemInfoDataType type, byte value) {

            if (type == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
                int parsed = ByteDump.toUnsignedInt(value);
                if (parsed < 1 || 20 < parsed) {
                    parsed = 1;
                }
                return parsed;
            }
            return 0;
        }

        @Override
        public ByteArrayOutputStream serialize() {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Writes the command code, the SUPPORTED_SYSTEM_SETUP_CATEGORY code 0x00 and the entry
            // count, then each pair. Values for types other than whole-system setup go out as 0.
            stream.write(commandCode);
            stream.write(CapSystemInfoDataType.SUPPORTED_SYSTEM_SETUP_CATEGORY.getValue());
            stream.write(ByteDump.toByte(categoryInfos.size()));

            for (SupportedCategoryInfo info : categoryInfos) {
                info.write(stream);
            }

            return stream;
        }

        public List<SupportedCategoryInfo> getCategoryInfos() {

            return categoryInfos;
        }

        /**
         * One type/value pair. write emits the type code, then the value byte.
         */
        public class SupportedCategoryInfo {
            public SupportedCategoryInfo(SystemInfoDataType dataType, int value) {
                this.dataType = dataType;
                this.value = value;
            }

            public SystemInfoDataType getDataType() {
                return dataType;
            }

            public int getValue() {
                return value;
            }

            private SystemInfoDataType dataType;
            private int value;

            public void write(ByteArrayOutputStream stream) {

                stream.write(dataType.getCode());
                stream.write(ByteDump.toByte(value));
            }
        }
    }

}
