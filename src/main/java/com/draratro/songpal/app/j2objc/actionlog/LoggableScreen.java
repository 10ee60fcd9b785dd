package com.draratro.songpal.app.j2objc.actionlog;

import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;

/**
 * Screen info for action log.
 */
public interface LoggableScreen {

    /**
     * Returns the screen value recorded with action log entries.
     */
    AlScreen getScreen();
}
