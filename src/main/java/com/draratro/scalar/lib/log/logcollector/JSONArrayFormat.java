/*
 * Returns fixed JSON array delimiters: square brackets around the whole array, a comma between
 * elements, and a double quote on each side of every value.
 */
package com.draratro.scalar.lib.log.logcollector;

public class JSONArrayFormat implements ArrayFormat {
    private static final String ARRAY_LINK = ",";
    /**
     * The value prefix and suffix are the same quote, so a value a renders as "a".
     */
    private static final String VALUE_FOOTER = "\"";
    private static final String VALUE_HEADER = "\"";

    public String getEnd() {
        return "]";
    }

    public String getStart() {
        return "[";
    }

    public String getSeparator() {
        return ARRAY_LINK;
    }

    public String getValueSuffix() {
        return VALUE_FOOTER;
    }

    public String getValuePrefix() {
        return VALUE_HEADER;
    }
}
