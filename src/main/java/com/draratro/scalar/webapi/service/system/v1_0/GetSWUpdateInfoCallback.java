/*
 * Callback contract, extending CallbackHandler, that receives one SWUpdateInfo, the same type that
 * SWUpdateHandler receives.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;

public interface GetSWUpdateInfoCallback extends CallbackHandler {
    void receiveSWUpdateInfo(SWUpdateInfo sWUpdateInfo);
}
