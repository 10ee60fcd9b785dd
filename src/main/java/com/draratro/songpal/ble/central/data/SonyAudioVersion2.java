/*
 * Parses a byte array made of a fixed 4-byte preamble and a counted list of type-length chunks
 * into typed fields. parse first runs validate, which walks every chunk to check body lengths,
 * reserved bits and value ranges, and requires the chunks to end exactly at the end of the array;
 * on any failure it returns null. Only then does the constructor walk the same chunks again and
 * copy values out. Fields start at "absent" defaults (OUT_OF_RANGE, -1, null, false), so callers
 * can tell which chunks were present. Both passes share the static nibble and bit-group helpers,
 * so they decode each byte the same way.
 */
package com.draratro.songpal.ble.central.data;

import com.draratro.songpal.ble.central.param.audio.AudioStreamType;
import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.ble.central.param.audio.TransmittingLineAndroid;
import com.draratro.songpal.ble.central.param.audio.TransmittingLineIos;
import com.draratro.songpal.ble.central.param.audio.v2.ChunkType;
import com.draratro.songpal.ble.central.param.device.FwUpdateStatusCode;
import com.draratro.songpal.ble.central.param.device.FwUpdateType;
import com.draratro.songpal.ble.central.param.option.LinkStatus;
import com.draratro.songpal.ble.central.param.option.Role;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;

public class SonyAudioVersion2 {

    private static final String TAG = SonyAudioVersion2.class.getSimpleName();

    /**
     * Raw ninth body byte of BASIC_INFORMATION, read only through the isBasicFlags0Bit getters; it
     * stays 0 when that chunk is absent.
     */
    private byte basicFlags0;

    private byte basicFlags1;

    private byte basicFlags2;

    /**
     * First DEVICE_STATUS_FOR_SSH body byte; validate rejects bits 2 to 6, so only bits 0, 1 and 7
     * can be set.
     */
    private byte deviceStatusFlags;

    /**
     * Low 7 bits of the second status body byte, so 0 to 127, where 127 means not known.
     */
    private byte batteryLevel;

    private byte tandemFlags;

    /**
     * Fourth tandem body byte, present only when that chunk's body is 4 bytes; otherwise it stays
     * 0.
     */
    private byte tandemExtraFlags;

    /**
     * Set only when a status chunk gives a level other than 127; nothing sets it back to false.
     */
    private boolean batteryKnown;

    /**
     * Callers should check this flag, not the -1 default, to learn whether a hash was read, since
     * a read value may itself equal -1.
     */
    private boolean hasClassicHash;

    private boolean hasTwoSourceHash;

    private ModelId modelId;

    private byte modelVersion;

    private ModelColor modelColor;

    private int majorVersion;

    private int featureCode;

    private AudioStreamType androidStreamType;

    private AudioStreamType iosStreamType;

    private TransmittingLineAndroid transmittingLineAndroid;

    private TransmittingLineIos transmittingLineIos;

    private FwUpdateType fwUpdateType;

    private FwUpdateStatusCode fwUpdateStatusCode;

    /**
     * Null until a DEVICE_STATUS_FOR_SSH chunk is read, then 0 to 255.
     */
    private Integer resetCounter;

    private int classicHashFirst;

    private int classicHashSecond;

    /**
     * Stays -1 when absent; validate accepts only 0 to 99999999, so -1 never comes from the data.
     */
    private int tvProductInformation;

    /**
     * Both speaker versions stay null unless a DEVICE_STATUS_FOR_OPT_SPK chunk is read.
     */
    private Integer speakerMajorVersion;

    private Integer speakerMinorVersion;

    private LinkStatus linkStatus;

    private Role role;

    private boolean optionFlagA;

    private boolean optionFlagB;

