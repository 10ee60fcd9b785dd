/*
 * Wraps one protocol-info string and splits a comma-separated list of them into instances.
 * Equality and hashing go by the string alone, so instances behave as values in sets and as map
 * keys.
 */
package com.draratro.songpal.upnp.client.avt.model;

import java.util.ArrayList;
import java.util.List;

public class ProtocolInfo {
    public final String value;

    public ProtocolInfo(String value) {
        this.value = value;
    }

    // protocolInfo entries are separated by commas
    public static List<ProtocolInfo> parseList(String s) {
        // String.split drops trailing empty pieces, so "a,b," yields two entries, while "a,,b"
        // keeps an empty middle entry.
        final String[] splits = s.split(",");

        final List<ProtocolInfo> result = new ArrayList<ProtocolInfo>();
        for (String split : splits) {
            result.add(new ProtocolInfo(split));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolInfo that = (ProtocolInfo) o;

        // Null-aware comparison: two null values count as equal.
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
