package com.draratro.songpal.cisip;

import com.draratro.songpal.cisip.command.CisCommand;

/**
 * Interface to receive updated status notification.
 */
public interface StatusCmdListener {

    /**
     * Notifies updated status.
     * @param statusCommand The update status message. Must be non-null.
     */
    void onStatusReceived(CisCommand statusCommand);
}
