/*
 * Callback interface that receives an array of ContentSourceInfo through onSourceList and extends
 * CallbackHandler.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentSourceInfo;

public interface GetSourceListCallback extends CallbackHandler {
    void onSourceList(ContentSourceInfo[] result);
}
