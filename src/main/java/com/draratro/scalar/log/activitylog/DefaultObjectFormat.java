package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.ObjectFormat;

public class DefaultObjectFormat implements ObjectFormat {

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public String getPairSeparator() {
        return "&";
    }

    @Override
    public String getSuffix() {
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
