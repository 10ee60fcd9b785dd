package com.draratro.mexi.webapi.guide.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceInfo;

/**
 * Receives the reply of getSupportedApiInfo: one ServiceInfo per service of the device. Errors
 * arrive through onError.
 */
public interface ApiInfoHandler extends CallbackHandler {
    void handleApiInfo(ServiceInfo[] serviceInfos);
}
