/*
 * Builds and checks the two-byte request for one kind of device info: the command code followed by
 * a DeviceInfoType code. accepts requires exactly two bytes, with the expected command code first
 * and a second byte that DeviceInfoType.fromCode maps to something other than OUT_OF_RANGE.
 * create(byte[]) wraps only accepted arrays. create(DeviceInfoType) builds the bytes and routes
 * them through the same check. getDeviceInfoType decodes the second byte again on each call
 * instead of storing it.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Get Device Info message
 */
public final class GetDeviceInfo extends PayloadMc1 {
    private static final String TAG = GetDeviceInfo.class.getSimpleName();
    
    private GetDeviceInfo(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_GET_DEVICE_INFO;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            // The length is checked before any index is read, so payload[1] below is always in
            // bounds.
            if (payload.length != 2) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // A code that DeviceInfoType does not recognise comes back as OUT_OF_RANGE, and that
            // is the only second-byte value this check turns away.
            final DeviceInfoType deviceInfoType = DeviceInfoType.fromCode(payload[1]);
            if (deviceInfoType == DeviceInfoType.OUT_OF_RANGE) {
                return false;
            }
            return true;
        }

        @Override
        public GetDeviceInfo create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                SpLog.warn(TAG, message);
                throw new TandemException(message, payload);
            }
            return new GetDeviceInfo(payload);
        }

        public GetDeviceInfo create(
                DeviceInfoType deviceInfoType) {
            
            // This is refused before any bytes are written, so the caller gets a message that
            // names the bad type.
            if(deviceInfoType == DeviceInfoType.OUT_OF_RANGE){
                throw new IllegalArgumentException("Illegal deviceInfoType : DeviceInfoType.OUT_OF_RANGE");
            }

            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(deviceInfoType.getCode());

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                // If the built bytes fail accepts, the checked exception is wrapped unchecked,
                // because the fault lies with the caller's input or this class and not with
                // received data.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Index 1 is in bounds because every instance is built from a payload that passed accepts,
     * which required exactly two bytes.
     */
    public DeviceInfoType getDeviceInfoType() {
        final byte[] payload = this.getData();

        return DeviceInfoType.fromCode(payload[1]);
    }
}
