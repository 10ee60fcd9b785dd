/*
 * Callback contract, extending CallbackHandler, whose single method is handed one
 * InterfaceInformation object as its result.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;

public interface GetInterfaceInformationCallback extends CallbackHandler {
    void receiveInterfaceInformation(InterfaceInformation interfaceInformation);
}
