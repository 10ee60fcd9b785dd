/*
 * Callback interface through which a source-list request delivers its result as an array of
 * ContentSourceInfo entries.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentSourceInfo;

public interface GetSourceListCallback extends CallbackHandler {
    void onSourceListReceived(ContentSourceInfo[] sources);
}
