/*
 * Immutable event carrying a single flag, fixed at construction, that subscribers read through
 * isEnabled.
 */
package com.draratro.songpal.app.eventbus.event;

public class NetworkSettingTimeoutEvent {
    private final boolean enabled;

    public NetworkSettingTimeoutEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
