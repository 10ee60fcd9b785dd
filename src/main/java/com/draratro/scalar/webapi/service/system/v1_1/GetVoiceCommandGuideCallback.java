/*
 * Callback contract that hands a VoiceCommandGuide to onVoiceCommandGuide, built on the shared
 * CallbackHandler interface.
 */
package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuide;

public interface GetVoiceCommandGuideCallback extends CallbackHandler {
    void onVoiceCommandGuide(VoiceCommandGuide object);
}
