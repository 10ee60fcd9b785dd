package com.draratro.songpal.foundation.scalar;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.Scalar;

/**
 * Receives per-device scalar notifications: value changes, acks and errors, each tagged with the
 * device it concerns.
 */
public interface ScalarHandler {
    /**
     * called when a scalar has changed
     *
     * @param deviceId  target device
     * @param scalar    Scalar
     * @param value     value
     */
    void onScalarChanged(DeviceId deviceId, Scalar scalar, String value);

    /**
     * called when a scalar get ack
     *
     * @param deviceId  target device
     * @param scalar    Scalar
     */
    void onScalarAck(DeviceId deviceId, Scalar scalar);

    /**
     * called when a scalar error
     *
     * @param deviceId  target device
     * @param scalar    Scalar
     */
    void onScalarError(DeviceId deviceId, Scalar scalar);
}
