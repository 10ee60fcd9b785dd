/*
 * A LoggableScreen that always reports AlScreen.BACKGROUND as its screen.
 */
package com.draratro.songpal.app.actionlog;

class BackgroundScreen implements LoggableScreen {
    @Override
    public AlScreen getScreen() {
        return AlScreen.BACKGROUND;
    }
}