    /**
     * Reads fixed offsets with no bounds checks of its own, so it relies on data having passed
     * validate, as parse ensures. Defaults are assigned first, then each chunk overwrites only the
     * fields it carries. validate does not reject a repeated chunk type; in that case the later
     * chunk's assignments replace earlier ones.
     */
    public SonyAudioVersion2(byte[] data) {
        this.modelId = ModelId.UNKNOWN;

        this.modelVersion = 0;

        this.modelColor = ModelColor.DEFAULT;

        this.majorVersion = 0;

        this.featureCode = -1;

        this.transmittingLineAndroid = TransmittingLineAndroid.OUT_OF_RANGE;

        this.transmittingLineIos = TransmittingLineIos.OUT_OF_RANGE;

        this.androidStreamType = AudioStreamType.OUT_OF_RANGE;

        this.iosStreamType = AudioStreamType.OUT_OF_RANGE;

        this.batteryKnown = false;

        this.fwUpdateType = FwUpdateType.OUT_OF_RANGE;

        this.fwUpdateStatusCode = FwUpdateStatusCode.NOT_STARTED;

        this.resetCounter = null;

        this.classicHashFirst = -1;

        this.classicHashSecond = -1;

        this.tvProductInformation = -1;

        this.speakerMajorVersion = null;

        this.speakerMinorVersion = null;

        this.linkStatus = LinkStatus.OUT_OF_RANGE;

        this.role = Role.OUT_OF_RANGE;

        this.optionFlagA = false;

        this.optionFlagB = false;

        // Byte 3 is the unsigned chunk count, so 0xFF means 255 chunks; the first chunk header
        // sits at index 4.
        int versionNum = ByteDump.toUnsignedInt(data[3]);
        int readIndex = 4;
        for (int n = 0; n < versionNum; n++) {
            // One header byte gives both the type (low nibble) and the body length (high nibble);
            // body bytes follow at readIndex+1 onward.
            final ChunkType chunkType = getChunkType(data[readIndex]);
            final int bodySize = getChunkLength(data[readIndex]);
            switch (chunkType) {
                case BASIC_INFORMATION:
                    this.modelId = ModelId.fromByteCode(data[readIndex + 1]);
                    this.modelVersion = data[readIndex + 2];
                    this.modelColor = ModelColor.fromCode(data[readIndex + 3]);
                    // The signed byte is sign-extended, so a version byte of 0x80 or above is
                    // stored as a negative int.
                    this.majorVersion = data[readIndex + 4];
                    // The feature code starts at the fifth body byte, and the flag bytes follow
                    // from the ninth.
                    this.featureCode = ByteDump.readInt(data, readIndex + 5);
                    this.basicFlags0 = data[readIndex + 9];
                    this.basicFlags1 = data[readIndex + 10];
                    this.basicFlags2 = data[readIndex + 11];
                    break;
                case TANDEM_TRANSMITTING_LINE_AUDIO_STREAM:
                    this.transmittingLineAndroid = getTransmittingLineAndroid(data[readIndex + 1]);
                    this.transmittingLineIos = getTransmittingLineIos(data[readIndex + 2]);
                    this.androidStreamType = toAndroidStreamType(data[readIndex + 1]);
                    this.iosStreamType = toIosStreamType(data[readIndex + 2]);
                    this.tandemFlags = data[readIndex + 3];
                    // Only a 4-byte tandem body carries the extra flag byte; a 3-byte body leaves
                    // tandemExtraFlags at its previous value.
                    if (bodySize == 4) {
                        this.tandemExtraFlags = data[readIndex + 4];
                    }
                    break;
                case DEVICE_STATUS_FOR_SSH:
                    this.deviceStatusFlags = data[readIndex + 1];
                    // Masking to 7 bits gives 0 to 127; validate has already rejected bit 7.
                    this.batteryLevel = (byte) (data[readIndex + 2] & 0x7F);
                    // 127 means the battery level is not known
                    if (this.batteryLevel != 127) {
                        this.batteryKnown = true;
                    }
                    // The high nibble selects the update type, and the low nibble is read as a
                    // status code relative to that type, so the type must be decoded first.
                    this.fwUpdateType = getFwUpdateType(data[readIndex + 3]);
                    this.fwUpdateStatusCode = getFwUpdateStatusCode(this.fwUpdateType, data[readIndex + 3]);
                    // Read unsigned, so the counter ranges from 0 to 255.
                    this.resetCounter = ByteDump.toUnsignedInt(data[readIndex + 4]);
                    break;
                case CLASSIC_BLUETOOTH_HASH_FOR_SSH:
                    this.classicHashFirst = ByteDump.readInt(data, readIndex + 1);
                    this.hasClassicHash = true;
                    // An 8-byte body carries a second hash right after the first, at readIndex+5.
                    if (bodySize == 8) {
                        this.classicHashSecond = ByteDump.readInt(data, readIndex + 5);
                        this.hasTwoSourceHash = true;
                    }
                    break;
                case TV_PRODUCT_INFORMATION:
                    this.tvProductInformation = ByteDump.readInt(data, readIndex + 1);
                    break;
                case DEVICE_STATUS_FOR_OPT_SPK:
                    this.speakerMajorVersion = ByteDump.toUnsignedInt(data[readIndex + 1]);
                    this.speakerMinorVersion = ByteDump.toUnsignedInt(data[readIndex + 2]);
                    // All four values come from one packed byte; for 0x85, link status 1, role
                    // (0x04 >> 2) = 1, optionFlagA false and optionFlagB true.
                    this.linkStatus = getLinkStatus(data[readIndex + 3]);
                    this.role = getRole(data[readIndex + 3]);
                    if ((data[readIndex + 3] & 0x40) != 0) {
                        this.optionFlagA = true;
                    }
                    if ((data[readIndex + 3] & 0x80) != 0) {
                        this.optionFlagB = true;
                    }
                    break;
                default:
                    break;
            }
            // Moves past the header and its body; for example, a header at 4 with length 11 puts
            // the next header at 16.
            readIndex += 1 + bodySize;
        }
    }

