/*
 * Returns fixed JSON object delimiters: curly braces around the object, a comma between entries
 * and a colon between each key and its value.
 */
package com.draratro.scalar.lib.log.logcollector;

public class JSONObjectFormat implements ObjectFormat {
    private static final String ELEMENT_LINK = ",";
    private static final String KEY_VALUE_LINK = ":";

    public String getSeparator() {
        return ELEMENT_LINK;
    }

    public String getEnd() {
        return "}";
    }

    public String getStart() {
        return "{";
    }

    public String getKeySuffix() {
        return "\"";
    }

    /**
     * Keys and values are both wrapped in double quotes.
     */
    public String getKeyPrefix() {
        return "\"";
    }

    /**
     * Combined with the quote prefixes and suffixes, key k and value v render as "k":"v", and two
     * entries as {"k":"v","j":"w"}.
     */
    public String getKeyValueSeparator() {
        return KEY_VALUE_LINK;
    }

    public String getValueSuffix() {
        return "\"";
    }

    public String getValuePrefix() {
        return "\"";
    }
}
