package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Notification filter mode.
 * This class controls if a redundant notification will be ignored or not.<br>
 */
public enum NotificationFilter {
    /**
     * Disables the filter. The event {@link EventEmitter#onDeviceDiscovered(DeviceInfo)} will be
     * invoked whenever new advertisement is received.
     */
    DISABLED,

    /**
     * Enables the filter based on USN and Location fields. The event
     * {@link EventEmitter#onDeviceDiscovered(DeviceInfo)} will be invoked only when Location of
     * advertisement target is not stored or different from the latest one.
     */
    UUID_AND_LOCATION
}
