/*
 * Listener contract that receives SWUpdateInfo, the same type that GetSWUpdateInfoCallback
 * delivers.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;

public interface SWUpdateHandler {
    void onSWUpdate(SWUpdateInfo sWUpdateInfo);
}
