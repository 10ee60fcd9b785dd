package com.draratro.scalar.lib.log.logcollector;

/**
 * LogFormat defines the format of the log content
 */
public interface LogFormat {

    /**
     * 
     * @return objectFormat
     */
    ObjectFormat getObjectFormat();

    /**
     * 
     * @return arrayFormat
     */
    ArrayFormat getArrayFormat();

}
