/*
 * Callback contract, extending CallbackHandler, whose single method receives an array of
 * IlluminationSettings rather than one object.
 */
package com.draratro.scalar.webapi.service.illumination.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationSettings;

public interface GetIlluminationSettingsCallback extends CallbackHandler {
    void receiveIlluminationSettings(IlluminationSettings[] illuminationSettings);
}
