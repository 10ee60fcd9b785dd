/*
 * Callback contract that receives a PowerStatus result through onPowerStatus, built on the shared
 * CallbackHandler interface.
 */
package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus;

public interface GetPowerStatusCallback extends CallbackHandler {
    void onPowerStatus(PowerStatus object);
}
