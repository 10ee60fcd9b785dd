/*
 * Exposes a single accessor through which an implementer supplies its LogFormat.
 */
package com.draratro.scalar.lib.log.logcollector;

public interface Formatter {
    public LogFormat getFormat();
}
