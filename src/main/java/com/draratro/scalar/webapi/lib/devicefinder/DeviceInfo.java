package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * One device as an SSDP alive packet or search response announced it: the network interface it
 * was heard on, its USN and UUID, the location of its device description, its SERVER header, the
 * notification type and the raw message.
 */
public class DeviceInfo {
    public final String niName;
    public final String usn;
    public final String uuid;
    public final String ddLocation;
    public final String server;
    public final String nt;
    public final String message;

    public DeviceInfo(String niName, String usn, String uuid, String ddLocation, String server,
                      String nt, String message) {
        this.niName = niName;
        this.usn = usn;
        this.uuid = uuid;
        this.ddLocation = ddLocation;
        this.server = server;
        this.nt = nt;
        this.message = message;
    }

    protected DeviceInfo(DeviceInfo other) {
        this(other.niName, other.usn, other.uuid, other.ddLocation, other.server, other.nt,
                other.message);
    }

    @Override
    public String toString() {
        return "DeviceInfo{" + uuid + " @ " + ddLocation + " via " + niName + "}";
    }
}
