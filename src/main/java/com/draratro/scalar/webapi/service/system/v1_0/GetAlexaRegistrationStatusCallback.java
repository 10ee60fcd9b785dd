/*
 * Callback contract, extending CallbackHandler, that receives a single AlexaRegistrationStatus
 * object, whose only field is a status string.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaRegistrationStatus;

public interface GetAlexaRegistrationStatusCallback extends CallbackHandler {
    void receiveAlexaRegistrationStatus(AlexaRegistrationStatus alexaRegistrationStatus);
}
