/*
 * Callback contract, extending CallbackHandler, that receives one EciaDeviceInfo object through
 * its single receive method.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.EciaDeviceInfo;

public interface GetEciaDeviceInfoCallback extends CallbackHandler {
    void receiveEciaDeviceInfo(EciaDeviceInfo eciaDeviceInfo);
}
