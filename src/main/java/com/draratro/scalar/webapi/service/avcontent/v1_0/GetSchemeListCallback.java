package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ContentScheme;

/**
 * Callback interface when calling WebApi of GetSchemeList()
 *
 */

public interface GetSchemeListCallback extends CallbackHandler {
    /**
     * Method for receiving processing results
     * @param schemeList
     */
    public void onSchemeList(ContentScheme[] schemeList);
}
