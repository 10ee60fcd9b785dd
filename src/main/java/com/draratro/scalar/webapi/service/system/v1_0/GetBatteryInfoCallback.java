/*
 * Callback contract, extending CallbackHandler, whose one method receives a single BatteryInfo
 * result object.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.BatteryInfo;

public interface GetBatteryInfoCallback extends CallbackHandler {
    void receiveBatteryInfo(BatteryInfo batteryInfo);
}
