/*
 * Device-info reply carrying a color, as three bytes: the reply command code, the COLOR type code
 * and a ModelColor code. The Factory inherits the base reply checks, then requires the COLOR type
 * and exactly three bytes. create(ModelColor) writes these bytes after the base stream and
 * validates them through create(byte[]). getColor decodes byte 2 with ModelColor.fromCode on each
 * call.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.ByteArrayOutputStream;

/**
 * Ret Device Info Color message
 */
public final class RetDeviceInfoColor extends RetDeviceInfo {
    private static final String TAG = RetDeviceInfoColor.class.getSimpleName();

    private RetDeviceInfoColor(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends RetDeviceInfo.Factory {
        /**
         * create(ModelColor) writes this value as the second byte, and it equals the constant that
         * accepts compares with.
         */
        private static final DeviceInfoType type = DeviceInfoType.COLOR;

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG , "!super.isValid()");
                return false;
            }
            
            // Reading index 1 is in bounds because the base accepts has already required at least
            // two bytes.
            if(DeviceInfoType.fromCode(payload[1]) != DeviceInfoType.COLOR){
                return false;
            }
            
            // The color byte itself is not checked, so any value at index 2 passes, and decoding
            // is left to getColor.
            if (payload.length != 3) {
                return false;
            }
            return true;
        }

        @Override
        public RetDeviceInfoColor create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                throw new TandemException(message, payload);
            }
            return new RetDeviceInfoColor(payload);
        }

        public RetDeviceInfoColor create(ModelColor color) {
            final ByteArrayOutputStream os = super.createStream();
            os.write(type.getCode());
            // If the built bytes fail accepts, create(byte[]) throws, and that surfaces below as
            // IllegalArgumentException.
            os.write(color.getCode());

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Index 2 stays in bounds because accepts required exactly three bytes.
     */
    public ModelColor getColor() {
        final byte[] payload = this.getData();

        return ModelColor.fromCode(payload[2]);
    }
}
