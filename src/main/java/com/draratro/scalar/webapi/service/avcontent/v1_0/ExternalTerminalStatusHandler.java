package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminalStatus;

/**
 * Handler interface for external terminal status
 *
 */

public interface ExternalTerminalStatusHandler {
    /**
     * Method for receiving processing results
     * @param externalTerminalStatus
     */
    public void onExternalTerminalStatus(ExternalTerminalStatus externalTerminalStatus);
}
