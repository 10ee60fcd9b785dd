/*
 * Combines the query-string object format with the bracketed array format; each getter returns a
 * new instance, and AppImplements supplies this class as the log format.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.ArrayFormat;
import com.draratro.scalar.lib.log.logcollector.LogFormat;
import com.draratro.scalar.lib.log.logcollector.ObjectFormat;

public class DefaultLogFormat implements LogFormat {

    @Override
    public ObjectFormat getObjectFormat() {
        return new DefaultObjectFormat();
    }

    @Override
    public ArrayFormat getArrayFormat() {
        return new DefaultArrayFormat();
    }

}
