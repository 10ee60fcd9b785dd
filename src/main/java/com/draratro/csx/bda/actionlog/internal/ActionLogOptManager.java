/*
 * Answers whether ids are enabled from a default value plus per-id overrides, with every method
 * holding the instance lock so reads and the reset in updateDefault do not interleave.
 */
package com.draratro.csx.bda.actionlog.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionLogOptManager {

    private boolean defaultValue;
    private Map<String, Boolean> overrides;

    public ActionLogOptManager(final boolean defaultValue) {
        this.overrides = new HashMap<>();
        this.defaultValue = defaultValue;
    }

    /**
     * With no overrides the default answers for the whole list, even an empty one; otherwise each
     * id is checked, and an empty list yields true.
     */
    public boolean areAllEnabled(final List<String> ids) {
        synchronized (this) {
            if (overrides.isEmpty()) {
                return defaultValue;
            } else {
                for (final String id : ids) {
                    if (!isEnabled(id)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    public boolean isEnabled(final String id) {
        synchronized (this) {
            if (overrides.containsKey(id)) {
                return overrides.get(id);
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Returns whether anything changed: it resets when overrides exist or the default differs,
     * e.g. default true with no overrides and newValue true returns false and keeps the state.
     */
    public boolean updateDefault(final boolean newValue) {
        synchronized (this) {
            if (!overrides.isEmpty() || defaultValue != newValue) {
                defaultValue = newValue;
                overrides.clear();
                return true;
            } else {
                return false;
            }
        }
    }
}
