/*
 * Callback contract that adds to CallbackHandler one method taking a single Application value.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_2;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct.Application;

public interface GetApplicationListCallback extends CallbackHandler
{
    void onApplicationReceived(Application param);
}
