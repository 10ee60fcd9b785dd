/*
 * Holds the name and address of one previously paired device, built from a type-0 pairing entry.
 */
package com.draratro.songpal.app.model.device;

public class MultiPointHistoryDeviceItem {
    private String name;
    private String address;


    public MultiPointHistoryDeviceItem (String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

}
