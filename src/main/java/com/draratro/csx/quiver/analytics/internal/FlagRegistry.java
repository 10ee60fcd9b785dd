/*
 * Stores Boolean flags by key. The registry's own tag acts as a global switch: isEnabled reads
 * that flag (default true), and isEnabledFor(x) reads flag x, falling back to the switch.
 */
package com.draratro.csx.quiver.analytics.internal;

import java.util.HashMap;

public class FlagRegistry {
    private final HashMap values = new HashMap();

    private final String tag;

    public FlagRegistry(String tag) {
        this.tag = tag;
    }

    public synchronized Boolean getFlag(String key, Boolean defaultValue) {
        return values.containsKey(key) ? (Boolean) values.get(key) : defaultValue;
    }

    public synchronized boolean isEnabled() {
        return getFlag(tag, Boolean.TRUE);
    }

    public synchronized boolean isEnabledFor(String tag) {
        return getFlag(tag, isEnabled());
    }

    public synchronized void setFlag(String key, Boolean value) {
        values.put(key, value);
    }
}
