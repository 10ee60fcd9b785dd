/*
 * Listener contract, not a CallbackHandler, that receives a PowerStatusNotification through one
 * method.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.PowerStatusNotification;

public interface PowerStatusHandler {
    void onPowerStatus(PowerStatusNotification powerStatusNotification);
}
