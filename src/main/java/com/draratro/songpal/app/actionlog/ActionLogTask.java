/*
 * Command that runs one logging step against a supplied SongPalActionLogger.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.csx.enclave.client.util.actionlog.songpal.SongPalActionLogger;

public interface ActionLogTask {
    void execute(SongPalActionLogger actionLogger);
}
