/*
 * Callback contract that delivers a decoded SettingsTree through onSettingsTree, extending the
 * common CallbackHandler interface.
 */
package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsTree;

public interface GetSettingsTreeCallback extends CallbackHandler {
    void onSettingsTree(SettingsTree object);
}
