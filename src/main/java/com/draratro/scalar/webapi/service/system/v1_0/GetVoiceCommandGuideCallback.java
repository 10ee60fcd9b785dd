/*
 * Callback contract, extending CallbackHandler, that receives a single VoiceCommandGuide object
 * through one method.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.VoiceCommandGuide;

public interface GetVoiceCommandGuideCallback extends CallbackHandler {
    void receiveVoiceCommandGuide(VoiceCommandGuide voiceCommandGuide);
}
