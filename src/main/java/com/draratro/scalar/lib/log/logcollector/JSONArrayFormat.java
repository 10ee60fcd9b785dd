package com.draratro.scalar.lib.log.logcollector;

/**
 * JSON array pieces: square brackets around the values, each value wrapped in double quotes, and
 * values joined by commas.
 */
public class JSONArrayFormat implements ArrayFormat {
    private static final String ARRAY_LINK = ",";
    private static final String VALUE_FOOTER = "\"";
    private static final String VALUE_HEADER = "\"";

    public String getArrayFooter() {
        return "]";
    }

    public String getArrayHeader() {
        return "[";
    }

    public String getArrayLink() {
        return ARRAY_LINK;
    }

    public String getValueFooter() {
        return VALUE_FOOTER;
    }

    public String getValueHeader() {
        return VALUE_HEADER;
    }
}
