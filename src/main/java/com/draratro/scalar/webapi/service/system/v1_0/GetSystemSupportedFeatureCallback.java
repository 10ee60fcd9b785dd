/*
 * Callback contract, extending CallbackHandler, whose single method receives an array of
 * SystemSupportedFeature objects rather than one.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFeature;

public interface GetSystemSupportedFeatureCallback extends CallbackHandler {
    void receiveSystemSupportedFeature(SystemSupportedFeature[] systemSupportedFeature);
}
