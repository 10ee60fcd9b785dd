/*
 * Package-private set of transport kinds, each paired with the string key that getName returns.
 */
package com.draratro.songpal.app.actionlog;

enum AlTransport {
    UNKNOWN("unknown"),
    IP("ip"),
    SPP("spp"),
    ;

    private final String name;

    AlTransport(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
