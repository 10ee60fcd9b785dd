/*
 * Handles the device-info reply that carries a model name string, with the same layout as the
 * firmware-version reply but a different type code. Index 1 holds the type, index 2 holds an
 * unsigned byte count from 1 to 128, and the UTF-8 name follows from index 3. The Factory both
 * validates incoming payloads and builds new ones. Its builder writes the type and name onto the
 * stream from the parent factory, then validates the result through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

public final class RetDeviceInfoModelName extends RetDeviceInfo {

    private static final String TAG = "RetDeviceInfoModelName";

    // Factory クラスからのみ生成可能
    private RetDeviceInfoModelName(byte[] payload) {
        super(payload);
    }

    /**
     * モデル名称を返す。
     * @return モデル名称
     */
    public String getModelName() {
        // Decodes exactly the counted bytes starting at index 3. This stays inside the array
        // because accepts requires the length to equal 3 plus the count.
        byte[] payload = getData();
        return Utf8.decode(payload, 3, ByteDump.toUnsignedInt(payload[2]));
    }

    public static class Factory extends RetDeviceInfo.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload))
                return false;
            DeviceInfoType type = DeviceInfoType.fromCode(payload[1]);
            if (type != DeviceInfoType.MODEL_NAME)
                return false;
            if (payload.length <= 2) {
                SpLog.debug(TAG, "isValid : too short payload");
                return false;
            }
            int modelNameLen = ByteDump.toUnsignedInt(payload[2]);
            // A count of zero, or anything above 128 (0x81 to 0xFF read unsigned), rejects the
            // payload.
            if (modelNameLen < 0x01 || modelNameLen > 0x80)
                return false;
            if (payload.length != 3 + modelNameLen)
                return false;
            return true;
        }

        @Override
        public RetDeviceInfoModelName create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            return new RetDeviceInfoModelName(payload);
        }

        private static final DeviceInfoType TYPE = DeviceInfoType.MODEL_NAME;

        public RetDeviceInfoModelName createModelName(String modelNameText) {
            if (modelNameText.isEmpty())
                throw new IllegalArgumentException("programming error ! : modelName is EMPTY.");
            // The byte count, not the character count, is checked. A name of 43 three-byte
            // characters encodes to 129 bytes and is refused before any bytes are written.
            int modelNameLen = Utf8.encode(modelNameText).length;
            if (modelNameLen > 0x80)
                throw new IllegalArgumentException("programming error ! : modelName is too long.");

            ByteArrayOutputStream stream = super.createStream();
            stream.write(TYPE.getCode());
            NameUtil.writeName(stream, modelNameText, 0x80);
            // The built bytes are re-validated by create, and a mismatch becomes an
            // IllegalArgumentException.
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
