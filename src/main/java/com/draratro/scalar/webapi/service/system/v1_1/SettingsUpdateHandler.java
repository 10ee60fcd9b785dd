/*
 * Listener for SettingsUpdate objects; unlike the Get callbacks, it extends no CallbackHandler.
 */
package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUpdate;

public interface SettingsUpdateHandler {
    void onSettingsUpdate(SettingsUpdate object);
}
