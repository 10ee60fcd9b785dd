/*
 * Fixed dashboard entry for the settings screen. It has no protocol (UNKNOWN) and no function
 * source, and takes all of its icons and its background from DashboardPanelType.SETTINGS. Every
 * instance is equal to every other.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class SettingsDashboardPanel implements DashboardPanel {
    @Override
    public Protocol getProtocol() {
        return Protocol.UNKNOWN;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return DashboardPanelType.SETTINGS;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public URI getIconUri() {
        // The list icon, while getBannerUri uses the main icon and getIconResourceId uses the
        // secondary icon of the same type.
        return ResourceUriUtil.createResourceUri(DashboardPanelType.SETTINGS.getListIconResId());
    }

    @Override
    public boolean equals(Object obj) {
        // Any two SettingsDashboardPanel objects are equal, since the class carries no state.
        return obj instanceof SettingsDashboardPanel;
    }

    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(DashboardPanelType.SETTINGS.getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return DashboardPanelType.SETTINGS.getSecondaryIconResId();
    }

    @Override
    public Presenter getTitle() {
        return new ResourcePresenter(R.string.settings_title);
    }

    @Override
    public int getBackgroundResourceId() {
        return DashboardPanelType.SETTINGS.getBackgroundColor();
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals treating all instances as equal.
        return 0;
    }
}
