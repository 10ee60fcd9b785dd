/*
 * Callback contract, extending CallbackHandler, that receives one ConciergeData, which wraps a
 * single data string.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ConciergeData;

public interface GetConciergeDataCallback extends CallbackHandler {
    void receiveConciergeData(ConciergeData conciergeData);
}
