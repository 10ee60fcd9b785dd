/*
 * Names where player audio goes in action-log entries; getWireValue gives camelCase strings such
 * as "bluetoothDevice" for BLUETOOTH_DEVICE and "usbDac" for USB_DAC.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerOutput {
    THIS_MOBILE_SPEAKER("thisMobileSpeaker"),
    USB_DAC("usbDac"),
    BLUETOOTH_DEVICE("bluetoothDevice"),
    UNKNOWN("unknown");

    private final String wireValue;

    AlPlayerOutput(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
