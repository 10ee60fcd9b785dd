/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

public class TimeStamp {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

}
