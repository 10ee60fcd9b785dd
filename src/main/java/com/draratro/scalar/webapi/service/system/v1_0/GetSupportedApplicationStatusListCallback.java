/*
 * Callback contract, extending CallbackHandler, whose single method receives an array of
 * SupportedApplicationStatusList objects, not just one.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SupportedApplicationStatusList;

public interface GetSupportedApplicationStatusListCallback extends CallbackHandler {
    void receiveSupportedApplicationStatusList(SupportedApplicationStatusList[] supportedApplicationStatusListArr);
}
