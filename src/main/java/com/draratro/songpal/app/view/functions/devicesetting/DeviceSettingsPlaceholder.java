/*
 * Empty final class with no members; it declares only the type.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

public final class DeviceSettingsPlaceholder {
}
