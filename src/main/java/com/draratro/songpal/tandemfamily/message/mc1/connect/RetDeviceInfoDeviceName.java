/*
 * Device-info reply carrying the device name as UTF-8: the reply command code, the DEVICE_NAME
 * type code, a length byte L, then L name bytes. A valid payload is therefore exactly L + 3 bytes,
 * with L from 1 to 128. The Factory adds these rules to the base reply checks. create(String)
 * checks the name, writes it through NameUtil.writeName and sends the bytes back through
 * create(byte[]). getDeviceName reads L from index 2 and decodes that many bytes from index 3.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

/**
 * Ret Device Info Device Name message
 */
public final class RetDeviceInfoDeviceName extends RetDeviceInfo {
    private static final String TAG = RetDeviceInfoDeviceName.class.getSimpleName();

    private RetDeviceInfoDeviceName(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends RetDeviceInfo.Factory {
        private static final DeviceInfoType type = DeviceInfoType.DEVICE_NAME;

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            
            if(DeviceInfoType.fromCode(payload[1]) != DeviceInfoType.DEVICE_NAME){
                return false;
            }
            
            // The base check guarantees only two bytes, so index 2 must be confirmed to exist
            // before the length is read from it.
            if (payload.length <= 2) {
                SpLog.debug(TAG, "isValid : too short payload");
                return false;
            }
            // The length is read unsigned, so a raw byte of 0x80 is taken as 128 and passes the
            // upper bound.
            final int deviceNameLength = ByteDump.toUnsignedInt(payload[2]);
            if (deviceNameLength < 1 || deviceNameLength > 128){
                return false;
            }
            // An exact match rejects both truncated and padded names; a five-byte name needs an
            // eight-byte payload.
            if (payload.length != (deviceNameLength + 3)){
                return false;
            }
            return true;
        }

        @Override
        public RetDeviceInfoDeviceName create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                throw new TandemException(message, payload);
            }
            return new RetDeviceInfoDeviceName(payload);
        }

        public RetDeviceInfoDeviceName create(String deviceName) {
            // Refused here because accepts requires a name length of at least one byte.
            if (deviceName.isEmpty()) {
                throw new IllegalArgumentException(
                        "programming error ! : deviceName is EMPTY.");
            }
            // The limit counts encoded bytes, not characters: 43 characters of three UTF-8 bytes
            // each make 129 bytes and are refused, which matches the 128 upper bound in accepts.
            if (Utf8.encode(deviceName).length > 128){
                throw new IllegalArgumentException(
                        "programming error ! : deviceName is too long.");
            }
            final ByteArrayOutputStream os = super.createStream();
            os.write(type.getCode());
            // create(byte[]) accepts the result only if writeName leaves a length byte equal to
            // the number of bytes that follow it.
            NameUtil.writeName(os, deviceName, 128);

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                // The checks above should keep valid input from failing here, so a TandemException
                // is treated as a fault in this class and rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    public String getDeviceName() {
        final byte[] payload = this.getData();

        final int deviceNameLength = ByteDump.toUnsignedInt(payload[2]);

        // Exactly L bytes are decoded from index 3, which accepts guaranteed to be the rest of the
        // payload.
        return Utf8.decode(payload, 3, deviceNameLength);
    }
}
