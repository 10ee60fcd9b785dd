/*
 * A single shared panel for the home network entry, reached over UPnP. Its icons, background and
 * URIs all come from DashboardPanelType.HOME_NETWORK, and it always returns the same UpnpSource of
 * type HOME_NETWORK. equals accepts any instance of the class and hashCode is constant. Because of
 * that, list operations such as removeAll and contains match this panel by its class.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.upnp.UpnpSource;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class HomeNetworkDashboardPanel implements DashboardPanel {
    public static final HomeNetworkDashboardPanel INSTANCE = new HomeNetworkDashboardPanel();

    /**
     * Built once with index 0 and returned on every getFunctionSource call, so every caller sees
     * the same source object.
     */
    private final UpnpSource upnpSource = new UpnpSource(FunctionSource.Type.HOME_NETWORK, 0);

    private HomeNetworkDashboardPanel() {
    }

    @NonNull
    @Override
    public Protocol getProtocol() {
        return Protocol.UPNP;
    }

    @NonNull
    @Override
    public DashboardPanelType getPanelType() {
        return DashboardPanelType.HOME_NETWORK;
    }

    @NonNull
    @Override
    public Presenter getTitle() {
        // A new presenter is created on each call, holding the string resource for the title.
        return new ResourcePresenter(R.string.HomeNetwork_Home_Network_Btn);
    }

    @Override
    public int getIconResourceId() {
        return getPanelType().getSecondaryIconResId();
    }

    @Override
    public int getBackgroundResourceId() {
        return getPanelType().getBackgroundColor();
    }

    @NonNull
    @Override
    public URI getIconUri() {
        // The icon URI uses the type's list icon, while the banner below uses its main icon.
        return ResourceUriUtil.createResourceUri(getPanelType().getListIconResId());
    }

    @NonNull
    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(getPanelType().getIconResId());
    }

    @Nullable
    @Override
    public FunctionSource getFunctionSource() {
        return upnpSource;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the class, which matches the constant hash code below.
        return obj instanceof HomeNetworkDashboardPanel;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
