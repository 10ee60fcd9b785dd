/*
 * Object formatting in URL query-string style: keys and values get no prefix or suffix, "=" joins
 * a key to its value, "&" separates pairs, and nothing opens or closes the object.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.ObjectFormat;

public class DefaultObjectFormat implements ObjectFormat {

    @Override
    public String getStart() {
        return "";
    }

    @Override
    public String getSeparator() {
        return "&";
    }

    @Override
    public String getEnd() {
        return "";
    }

    @Override
    public String getKeyPrefix() {
        return "";
    }

    @Override
    public String getKeySuffix() {
        return "";
    }

    @Override
    public String getKeyValueSeparator() {
        return "=";
    }

    @Override
    public String getValuePrefix() {
        return "";
    }

    @Override
    public String getValueSuffix() {
        return "";
    }
}
