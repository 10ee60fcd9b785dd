/*
 * Implemented by anything that reports which AlScreen it represents.
 */
package com.draratro.songpal.app.actionlog;

public interface LoggableScreen {
    public abstract AlScreen getScreen();
}
