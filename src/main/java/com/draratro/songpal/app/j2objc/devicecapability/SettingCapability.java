/*
 * Pairs a function type with a JSON object of settings, the detail object attached to a
 * DeviceCapability when DEVICE_SETTINGS is listed. Two instances are equal only when they have the
 * same function type and settings that compare equal under JSONObject.equals, and hashing uses the
 * same two fields.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;

import java.util.Objects;

import org.json.JSONObject;

public final class SettingCapability {

    private final FunctionType functionType;
    private final JSONObject settings;

    public SettingCapability(FunctionType type, JSONObject json) {
        functionType = type;
        settings = json;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public JSONObject getSettings() {
        return settings;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SettingCapability)) {
            return false;
        }
        SettingCapability other = (SettingCapability) o;
        return functionType == other.functionType
                && settings.equals(other.settings);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(functionType, settings);
    }

}
