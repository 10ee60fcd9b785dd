/*
 * Callback interface through which the external-terminal status request delivers its result as an
 * ExternalTerminal array.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal;

public interface GetCurrentExternalTerminalsStatusCallback extends CallbackHandler {
    void onExternalTerminalsStatusReceived(ExternalTerminal[] externalTerminals);
}
