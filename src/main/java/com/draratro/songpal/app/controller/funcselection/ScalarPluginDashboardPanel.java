/*
 * Dashboard panel for a Scalar plugin, driven entirely by its PluginType: the type supplies the
 * icon, banner and title resources. Only DJ maps to a real panel type; every other plugin gets
 * INVALID_TYPE. Equality and hash code use the plugin type alone, so two panels for the same
 * plugin count as equal in lists and sets.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class ScalarPluginDashboardPanel implements DashboardPanel {

    private PluginType pluginType;

    ScalarPluginDashboardPanel(PluginType pluginType) {
        this.pluginType = pluginType;
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.SCALAR;
    }

    @Override
    public DashboardPanelType getPanelType() {
        if (pluginType == PluginType.DJ) {
            return DashboardPanelType.DJ_PLUGIN;
        }
        return DashboardPanelType.INVALID_TYPE;
    }

    @Override
    public FunctionSource getFunctionSource() {
        // A plugin panel has no function source behind it.
        return null;
    }

    @Override
    public Drawable getIcon() {
        // No Drawable is given; the icon comes from getIconUri and getIconResourceId.
        return null;
    }

    @Override
    public URI getIconUri() {
        return ResourceUriUtil.createResourceUri(pluginType.getIconResId());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScalarPluginDashboardPanel)) {
            return false;
        }
        return this.pluginType == ((ScalarPluginDashboardPanel) obj).pluginType;
    }

    @Override
    public URI getBannerUri() {
        // The banner uses the same icon resource as the list icon.
        return ResourceUriUtil.createResourceUri(pluginType.getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return pluginType.getIconResId();
    }

    @Override
    public Presenter getTitle() {
        return new ResourcePresenter(pluginType.getTitleResId());
    }

    @Override
    public int getBackgroundResourceId() {
        // Follows getPanelType, so a non-DJ plugin gets the background color of INVALID_TYPE.
        return getPanelType().getBackgroundColor();
    }

    @Override
    public int hashCode() {
        return pluginType.hashCode();
    }

    public PluginType getPluginType() {
        return pluginType;
    }
}
