/*
 * Supplies user-facing text for settings by code, plus a label for a boolean value. DeviceState
 * passes it to TreeManagerMc.create.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting;

public interface SettingsResourceUtilsMc {
    String getDisplayName(final String code);

    String getDescription(final String code);

    String getBooleanLabel(final boolean checked);

    String getUnitText(final String code);

    String getHelpText(final String code);
}
