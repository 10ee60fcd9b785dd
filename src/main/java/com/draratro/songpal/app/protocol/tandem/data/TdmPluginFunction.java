/*
 * Wraps one plugin app reported by a device as the app's PluginType. The name and description are
 * resolved from that type's string resources through the application context on every call, and
 * equality and hashing follow the PluginType alone.
 */
package com.draratro.songpal.app.protocol.tandem.data;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;

public class TdmPluginFunction {
    private final PluginType pluginType;

    public TdmPluginFunction(ConnectPluginInfo.PluginAppId pluginAppId) {
        // Each known PluginAppId maps to the PluginType of the same name. Any other value throws
        // IllegalArgumentException, so a TdmPluginFunction never holds a null type.
        switch (pluginAppId) {
            case EV:
                pluginType = PluginType.EV;
                break;
            case DJ:
                pluginType = PluginType.DJ;
                break;
            case QUINCY:
                pluginType = PluginType.QUINCY;
                break;
            case MDR:
                pluginType = PluginType.MDR;
                break;
            default:
                throw new IllegalArgumentException("Unknown PluginAppId : " + pluginAppId);
        }
    }

    public String getName() {
        // Looks up the string each time, so the result follows the current locale of the
        // application context.
        return SongPal.getContext().getString(pluginType.getTitleResId());
    }

    public String getDescriptionText() {
        return SongPal.getContext().getString(pluginType.getSummaryResId());
    }

    public PluginType getPluginType() {
        return pluginType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        TdmPluginFunction that = (TdmPluginFunction) other;

        return pluginType == that.pluginType;
    }

    @Override
    public int hashCode() {
        return pluginType.hashCode();
    }
}
