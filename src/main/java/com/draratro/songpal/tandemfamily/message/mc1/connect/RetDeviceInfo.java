/*
 * Base for replies to a device-info request, whose second byte names the kind of info that
 * follows. The Factory's accepts checks only the base rules, the reply command code and a length
 * of at least two. create(byte[]) then switches on the DeviceInfoType at index 1 and passes the
 * payload to the matching subclass factory, which applies its own stricter layout check. Model
 * name, firmware version, device name and color are dispatched, and any other type raises a
 * TandemException.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Ret Device Info base class message
 */
public abstract class RetDeviceInfo extends PayloadMc1 {
    private static final String TAG = RetDeviceInfo.class.getSimpleName();

    protected RetDeviceInfo(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_RET_DEVICE_IFNO;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // Index 1 must exist because create decodes the info type from it, and subclass checks
            // read it as well.
            if (payload.length <=1) {
                return false;
            }
            
            return true;
        }

        @Override
        public RetDeviceInfo create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                throw new TandemException(message, payload);
            }
            
            final DeviceInfoType deviceInfoType = DeviceInfoType.fromCode(payload[1]);
            // A fresh subclass factory is made for each call; its create runs its own accepts,
            // which runs this class's accepts again before the type-specific checks.
            switch (deviceInfoType) {
                case MODEL_NAME:
                    return new RetDeviceInfoModelName.Factory().create(payload);
                case FW_VERSION:
                    return new RetDeviceInfoFwVersion.Factory().create(payload);
                case DEVICE_NAME:
                    return new RetDeviceInfoDeviceName.Factory().create(payload);
                case COLOR:
                    return new RetDeviceInfoColor.Factory().create(payload);
                // This branch covers OUT_OF_RANGE and every type not listed above.
                default:
                    final String message = "invalid inquired type !";
                    SpLog.debug(TAG, message);
                    throw new TandemException(message, payload);
            }
            
        }

        // used by the subclass factories to start their payload
        ByteArrayOutputStream createStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }

}