    /**
     * Checks the preamble, then walks the chunks with the same header decoding as the constructor.
     * It returns false at the first chunk that is too short, has a zero or wrong length, an
     * unknown type, set reserved bits, or an out-of-range value, and also returns false when bytes
     * remain after the last chunk.
     */
    private static boolean validate(byte[] data) {
        if (data.length < 4) {
            return false;
        }

        // Bytes 0, 1 and 2 must be exactly 4, 0 and 2.
        if (data[0] != 4) {
            return false;
        }

        if (data[1] != 0) {
            return false;
        }

        if (data[2] != 2) {
            return false;
        }

        // At least one chunk is required; a count of 0 is rejected.
        final int versionNum = ByteDump.toUnsignedInt(data[3]);
        if (versionNum < 1) {
            return false;
        }

        int readIndex = 4;
        for (int n = 0; n < versionNum; n++) {
            // Needs the header plus at least one body byte before the length nibble is trusted.
            if (data.length < readIndex + 2) {
                return false;
            }

            final ChunkType chunkType = getChunkType(data[readIndex]);
            final int bodyLength = getChunkLength(data[readIndex]);
            // The whole body must fit; a header at 4 with length 11 needs data.length of at least
            // 16. This runs before the type check, so the log may name OUT_OF_RANGE.
            if (data.length < readIndex + 1 + bodyLength) {
                SpLog.debug(TAG, "short data.length in " + chunkType.name());
                return false;
            }

            if (bodyLength <= 0) {
                return false;
            }

            if (chunkType == ChunkType.OUT_OF_RANGE) {
                return false;
            }

            switch (chunkType) {
                case BASIC_INFORMATION:
                    if (bodyLength != 11) {
                        SpLog.debug(TAG, "bodyLength != BODY_SIZE_BASIC_INFORMATION");
                        return false;
                    }
                    if (ModelId.fromByteCode(data[readIndex + 1]) == ModelId.UNKNOWN) {
                        SpLog.debug(TAG, "modelId == ModelId.UNKNOWN");
                        return false;
                    }
                    // Mask 0x2E requires bits 1, 2, 3 and 5 of the ninth body byte to be clear.
                    if ((data[readIndex + 9] & 0x2E) > 0) {
                        SpLog.debug(TAG, "reserved CAPABILITY FLAG 0 bit is enabled");
                        return false;
                    }
                    // Bits 5 to 7 of the eleventh body byte must be clear.
                    if ((data[readIndex + 11] & 0xE0) > 0) {
                        SpLog.debug(TAG, "reserved CAPABILITY FLAG 2 bit is enabled");
                        return false;
                    }
                    break;
                case TANDEM_TRANSMITTING_LINE_AUDIO_STREAM:
                    // 3 is the short tandem body and 4 adds the extra flag byte.
                    if (bodyLength != 3 && bodyLength != 4) {
                        SpLog.debug(TAG, "bodyLength != BODY_SIZE_TANDEM && bodyLength != BODY_SIZE_TANDEM_V2");
                        return false;
                    }
                    // Each platform byte must decode to a known transmitting line (low nibble) and
                    // a known stream type (high nibble).
                    if (getTransmittingLineAndroid(data[readIndex + 1]) == TransmittingLineAndroid.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "TransmittingLineAndroid.OUT_OF_RANGE");
                        return false;
                    }
                    if (getTransmittingLineIos(data[readIndex + 2]) == TransmittingLineIos.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "TransmittingLineIos.OUT_OF_RANGE");
                        return false;
                    }
                    if (toAndroidStreamType(data[readIndex + 1]) == AudioStreamType.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "Android : AudioStreamType.OUT_OF_RANGE");
                        return false;
                    }
                    if (toIosStreamType(data[readIndex + 2]) == AudioStreamType.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "iOS : AudioStreamType.OUT_OF_RANGE");
                        return false;
                    }
                    // Only bits 0 to 2 may be set, matching the three isTandemBit getters.
                    if ((data[readIndex + 3] & 0xF8) > 0) {
                        SpLog.debug(TAG, "reserved BLUETOOTH SPEC 0 bit is enabled");
                        return false;
                    }
                    if (bodyLength == 4) {
                        // Only bit 0 may be set in the extra byte.
                        if ((data[readIndex + 4] & 0xFE) > 0) {
                            SpLog.debug(TAG, "reserved DEVICE STATUS bit is enabled");
                            return false;
                        }
                    }
                    break;
                case DEVICE_STATUS_FOR_SSH:
                    if (bodyLength != 4) {
                        SpLog.debug(TAG, "bodyLength != BODY_SIZE_DEVICE_STATUS_SSH");
                        return false;
                    }
                    // Bits 2 to 6 of the status byte must be clear.
                    if ((data[readIndex + 1] & 0x7C) > 0) {
                        SpLog.debug(TAG, "reserved DEVICE_STATUS_SSH status bit is enabled");
                        return false;
                    }
                    // Bit 7 of the battery byte must be clear, so the level is 0 to 127.
                    if ((data[readIndex + 2] & 0x80) > 0) {
                        SpLog.debug(TAG, "reserved DEVICE_STATUS_SSH_BATTERY_STATUS status bit is enabled");
                        return false;
                    }
                    // Only the high nibble, the update type, is checked here.
                    if (getFwUpdateType(data[readIndex + 3]) == FwUpdateType.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "reserved DEVICE_STATUS_SSH_FW_UPDATE_STATUS status bit is enabled");
                        return false;
                    }
                    final int resetCounter = ByteDump.toUnsignedInt(data[readIndex + 4]);
                    if (resetCounter < 0
                            || resetCounter > 255) {
                        SpLog.debug(TAG, "resetCounter is invalid");
                        return false;
                    }
                    break;
                case CLASSIC_BLUETOOTH_HASH_FOR_SSH:
                    // A 4-byte body holds one hash and an 8-byte body holds two.
                    if (bodyLength != 4
                            && bodyLength != 8) {
                        SpLog.debug(TAG, "bodyLength != BODY_SIZE_CLASSIC_BLUETOOTH_HASH_SSH_SINGLE_SOURCE && bodyLength != BODY_SIZE_CLASSIC_BLUETOOTH_HASH_SSH_TWO_SOURCES");
                        return false;
                    }
                    break;
                case TV_PRODUCT_INFORMATION:
                    if (bodyLength != 4) {
                        SpLog.debug(TAG, "bodyLength != BODY_SIZE_TV_PRODUCT_INFORMATION");
                        return false;
                    }
                    final int tvProductInformation = ByteDump.readInt(data, readIndex + 1);
                    // Must fit in eight decimal digits and not be negative.
                    if (tvProductInformation < 0
                            || tvProductInformation > 99999999) {
                        SpLog.debug(TAG, "tvProductInformation is invalid");
                        return false;
                    }
                    break;
                case DEVICE_STATUS_FOR_OPT_SPK:
                    if (bodyLength != 3) {
                        SpLog.debug(TAG, "bodyLength != BODY_SIZE_DEVICE_STATUS_FOR_OPT_SPK");
                        return false;
                    }
                    final int majorVersion = ByteDump.toUnsignedInt(data[readIndex + 1]);
                    if (majorVersion < 0
                            || majorVersion > 255) {
                        SpLog.debug(TAG, "majorVersion is invalid");
                        return false;
                    }
                    final int minorVersion = ByteDump.toUnsignedInt(data[readIndex + 2]);
                    if (minorVersion < 0
                            || minorVersion > 255) {
                        SpLog.debug(TAG, "minorVersion is invalid");
                        return false;
                    }
                    // The link status (bits 0 to 1) and the role (bits 2 to 4) must both map to
                    // known values; bits 5 to 7 are not checked here.
                    if (getLinkStatus(data[readIndex + 3]) == LinkStatus.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "LinkStatus.OUT_OF_RANGE");
                        return false;
                    }
                    if (getRole(data[readIndex + 3]) == Role.OUT_OF_RANGE) {
                        SpLog.debug(TAG, "Role.OUT_OF_RANGE");
                        return false;
                    }
                    break;
                default:
                    // Any chunk type not handled above rejects the whole array, so the
                    // constructor's default branch is never reached through parse.
                    return false;
            }
            readIndex += 1 + bodyLength;
        }

        // Trailing bytes are rejected; one chunk with an 11-byte body requires exactly 16 bytes.
        if (readIndex != data.length) {
            return false;
        }

        return true;
    }

    /**
     * Keeps the high nibble in place without shifting it; for byte 0x21, the stream code is 0x20
     * and the transmitting line code is 0x01.
     */
    private static AudioStreamType toAndroidStreamType(final byte androidStreamData) {
        final byte androidStreamType = (byte) (androidStreamData & 0xF0);
        return AudioStreamType.fromByteCode(androidStreamType);
    }

    /**
     * The only entry point that validates; it returns null rather than throwing on invalid data.
     */
    public static SonyAudioVersion2 parse(byte[] data) {
        if (!validate(data)) {
            return null;
        }

        return new SonyAudioVersion2(data);
    }

    private static AudioStreamType toIosStreamType(final byte iosStreamData) {
        final byte iosStreamType = (byte) (iosStreamData & 0xF0);
        return AudioStreamType.fromByteCode(iosStreamType);
    }

    // The upper nibble of a chunk header holds the body length
    private static int getChunkLength(final byte data) {
        // The mask drops the sign extension of the promoted byte, so the result is 0 to 15; for
        // example, 0xB5 gives 11.
        return (data & 0xF0) >> 4;
    }

    // The lower nibble of a chunk header holds the chunk type
    private static ChunkType getChunkType(final byte data) {
        final byte type = (byte) (data & 0x0F);
        return ChunkType.fromByteCode(type);
    }

    /**
     * Takes the low nibble; the same nibble value can map to different codes depending on type.
     */
    private static FwUpdateStatusCode getFwUpdateStatusCode(final FwUpdateType type, final byte data) {
        final byte status = (byte) (data & 0x0F);
        return FwUpdateStatusCode.fromByteCode(type, status);
    }

    /**
     * Keeps the high nibble unshifted, as in the stream-type helpers.
     */
    private static FwUpdateType getFwUpdateType(final byte data) {
        final byte type = (byte) (data & 0xF0);
        return FwUpdateType.fromByteCode(type);
    }

    /**
     * Bits 0 to 1 of the packed byte.
     */
    private static LinkStatus getLinkStatus(final byte data) {
        final byte status = (byte) (data & 0x03);
        return LinkStatus.fromValue(status);
    }

    /**
     * Bits 2 to 4, shifted down so the role value ranges from 0 to 7.
     */
    private static Role getRole(final byte data) {
        final byte role = (byte) (data & 0x1C);
        return Role.fromValue((byte) (role >> 2));
    }

    /**
     * Low nibble of the platform byte; the high nibble of the same byte is the stream type.
     */
    private static TransmittingLineAndroid getTransmittingLineAndroid(final byte androidData) {
        final byte androidTransmittingLine = (byte) (androidData
                & 0x0F);
        return TransmittingLineAndroid.fromByteCode(androidTransmittingLine);
    }

    private static TransmittingLineIos getTransmittingLineIos(final byte iosData) {
        final byte iosTransmittingLine = (byte) (iosData
                & 0x0F);
        return TransmittingLineIos.fromByteCode(iosTransmittingLine);
    }

    /**
     * Each flag getter tests one bit of a stored raw byte, so it is false when the chunk holding
     * that byte was absent.
     */
    public boolean isBasicFlags0Bit4() {
        return ((basicFlags0 & 0x10)
                == 0x10);
    }

    public boolean isBasicFlags1Bit5() {
        return ((basicFlags1 & 0x20)
                == 0x20);
    }

    public boolean isBasicFlags1Bit0() {
        return ((basicFlags1 & 0x01)
                == 0x01);
    }

    public boolean isBasicFlags0Bit0() {
        return ((basicFlags0 & 0x01)
                == 0x01);
    }

    public boolean isBasicFlags1Bit6() {
        return ((basicFlags1 & 0x40)
                == 0x40);
    }

    public boolean isBasicFlags2Bit0() {
        return ((basicFlags2 & 0x01)
                == 0x01);
    }

    public boolean isBasicFlags2Bit2() {
        return ((basicFlags2 & 0x04)
                == 0x04);
    }

    public boolean isBasicFlags2Bit1() {
        return ((basicFlags2 & 0x02)
                == 0x02);
    }

    public boolean isBasicFlags1Bit3() {
        return ((basicFlags1 & 0x08)
                == 0x08);
    }

    public boolean isBasicFlags0Bit6() {
        return ((basicFlags0 & 0x40)
                == 0x40);
    }

    public boolean isBatteryKnown() {
        return batteryKnown;
    }

    public boolean isBasicFlags2Bit4() {
        return ((basicFlags2 & 0x10)
                == 0x10);
    }

    /**
     * Bit 7 of the status byte; validate allows only bits 0, 1 and 7 to be set.
     */
    public boolean isDeviceStatusBit7() {
        return ((deviceStatusFlags & 0x80)
                == 0x80);
    }

    public boolean isBasicFlags1Bit7() {
        return ((basicFlags1 & 0x80)
                == 0x80);
    }

    public boolean isDeviceStatusBit0() {
        return ((deviceStatusFlags & 0x01)
                == 0x01);
    }

    public boolean isDeviceStatusBit1() {
        return ((deviceStatusFlags & 0x02)
                == 0x02);
    }

    /**
     * False when the tandem body was 3 bytes long.
     */
    public boolean isTandemExtraBit0() {
        return ((tandemExtraFlags & 0x01)
                == 0x01);
    }

    public boolean hasClassicHash() {
        return hasClassicHash;
    }

    public boolean hasTwoSourceHash() {
        return hasTwoSourceHash;
    }

    public boolean isBasicFlags2Bit3() {
        return ((basicFlags2 & 0x08)
                == 0x08);
    }

    public boolean isTandemBit0() {
        return ((tandemFlags & 0x01)
                == 0x01);
    }

    public boolean isTandemBit2() {
        return ((tandemFlags & 0x04)
                == 0x04);
    }

    public boolean isTandemBit1() {
        return ((tandemFlags & 0x02)
                == 0x02);
    }

    public boolean isBasicFlags0Bit7() {
        return ((basicFlags0 & 0x80)
                == 0x80);
    }

    /**
     * OUT_OF_RANGE when no tandem chunk was present.
     */
    public AudioStreamType getAndroidStreamType() {
        return androidStreamType;
    }

    public AudioStreamType getIosStreamType() {
        return iosStreamType;
    }

    /**
     * 0 to 127, and 0 before any status chunk; check isBatteryKnown before using it.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public Integer getSpeakerMajorVersion() {
        return speakerMajorVersion;
    }

    public Integer getSpeakerMinorVersion() {
        return speakerMinorVersion;
    }

    /**
     * NOT_STARTED unless a status chunk was read.
     */
    public FwUpdateStatusCode getFwUpdateStatus() {
        return fwUpdateStatusCode;
    }

    public FwUpdateType getFwUpdateType() {
        return fwUpdateType;
    }

    public ModelColor getModelColor() {
        return modelColor;
    }

    public ModelId getModelId() {
        return modelId;
    }

    public byte getModelVersion() {
        return modelVersion;
    }

    public boolean isOptionFlagA() {
        return optionFlagA;
    }

    public boolean isOptionFlagB() {
        return optionFlagB;
    }

    public LinkStatus getLinkStatus() {
        return linkStatus;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Null when no status chunk was present.
     */
    public Integer getResetCounter() {
        return resetCounter;
    }

    public int getClassicHashFirst() {
        return classicHashFirst;
    }

    /**
     * -1 unless hasTwoSourceHash is true.
     */
    public int getClassicHashSecond() {
        return classicHashSecond;
    }

    public TransmittingLineAndroid getTransmittingLineAndroid() {
        return transmittingLineAndroid;
    }

    public TransmittingLineIos getTransmittingLineIos() {
        return transmittingLineIos;
    }

    public int getTvProductInformation() {
        return tvProductInformation;
    }

    /**
     * 0 when no basic chunk was read; it may be negative because it is sign-extended.
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * -1 when no basic chunk was read.
     */
    public int getFeatureCode() {
        return featureCode;
    }

    public boolean isBasicFlags1Bit2() {
        return ((basicFlags1 & 0x04)
                == 0x04);
    }

    public boolean isBasicFlags1Bit4() {
        return ((basicFlags1 & 0x10)
                == 0x10);
    }

    public boolean isBasicFlags1Bit1() {
        return ((basicFlags1 & 0x02)
                == 0x02);
    }
}
