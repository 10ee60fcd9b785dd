package com.draratro.scalar.lib.log.logcollector;

/**
 * JSON object pieces: braces around the elements, ':' between key and value, ',' between elements.
 */
public class JSONObjectFormat implements ObjectFormat {
    private static final String ELEMENT_LINK = ",";
    private static final String KEY_VALUE_LINK = ":";

    public String getElementLink() {
        return ELEMENT_LINK;
    }

    public String getFooter() {
        return "}";
    }

    public String getHeader() {
        return "{";
    }

    public String getKeyFooter() {
        return "";
    }

    /**
     * Keys get no wrapping of their own, while values are wrapped in double quotes.
     */
    public String getKeyHeader() {
        return "";
    }

    public String getKeyValueLink() {
        return KEY_VALUE_LINK;
    }

    public String getValueFooter() {
        return "\"";
    }

    public String getValueHeader() {
        return "\"";
    }
}
