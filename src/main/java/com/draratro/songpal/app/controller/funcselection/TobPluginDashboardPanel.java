/*
 * Represents one optional plugin entry, such as DJ or EV, as a dashboard panel. The panel type is
 * worked out again from the plugin type on every call, and unmapped plugin types give
 * INVALID_TYPE, which TobDashboardPanelLoader filters out. The icon and banner come from the
 * plugin type's own icon resource, while the background comes from the panel type. Equality and
 * hashing depend only on the wrapped plugin function.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.TobPluginPresenter;
import com.draratro.songpal.app.protocol.tob.data.TobPluginFunction;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;
import java.util.Objects;

public class TobPluginDashboardPanel implements DashboardPanel {

    private final TobPluginFunction function;
    private final Protocol protocol;

    TobPluginDashboardPanel(final TobPluginFunction function, Protocol protocol) {
        this.function = function;
        this.protocol = protocol;
    }

    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    @Override
    public DashboardPanelType getPanelType() {
        // Computed on each call instead of cached, so the result always follows the current plugin
        // type.
        switch (function.getPluginType()) {
            case DJ:
                return DashboardPanelType.DJ_PLUGIN;
            case EV:
                return DashboardPanelType.EV_PLUGIN;
            case QUINCY:
                return DashboardPanelType.QUINCY_PLUGIN;
            case MDR:
                return DashboardPanelType.MDR_PLUGIN;
            default:
                return DashboardPanelType.INVALID_TYPE;
        }
    }

    @Override
    public FunctionSource getFunctionSource() {
        // Plugins are not device sources, so there is no FunctionSource;
        // TobDashboardPanelLoader.changeTo uses getPluginFunction instead.
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public URI getIconUri() {
        return ResourceUriUtil.createResourceUri(function.getPluginType().getIconResId());
    }

    @Override
    public final int hashCode() {
        // Only the function is hashed, matching equals; the protocol is ignored.
        return Objects.hash(function);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TobPluginDashboardPanel)) {
            return false;
        }
        final TobPluginDashboardPanel that = (TobPluginDashboardPanel) o;
        return function.equals(that.function);
    }

    @Override
    public URI getBannerUri() {
        // The banner and list icon share the same plugin icon resource.
        return ResourceUriUtil.createResourceUri(function.getPluginType().getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return function.getPluginType().getIconResId();
    }

    @Override
    public Presenter getTitle() {
        return new TobPluginPresenter(function.getPluginType());
    }

    @Override
    public int getBackgroundResourceId() {
        return getPanelType().getBackgroundColor();
    }

    public TobPluginFunction getPluginFunction() {
        return function;
    }

}
