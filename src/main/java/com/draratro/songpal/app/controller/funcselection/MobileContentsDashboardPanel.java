/*
 * Describes one dashboard panel for pushing content from the phone to a device over UPnP. It is a
 * singleton whose list icon, banner, secondary icon and background all come from its
 * LOCAL_CONTENTS_PUSH panel type. Its function source is a fixed UPnP source of type HOME_NETWORK.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.upnp.UpnpSource;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class MobileContentsDashboardPanel implements DashboardPanel {
    public static final MobileContentsDashboardPanel INSTANCE = new MobileContentsDashboardPanel();

    /**
     * Created once with the singleton, so every caller receives the same source object.
     */
    private final UpnpSource upnpSource = new UpnpSource(FunctionSource.Type.HOME_NETWORK, 0);

    private MobileContentsDashboardPanel() {
    }


    @Override
    public Protocol getProtocol() {
        return Protocol.UPNP;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return DashboardPanelType.LOCAL_CONTENTS_PUSH;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return upnpSource;
    }

    @Override
    public Drawable getIcon() {
        // No drawable is supplied; the icon is available only as a resource URI through
        // getIconUri.
        return null;
    }

    @Override
    public URI getIconUri() {
        return ResourceUriUtil.createResourceUri(getPanelType().getListIconResId());
    }

    @Override
    public boolean equals(final Object other) {
        // Any instance of this class counts as equal, so a contains check finds the panel no
        // matter which instance is passed.
        return other instanceof MobileContentsDashboardPanel;
    }

    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(getPanelType().getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return getPanelType().getSecondaryIconResId();
    }

    @Override
    public Presenter getTitle() {
        return new ResourcePresenter(R.string.Ui);
    }

    @Override
    public int getBackgroundResourceId() {
        return getPanelType().getBackgroundColor();
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals treating all instances as one panel.
        return 0;
    }
}
