/*
 * Callback interface that receives one ContentCount result through onContentCount and extends
 * CallbackHandler.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentCount;

public interface GetContentCountCallback extends CallbackHandler {
    void onContentCount(ContentCount result);
}
