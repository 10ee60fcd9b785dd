/*
 * Maps each transport constant to a lowercase string returned by getLogName, with UNKNOWN logging
 * as unknown.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlTransport {
    UNKNOWN("unknown"),
    IP("ip"),
    SPP("spp"),
    BLE("ble");

    private final String logName;

    AlTransport(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }
}
