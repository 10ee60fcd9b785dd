/*
 * Wraps one PluginType for display; the private constructor means instances come only from the
 * four factories, one each for QUINCY, DJ, EV and MDR. getName gives the enum constant's name and
 * getTitle the localized title through TobPluginPresenter.
 */
package com.draratro.songpal.app.protocol.tob.data;

import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.tob.TobPluginPresenter;

public class TobPluginFunction {
    private final PluginType pluginType;

    private TobPluginFunction(PluginType pluginType) {
        this.pluginType = pluginType;
    }

    public static TobPluginFunction forQuincy() {
        return new TobPluginFunction(PluginType.QUINCY);
    }

    public static TobPluginFunction forDj() {
        return new TobPluginFunction(PluginType.DJ);
    }

    public static TobPluginFunction forEv() {
        return new TobPluginFunction(PluginType.EV);
    }

    public static TobPluginFunction forMdr() {
        return new TobPluginFunction(PluginType.MDR);
    }

    public String getName() {
        return pluginType.name();
    }

    public String getTitle() {
        return new TobPluginPresenter(pluginType).getText();
    }

    public PluginType getPluginType() {
        return pluginType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check makes an instance equal only to another TobPluginFunction with the
        // same plugin type; hashCode uses that type alone to match.
        if (o == null || getClass() != o.getClass()) return false;
        TobPluginFunction that = (TobPluginFunction) o;
        return pluginType == that.pluginType;
    }

    @Override
    public int hashCode() {
        return pluginType.hashCode();
    }
}
