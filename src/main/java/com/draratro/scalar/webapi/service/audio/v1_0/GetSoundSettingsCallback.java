/*
 * Callback contract that extends CallbackHandler with one method receiving a whole SoundSettings
 * array in one call.
 */
package com.draratro.scalar.webapi.service.audio.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundSettings;

public interface GetSoundSettingsCallback extends CallbackHandler
{
    void onSoundSettingsReceived(SoundSettings[] param);
}
