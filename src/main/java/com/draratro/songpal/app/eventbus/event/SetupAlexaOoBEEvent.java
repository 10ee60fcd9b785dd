/*
 * Immutable event carrying one flag set at construction and read through isEnabled.
 */
package com.draratro.songpal.app.eventbus.event;

public class SetupAlexaOoBEEvent {
    private final boolean enabled;

    public SetupAlexaOoBEEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
