/*
 * A dashboard panel for a Tandem plugin function; its type, title, icons and background all come
 * from the function's plugin type. TdmDashboardPanelLoader turns a choice of this panel into
 * onPluginSelected rather than a device command.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tandem.TandemPluginPresenter;
import com.draratro.songpal.app.protocol.tandem.data.TdmPluginFunction;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class TdmPluginDashboardPanel implements DashboardPanel {
    private final Protocol protocol;
    private final TdmPluginFunction function;

    public TdmPluginDashboardPanel(@NonNull TdmPluginFunction function, @NonNull Protocol protocol) {
        this.function = function;
        this.protocol = protocol;
    }

    @NonNull
    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    @NonNull
    @Override
    public DashboardPanelType getPanelType() {
        // MDR, EV, DJ and QUINCY map to their plugin panel types; any other plugin type gives
        // INVALID_TYPE.
        switch (function.getPluginType()) {
            case MDR:
                return DashboardPanelType.MDR_PLUGIN;
            case EV:
                return DashboardPanelType.EV_PLUGIN;
            case DJ:
                return DashboardPanelType.DJ_PLUGIN;
            case QUINCY:
                return DashboardPanelType.QUINCY_PLUGIN;
            default:
                return DashboardPanelType.INVALID_TYPE;
        }
    }

    @Override
    @Nullable
    public FunctionSource getFunctionSource() {
        // not implemented
        return null;
    }

    @NonNull
    @Override
    public Presenter getTitle() {
        return new TandemPluginPresenter(function.getPluginType());
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        // not implemented
        return null;
    }

    @Override
    public int getIconResourceId() {
        return function.getPluginType().getIconResId();
    }

    @Override
    @Nullable
    public URI getIconUri() {
        // The icon and banner URIs are built from the same resource id.
        return ResourceUriUtil.createResourceUri(function.getPluginType().getIconResId());
    }

    @Nullable
    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(function.getPluginType().getIconResId());
    }

    @Override
    public int getBackgroundResourceId() {
        // Built from getPanelType, so an unmapped plugin type gets INVALID_TYPE's background
        // colour.
        return getPanelType().getBackgroundColor();
    }

    public TdmPluginFunction getFunction() {
        return function;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdmPluginDashboardPanel)) { return false; }
        TdmPluginDashboardPanel another = (TdmPluginDashboardPanel) o;

        // Two panels are equal only when they hold the very same function object. Identical
        // objects share a hash code, so hashCode stays consistent with this.
        return this.function == another.function;
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }
}
