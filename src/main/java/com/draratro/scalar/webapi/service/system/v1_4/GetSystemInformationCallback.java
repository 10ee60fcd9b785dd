/*
 * Callback that hands one SystemInformation, the type from the v1_4 struct package, to
 * onSystemInformation, and extends CallbackHandler.
 */
package com.draratro.scalar.webapi.service.system.v1_4;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_4.common.struct.SystemInformation;

public interface GetSystemInformationCallback extends CallbackHandler {
    void onSystemInformation(SystemInformation systemInformation);
}
