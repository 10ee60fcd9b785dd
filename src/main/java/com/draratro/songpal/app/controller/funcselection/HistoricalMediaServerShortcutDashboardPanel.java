/*
 * Shows a dashboard shortcut for a media server that is rebuilt from stored data; the UDN, the
 * path text, a bitmap icon and an active flag are all fixed at construction. Equality and hash
 * code use only the UDN and the panel type, so two such panels for the same server are equal even
 * if their other fields differ. The presenter shows the path text directly, the bitmap is wrapped
 * as a drawable, and the protocol is always UPnP with no function source or icon and logo URIs.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.foundation.Protocol;

import java.net.URI;

public class HistoricalMediaServerShortcutDashboardPanel implements DashboardPanel {

    /**
     * Never reassigned, so two instances always share this type and the panel type check in equals
     * holds between them.
     */
    private DashboardPanelType panelType = DashboardPanelType.MEDIA_SERVER_SHORTCUT;

    private final String serverUdn;
    private final String serverPath;
    private final Bitmap icon;
    private boolean active;

    public HistoricalMediaServerShortcutDashboardPanel(String serverUdn,
                                                       String serverPath,
                                                       Bitmap icon,
                                                       boolean active) {
        this.serverUdn = serverUdn;
        this.serverPath = serverPath;
        this.icon = icon;
        this.active = active;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return null;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return panelType;
    }

    @Override
    public Presenter createPresenter() {
        return new DirectPresenter(serverPath);
    }

    @Override
    public URI getIconUri() {
        return null;
    }

    @Override
    public URI getLogoUri() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoricalMediaServerShortcutDashboardPanel that = (HistoricalMediaServerShortcutDashboardPanel) o;

        // serverUdn must be non-null, or this call throws NullPointerException.
        return serverUdn.equals(that.serverUdn) && panelType == that.panelType;
    }

    @Override
    public Drawable getIcon() {
        // Each call wraps the same bitmap in a new drawable, using the application's resources for
        // density.
        return new BitmapDrawable(SongPal.getInstance().getResources(), icon);
    }

    @Override
    public int getTextResId() {
        return panelType.getTextResId();
    }

    @Override
    public int getSubTextResId() {
        return panelType.getSubTextResId();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal panels always produce equal hash codes.
        int result = serverUdn.hashCode();
        result = 31 * result + panelType.hashCode();
        return result;
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.UPNP;
    }

    public String getServerUdn() {
        return serverUdn;
    }

    /**
     * The flag is set only in the constructor and nothing here changes it.
     */
    public boolean isActive() {
        return active;
    }
}
