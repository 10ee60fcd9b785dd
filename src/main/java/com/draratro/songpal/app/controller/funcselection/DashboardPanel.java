package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

/**
 * A common interface for the panels shown on the dashboard.
 * Provides common methods to access panel information.
 *
 * @see DashboardPanelType
 */
public interface DashboardPanel {

    /**
     * For example, DLNA panels report UPNP.
     */
    Protocol getProtocol();

    /**
     * The type's order decides where DashboardPanelComparator places the panel.
     */
    DashboardPanelType getPanelType();

    FunctionSource getFunctionSource();

    Drawable getIcon();

    URI getIconUri();

    URI getBannerUri();

    int getIconResourceId();

    Presenter getTitle();

    int getBackgroundResourceId();
}
