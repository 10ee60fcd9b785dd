/*
 * Callback contract, extending CallbackHandler, that receives an array of SettingsTree objects in
 * one call.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SettingsTree;

public interface GetSettingsTreeCallback extends CallbackHandler {
    void receiveSettingsTree(SettingsTree[] settingsTree);
}
