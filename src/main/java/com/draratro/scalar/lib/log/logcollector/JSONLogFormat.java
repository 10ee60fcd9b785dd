/*
 * Pairs the JSON array and object delimiter sets, building a new stateless instance on every call.
 */
package com.draratro.scalar.lib.log.logcollector;

public class JSONLogFormat implements LogFormat {
    public ArrayFormat getArrayFormat() {
        return new JSONArrayFormat();
    }

    public ObjectFormat getObjectFormat() {
        return new JSONObjectFormat();
    }
}
