package com.draratro.songpal.ble.client.param;

//0x00: Error: Ethernet capability is not supported
//    0x01: Information: Cable is not connected
//    0x02: Information: IP address is assigned
//    0x03: Error: Cannot get IP address
//    0x04: Error: Other reasons. Not connected
//    0xFF: Unknown
public enum EthernetStatusValue {
    /**
     * The second argument marks error states. CABLE_NOT_CONNECTED and
     * IP_ADDRESS_ASSIGNED_SUCCESSFULLY are not errors.
     */
    ERROR_ETHERNET_NOT_SUPPORTED((byte)0x00, true),// ERROR ETHERNET_NOT_SUPPORTED
    CABLE_NOT_CONNECTED((byte)0x01, false),// Cable NOT connected
    IP_ADDRESS_ASSIGNED_SUCCESSFULLY((byte)0x02, false),// IP address assigned successfully
    ERROR_CANNOT_GET_IP_ADDRESS((byte)0x03, true),// ERROR Cannot get IP address
    ERROR_OTHER_ERROR_NOT_CONNECTED((byte)0x04, true),// ERROR Other error(Not connected)
    /**
     * Flagged as an error, so any unlisted byte decoded by fromByte counts as an error.
     */
    UNKNOWN((byte)0xFF, true);

    private final byte value;
    private final boolean isError;

    EthernetStatusValue(final byte v, final boolean isError) {
        this.value = v;
        this.isError = isError;
    }

    /**
     * Unlisted bytes give UNKNOWN.
     */
    public static EthernetStatusValue fromByte(final byte input) {
        for(final EthernetStatusValue e: values()) {
            if(e.value == input) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() { return value; }
}
