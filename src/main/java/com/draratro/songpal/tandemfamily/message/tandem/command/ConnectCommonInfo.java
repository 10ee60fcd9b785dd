/*
 * Decodes and re-encodes the CONNECT_COMMON_INFO payload, where byte 1 picks one of four layouts:
 * a category list, a variable-info list, a concierge type byte or a battery-support list. decode
 * keeps a copy of the bytes and hands the whole array to parseInfo. parseInfo builds the matching
 * inner object and stores it in info, which encodeToStream later serializes back. Callers test the
 * kind with the isX methods and fetch it with the getX methods, which return null for any other
 * kind. Codes that match no enum constant become that enum's OUT_OF_RANGE member instead of
 * failing.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectCommonInfo extends Payload {
    private static final String TAG = ConnectCommonInfo.class.getSimpleName();
    private final int version = 1;
    /**
     * Holds the variant built by the last parseInfo call. It is null before any decode, and
     * parseInfo resets it to null when byte 1 is not a known type, in which case encodeToStream
     * yields null.
     */
    private ConnectCommonInfoBase info = null;

    /**
     * Copy of the bytes last passed to decode, kept apart from the caller's array.
     */
    private byte[] rawBytes;

    public ConnectCommonInfo() {
        super(Command.CONNECT_COMMON_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Before decode, or after a payload with an unknown type byte, there is no body to write,
        // so the caller receives null rather than a stream.
        if(info == null) {
            return null;
        }

        return info.serialize();
    }

    @Override
    public void decode(final byte[] payloadData) {
        // The copy is taken before parsing, so if parseInfo throws on a short array, getRawBytes
        // still returns these bytes while info keeps its previous value.
        rawBytes = Arrays.copyOf(payloadData, payloadData.length);
        parseInfo(payloadData);
    }

    /*
     * This is common classes.
     */

    private abstract class ConnectCommonInfoBase {
        /**
         * Each variant writes the command code, then its CommonInfoType code, then its own body,
         * mirroring the layout its constructor read.
         */
        abstract ByteArrayOutputStream serialize();
    }

    /*
     * Subclasses of payload data
     */

    public class ConnectCommonInfoCommonCategory extends ConnectCommonInfoBase {
        private final int countIndex = 2;
        private final int dataIndex = 3;

        private List<CommonCategory> categories = new ArrayList<>();

        /**
         * Byte 2 holds the entry count and entries start at byte 3, and the loop stops at the
         * declared count or the array end, whichever comes first. For example, [cmd, 0x00, 0x05,
         * 0x01, 0x03] yields only VARIABLE_INFO and BATTERY_INFO. A payload shorter than three
         * bytes throws ArrayIndexOutOfBoundsException when the count is read.
         */
        public ConnectCommonInfoCommonCategory(final byte[] payloadData) {
            int count = ByteDump.toUnsignedInt(payloadData[countIndex]);
            for(int i = 0; i < count && i + dataIndex < payloadData.length; i++) {
                categories.add(ConnectCommonInfo.CommonCategory.fromCode(payloadData[i + dataIndex]));
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Re-encoding uses the list as decoded. An unknown entry code such as 0x0A, stored as
            // OUT_OF_RANGE, is written back as 0xFF, and the count covers only the entries
            // actually read.
            stream.write(commandCode);
            stream.write(CommonInfoType.COMMON_CATEGORY.getCode());
            stream.write(ByteDump.toByte(categories.size()));
            for(CommonCategory category : categories) {
                stream.write(category.getCode());
            }

            return stream;
        }
    }

    public class ConnectCommonInfoVariableInfo extends ConnectCommonInfoBase {
        private final int countIndex = 2;
        private final int dataIndex = 3;

        private List<VariableInfoType> types = new ArrayList<>();

        /**
         * Same count-then-codes layout as the category list: byte 2 is the count, codes follow
         * from byte 3, and unknown codes are kept as OUT_OF_RANGE.
         */
        public ConnectCommonInfoVariableInfo(final byte[] payloadData) {
            int count = ByteDump.toUnsignedInt(payloadData[countIndex]);
            for(int i = 0; i < count && i + dataIndex < payloadData.length; i++) {
                types.add(VariableInfoType.fromCode(payloadData[i + dataIndex]));
            }
        }

        /**
         * True only when all three codes 0x03, 0x04 and 0x05 appear, in any order. A list holding
         * just 0x03 and 0x04 gives false.
         */
        public boolean supportsGroupDevices() {
            return types.containsAll(
                    Arrays.asList(
                            VariableInfoType.GROUP_DEVICE_CHANNEL,
                            VariableInfoType.GROUP_DEVICE_INFORMATION,
                            VariableInfoType.CONFIRMATION_TONE
                    )
            );
        }

        public boolean hasEciaDeviceId() {
            return types.contains(VariableInfoType.ECIA_DEVICE_ID);
        }

        public boolean hasA2dpAddress() {
            return types.contains(VariableInfoType.A2DP_CONNECTION_DEVICE_ADDRESS);
        }

        public boolean hasActionLogNotifier() {
            return types.contains(VariableInfoType.ACTIONLOG_NOTIFIER);
        }

        public boolean hasGoogleHomeActivation() {
            return types.contains(VariableInfoType.GOOGLE_HOME_APP_ACTIVATION_STATUS);
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommonInfoType.VARIABLE_INFO.getCode());
            stream.write(ByteDump.toByte(types.size()));
            for(VariableInfoType type : types) {
                stream.write(type.getCode());
            }

            return stream;
        }
    }

    public class ConnectCommonInfoConciergeData extends ConnectCommonInfoBase {
        private final int typeIndex = 2;
        private final int dataIndex = 3;

        private ConciergeSupportDataType dataType;

        public ConnectCommonInfoConciergeData(final byte[] payloadData) {
            // A payload longer than the type byte is treated as network help.
            byte data = payloadData[typeIndex];
            // Example: [cmd, 0x02, 0x01] keeps 0x01 and yields ONLY_HELP, while [cmd, 0x02, 0x01,
            // 0x07] is four bytes long and yields NETWORK_HELP whatever byte 2 holds.
            if (payloadData.length > dataIndex) {
                data = ConciergeSupportDataType.NETWORK_HELP.getCode();
                SpLog.debug(TAG, "convert Concierge data type.");
            }

            dataType = ConciergeSupportDataType.fromCode(data);
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommonInfoType.CONCIERGE_DATA.getCode());
            // A single type byte follows with no count, so a value forced to NETWORK_HELP
            // re-encodes as three bytes ending in 0x00, not as the longer payload it came from.
            stream.write(dataType.getCode());

            return stream;
        }
    }

    public class ConnectCommonInfoBatteryInfo extends ConnectCommonInfoBase {
        private final int countIndex = 2;
        private final int dataIndex = 3;

        private List<BatteryInfoSupportType> supportTypes = new ArrayList<>();

        /**
         * Byte 2 counts the support codes that start at byte 3. Codes other than 0x01 to 0x03 are
         * kept as OUT_OF_RANGE, which none of the supports methods below match.
         */
        public ConnectCommonInfoBatteryInfo(final byte[] payloadData) {
            int count = ByteDump.toUnsignedInt(payloadData[countIndex]);
            for(int i = 0; i < count && i + dataIndex < payloadData.length; i++) {
                supportTypes.add(BatteryInfoSupportType.fromCode(payloadData[i + dataIndex]));
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommonInfoType.BATTERY_INFO.getCode());
            stream.write(ByteDump.toByte(supportTypes.size()));
            for(BatteryInfoSupportType type: supportTypes) {
                stream.write(type.getCode());
            }

            return stream;
        }

        public boolean supportsEstimation() {
            return supportTypes.contains(BatteryInfoSupportType.BATTERY_ESTIMATION);
        }

        public boolean supportsBatteryInfo() {
            return supportTypes.contains(BatteryInfoSupportType.BATTERY_INFO);
        }

        public boolean supportsChargeCompletion() {
            return supportTypes.contains(BatteryInfoSupportType.CHARGE_COMPLETION);
        }
    }


    /*
     * Getters
     */

    public ConnectCommonInfoVariableInfo getVariableInfo() {
        // Returns null both before decode and when another variant was decoded, so callers need a
        // null check or a prior isVariableInfo call.
        if(!isVariableInfo()) {
            return null;
        }
        return (ConnectCommonInfoVariableInfo)info;
    }

    public ConnectCommonInfoConciergeData getConciergeData() {
        if(!isConciergeData()) {
            return null;
        }
        return (ConnectCommonInfoConciergeData)info;
    }

    @SuppressWarnings("unused")
    public ConnectCommonInfoBatteryInfo getBatteryInfo() {
        if(!isBatteryInfo()) {
            return null;
        }
        return (ConnectCommonInfoBatteryInfo)info;
    }

    /*
     * Check class
     */

    public boolean isVariableInfo() {
        // instanceof is false for a null info, so these checks also report false before decode and
        // after an unknown type.
        return info instanceof ConnectCommonInfoVariableInfo;
    }

    public boolean isConciergeData() {
        return info instanceof ConnectCommonInfoConciergeData;
    }

    public boolean isBatteryInfo() {
        return info instanceof ConnectCommonInfoBatteryInfo;
    }

    public boolean isNetworkHelp(){
        // False whenever the last decode was not concierge data. getConciergeData runs twice but
        // reads the same field both times.
        return getConciergeData() != null &&
                getConciergeData().dataType == ConciergeSupportDataType.NETWORK_HELP;
    }

    /*
     * Parsers
     */
    public void parseInfo(final byte[] payloadData) {
        // Byte 1 selects the variant, and the whole array goes to the constructor rather than a
        // slice, which is why every variant indexes its data from byte 2. The array needs at least
        // two bytes for this read.
        CommonInfoType type = CommonInfoType.fromCode(payloadData[1]);
        switch (type) {
            case COMMON_CATEGORY:
                info = new ConnectCommonInfoCommonCategory(payloadData);
                break;
            case VARIABLE_INFO:
                info = new ConnectCommonInfoVariableInfo(payloadData);
                break;
            case CONCIERGE_DATA:
                info = new ConnectCommonInfoConciergeData(payloadData);
                break;
            case BATTERY_INFO:
                info = new ConnectCommonInfoBatteryInfo(payloadData);
                break;
            default:
                // An unrecognised type drops any earlier variant rather than keeping it.
                info = null;
                break;
        }
    }

    /**
     * Returns the stored array itself, so a caller's changes show in later calls. Returns null
     * before decode.
     */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    /*
     * Enums
     */
    public enum CommonCategory {
        VARIABLE_INFO((byte)0x01),
        CONCIERGE_DATA((byte)0x02),
        BATTERY_INFO((byte)0x03),
        OUT_OF_RANGE((byte)0xFF),
        ;

        private final byte code;
        CommonCategory(final byte code) {
            this.code = code;
        }

        /**
         * Linear search over values(). A byte matching no constant maps to OUT_OF_RANGE, so
         * decoding never fails on an unknown code. The 0xFF constant is compared as the signed
         * byte -1, which matches a raw 0xFF from the payload.
         */
        public static CommonCategory fromCode(byte code) {
            for(CommonCategory value: CommonCategory.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum VariableInfoType {
        A2DP_CONNECTION_DEVICE_ADDRESS((byte)0x01),
        WIFI_CONNECTIVITY((byte)0x02),
        GROUP_DEVICE_INFORMATION((byte)0x03),
        GROUP_DEVICE_CHANNEL((byte)0x04),
        CONFIRMATION_TONE((byte)0x05),
        ALEXA_REGISTRATION_STATUS((byte)0x06),
        GOOGLE_HOME_APP_ACTIVATION_STATUS((byte)0x07),
        ACTIONLOG_NOTIFIER((byte)0x08),
        ECIA_DEVICE_ID((byte)0x09),
        OUT_OF_RANGE((byte)0xFF),
        ;

        private final byte code;
        VariableInfoType(final byte code) {
            this.code = code;
        }

        public static VariableInfoType fromCode(byte code) {
            for(VariableInfoType value: VariableInfoType.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }

    }

    public enum ConciergeSupportDataType {
        NETWORK_HELP((byte)0x00),
        ONLY_HELP((byte)0x01),
        OUT_OF_RANGE((byte)0xFF),
        ;

        private final byte code;
        ConciergeSupportDataType(final byte code) {
            this.code = code;
        }

        public static ConciergeSupportDataType fromCode(byte code) {
            for(ConciergeSupportDataType value: ConciergeSupportDataType.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum CommonInfoType {
        /**
         * These codes are the values of payload byte 1 that parseInfo reads. Code 0x00 is the
         * category list, whose entries name the other three kinds by the same codes 0x01 to 0x03.
         */
        COMMON_CATEGORY((byte)0x00),
        VARIABLE_INFO((byte)0x01),
        CONCIERGE_DATA((byte)0x02),
        BATTERY_INFO((byte)0x03),
        OUT_OF_RANGE((byte)0xFF),
        ;

        private final byte code;
        CommonInfoType(final byte code) {
            this.code = code;
        }

        public static CommonInfoType fromCode(byte code) {
            for(CommonInfoType value: CommonInfoType.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum BatteryInfoSupportType {
        BATTERY_INFO((byte)0x01),
        CHARGE_COMPLETION((byte)0x02),
        BATTERY_ESTIMATION((byte)0x03),
        OUT_OF_RANGE((byte)0xFF),
        ;

        private final byte code;

        BatteryInfoSupportType(final byte code) {
            this.code = code;
        }

        public static BatteryInfoSupportType fromCode(byte code) {
            for(BatteryInfoSupportType value: BatteryInfoSupportType.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }
}
