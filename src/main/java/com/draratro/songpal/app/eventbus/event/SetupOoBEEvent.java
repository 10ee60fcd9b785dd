/*
 * Immutable event holding a single flag, fixed in the constructor and read through isEnabled.
 */
package com.draratro.songpal.app.eventbus.event;

public class SetupOoBEEvent {

    public SetupOoBEEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private final boolean enabled;
}
