/*
 * Wraps a device-info reply that carries a firmware version string, and parses and builds it
 * through the nested Factory. The payload holds the inherited leading bytes, a device-info type
 * code at index 1, an unsigned length at index 2, and then that many UTF-8 bytes from index 3.
 * create refuses anything accepts rejects. createFwVersion builds a payload and sends it back
 * through create, so built messages pass the same checks as received ones.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

public final class RetDeviceInfoFwVersion extends RetDeviceInfo {

    private static final String TAG = "RetDeviceInfoFwVersion";

    // Factory クラスからのみ生成可能
    private RetDeviceInfoFwVersion(byte[] payload) {
        super(payload);
    }

    /**
     * ファームウェアバージョンを返す。
     * @return ファームウェアバージョン
     */
    public String getFwVersion() {
        // The length comes from the unsigned byte at index 2, so a length byte of 0x80 reads as
        // 128, not as a negative number. accepts has already tied the array length to 3 plus that
        // count.
        byte[] payload = getData();
        return Utf8.decode(payload, 3, ByteDump.toUnsignedInt(payload[2]));
    }

    public static class Factory extends RetDeviceInfo.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload))
                return false;
            DeviceInfoType type = DeviceInfoType.fromCode(payload[1]);
            if (type != DeviceInfoType.FW_VERSION)
                return false;
            if (payload.length <= 2) {
                SpLog.debug(TAG, "isValid : too short payload");
                return false;
            }
            int fwVersionLen = ByteDump.toUnsignedInt(payload[2]);
            if (fwVersionLen < 0x01 || fwVersionLen > 0x80)
                return false;
            // The length byte must describe the rest of the array exactly. A 5-byte version needs
            // 8 bytes in all, and any trailing byte causes rejection.
            if (payload.length != 3 + fwVersionLen)
                return false;
            return true;
        }

        @Override
        public RetDeviceInfoFwVersion create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            return new RetDeviceInfoFwVersion(payload);
        }

        private static final DeviceInfoType TYPE = DeviceInfoType.FW_VERSION;

        public RetDeviceInfoFwVersion createFwVersion(String fwVersionText) {
            if (fwVersionText.isEmpty())
                throw new IllegalArgumentException("programming error ! : fwVersion is EMPTY.");
            // The limit is on UTF-8 bytes, not characters: 50 characters of three bytes each give
            // 150 bytes and are refused.
            int fwVersionLen = Utf8.encode(fwVersionText).length;
            if (fwVersionLen > 0x80)
                throw new IllegalArgumentException("programming error ! : fwVersion is too long.");

            ByteArrayOutputStream stream = super.createStream();
            stream.write(TYPE.getCode());
            NameUtil.writeName(stream, fwVersionText, 0x80);
            // A TandemException here means the written bytes failed accepts, so it is rethrown
            // unchecked.
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
