/*
 * Callback contract, extending CallbackHandler, that receives an array of NetworkSettings rather
 * than a single object.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.NetworkSettings;

public interface GetNetworkSettingsCallback extends CallbackHandler {
    void receiveNetworkSettings(NetworkSettings[] networkSettings);
}
