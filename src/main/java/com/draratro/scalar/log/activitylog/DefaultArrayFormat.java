package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.ArrayFormat;

public class DefaultArrayFormat implements ArrayFormat {

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public String getSuffix() {
        return ".";
    }

    @Override
    public String getSeparator() {
        return "";
    }

    @Override
    public String getKeyValueSeparator() {
        return "[";
    }

    @Override
    public String getItemFormat() {
        return "]";
    }

}
