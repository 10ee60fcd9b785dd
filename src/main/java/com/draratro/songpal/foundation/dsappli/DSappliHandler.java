package com.draratro.songpal.foundation.dsappli;

import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

/**
 * DSappli handler.
 * <p>
 * DSappli Handler when DSappli is added or removed.
 *
 */
public interface DSappliHandler {

    /**
     * DSappli added
     *
     * @param deviceId Device Id
     * @param dsappli DSappli
     */
    void onDSappliAdded(DeviceId deviceId, DSappli dsappli);

    /**
     * DSappli removed
     *
     * @param deviceId Device Id
     * @param dsappli DSappli
     */
    void onDSappliRemoved(DeviceId deviceId, DSappli dsappli);
}
