/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.draratro.songpal.app.controller.devicesetting;

public final class DeviceSettingMarkerB {
}
