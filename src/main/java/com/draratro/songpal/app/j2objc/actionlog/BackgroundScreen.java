/*
 * Stateless screen descriptor whose getScreen always reports the background screen for the action
 * log.
 */
package com.draratro.songpal.app.j2objc.actionlog;

import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;

public final class BackgroundScreen implements LoggableScreen {

    @Override
    public AlScreen getScreen() {
        return AlScreen.BACKGROUND;
    }
}
