/*
 * Empty final class with no fields, methods or behavior.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting;

public final class DeviceSettingPlaceholder {
}
