/*
 * Decodes a device-information reply. parse reads the type byte at index 1 and passes the whole
 * array to one of three inner holder classes, and each holder reads its own fields from index 2
 * onward. The model-name and firmware-version holders read an unsigned length byte at index 2 and
 * decode up to 128 UTF-8 bytes starting at index 3. The series-and-color holder reads two enum
 * bytes with no length prefix. Each parse call replaces the result held in deviceInfo.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.DeviceColor;
import com.draratro.songpal.tandemfamily.message.mdr.param.DeviceInfoInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.ModelSeries;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

public class RetDeviceInfo extends Payload {
    /**
     * Null until parse runs, and set back to null when the inquired type matches none of the three
     * handled cases.
     */
    private DeviceInfoBase deviceInfo;

    public RetDeviceInfo() {
        super(Command.CONNECT_RET_DEVICE_INFO.getCode());
    }

    @Override
    public void parse(byte[] data) {
        // Byte 0 is not read here. The type byte at index 1 picks the holder, and the holders
        // index the same uncopied array from 2 onward.
        DeviceInfoInquiredType infoInquiredType = DeviceInfoInquiredType.fromByte(data[1]);
        switch (infoInquiredType) {
            case MODEL_NAME:
                deviceInfo = new DeviceInfoModelName(data);
                break;
            case FW_VERSION:
                deviceInfo = new DeviceInfoFwVersion(data);
                break;
            case SERIES_AND_COLOR_INFO:
                deviceInfo = new DeviceInfoSeriesAndColor(data);
                break;
            default:
                deviceInfo = null;
                break;
        }
    }

    /**
     * Marker interface with no members, so callers must check the concrete holder type to reach
     * its fields.
     */
    public interface DeviceInfoBase {
    }

    public class DeviceInfoModelName implements DeviceInfoBase {
        private String modelName;

        public DeviceInfoModelName(byte[] data) {
            // Byte 2 is read as unsigned, so lengths run from 0 to 255. For example, a length byte
            // of 0xC8 gives 200, which the next branch clamps to 128.
            int length = ByteDump.toUnsignedInt(data[2]);
            if (length == 0) {
                modelName = "";
            } else {
                try {
                    // Caps the copy at 128 bytes, so a declared length of 200 decodes only bytes 3
                    // through 130.
                    int wholeTextLength = (length <= 128) ? length : 128;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // ByteArrayOutputStream.write throws IndexOutOfBoundsException when fewer than
                    // wholeTextLength bytes follow offset 3, and the catch below turns that into
                    // an empty name.
                    os.write(data, 3, wholeTextLength);
                    modelName = Utf8.decode(os.toByteArray());
                } catch (NullPointerException e) {
                    modelName = "";
                } catch (IndexOutOfBoundsException e) {
                    modelName = "";
                }
            }
        }
    }

    public class DeviceInfoFwVersion implements DeviceInfoBase {
        private String fwVersion;

        public DeviceInfoFwVersion(byte[] data) {
            int length = ByteDump.toUnsignedInt(data[2]);
            if (length == 0) {
                fwVersion = "";
            } else {
                try {
                    // Uses the same layout as the model name: a length at byte 2, text from byte
                    // 3, and a 128-byte cap.
                    int wholeTextLength = (length <= 128) ? length : 128;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(data, 3, wholeTextLength);
                    fwVersion = Utf8.decode(os.toByteArray());
                } catch (NullPointerException e) {
                    fwVersion = "";
                } catch (IndexOutOfBoundsException e) {
                    fwVersion = "";
                }
            }
        }
    }

    public class DeviceInfoSeriesAndColor implements DeviceInfoBase {
        private ModelSeries series;
        private DeviceColor color;

        /**
         * Series is byte 2 and color is byte 3. No length byte precedes them, so a 3-byte array
         * fails on the color read.
         */
        public DeviceInfoSeriesAndColor(byte[] data) {
            this.series = ModelSeries.fromByte(data[2]);
            this.color = DeviceColor.fromByte(data[3]);
        }
    }
}
