package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.mexi.webapi.MethodInfo;

/**
 * The Interface MethodTypesHandler.
 */
public interface MethodTypesHandler extends CallbackHandler {
    /**
     * Handle a successful retrieval of the available Web API method types.
     *
     * @param methodInfoList Method types list.
     */
    public void onMethodTypes(MethodInfo[] methodInfoList);
}
