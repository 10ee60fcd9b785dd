/*
 * Callback contract, extending CallbackHandler, that receives one AlexaDeviceInfo with productId,
 * dsn and codeChallenge strings.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaDeviceInfo;

public interface GetAlexaDeviceInfoCallback extends CallbackHandler {
    void receiveAlexaDeviceInfo(AlexaDeviceInfo alexaDeviceInfo);
}
