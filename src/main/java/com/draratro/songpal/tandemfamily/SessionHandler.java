/*
 * Callbacks notified when an entry point is created and when it is closed.
 */
package com.draratro.songpal.tandemfamily;

public interface SessionHandler <T extends EntryPoint> {

    void onEntryPointCreated(final T entryPoint);

    void onEntryPointClosed(final T entryPoint);
}
