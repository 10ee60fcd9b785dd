package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.BrowsingStatus;

/**
 * Callback interface when calling WebApi of startContentBrowsing()
 *
 */

public interface StartContentBrowsingCallback extends CallbackHandler {
    /**
     * Method for receiving processing results
     * @param browsingStatus
     */
    public void onBrowsingStatus(BrowsingStatus browsingStatus);
}
