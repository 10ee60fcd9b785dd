/*
 * Holds the property name/value pairs of one GENA notification. GenaEventParser fills it through
 * the package-level putValue, and readers look values up by property name.
 */
package com.draratro.songpal.upnp.gena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenaEvent {
    private final Map<String, String> values;

    public GenaEvent() {
        values = new HashMap<String, String>(0);
    }

    /**
     * Returns a copy, so changing the list does not touch the event.
     */
    public List<String> getPropertyNames() {
        return new ArrayList<String>(values.keySet());
    }

    public String getValue(final String name) {
        return values.get(name);
    }

    /**
     * A later property with the same name replaces the earlier value.
     */
    protected void putValue(final String name, final String value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
