/*
 * Array formatting with nothing before the array and no separator between values; each value is
 * wrapped in square brackets and the array ends with a period.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.ArrayFormat;

public class DefaultArrayFormat implements ArrayFormat {

    @Override
    public String getStart() {
        return "";
    }

    @Override
    public String getEnd() {
        return ".";
    }

    @Override
    public String getSeparator() {
        return "";
    }

    @Override
    public String getValuePrefix() {
        return "[";
    }

    @Override
    public String getValueSuffix() {
        return "]";
    }

}
