/*
 * Callback interface through which a source-list request delivers its result as an array of
 * ContentSourceInfo entries.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentSourceInfo;

public interface GetSourceListCallback extends CallbackHandler {
    void onSourceListReceived(ContentSourceInfo[] sources);
}
