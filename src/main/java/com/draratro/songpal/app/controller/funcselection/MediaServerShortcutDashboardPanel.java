/*
 * Shows a dashboard shortcut for a media server object held by the panel. The presenter shows the
 * server's friendly name. The icon and logo URIs both come from the icon in the server's list
 * whose size is closest to the shortcut icon dimensions, recomputed on each call. There is no
 * drawable icon and no function source, and equality and hash rest on the server object's own
 * equals and hashCode plus the fixed panel type.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.device.DeviceIcon;

import java.net.URI;
import java.util.List;

public class MediaServerShortcutDashboardPanel implements DashboardPanel {

    private DashboardPanelType panelType = DashboardPanelType.MEDIA_SERVER_SHORTCUT;
    private Dms server;

    public MediaServerShortcutDashboardPanel(Dms server){
        this.server = server;
    }

    // Picks the icon whose size is closest to the shortcut icon size.
    private String findBestIconUrl(List<DeviceIcon> icons) {
        int width = SongPal.getInstance().getResources().getDimensionPixelSize(R.dimen.media_server_shortcut_icon_width);
        int height = SongPal.getInstance().getResources().getDimensionPixelSize(R.dimen.media_server_shortcut_icon_height);

        // Each icon scores the product of two ratios, each at most 1; an exact size match gives 1.
        // For a 48x48 target, a 96x48 icon scores 0.5 and a 32x32 icon about 0.44, so the 96x48
        // one wins. Because the comparison is strict, the earlier icon wins a tie. If the list is
        // empty or no icon scores above zero, bestUrl keeps its initial value.
        float bestScore = 0.0f;
        String bestUrl = "";
        for (DeviceIcon icon : icons) {
            float heightMatch;
            float widthMatch;

            if (icon.height > height) {
                heightMatch =  (float)height / icon.height;
            } else {
                heightMatch = (float) icon.height / height;
            }

            if (icon.width > width) {
                widthMatch = (float)width / icon.width;
            } else {
                widthMatch = (float)icon.width / width;
            }

            if (heightMatch * widthMatch > bestScore) {
                bestScore = heightMatch * widthMatch;
                bestUrl = icon.url;
            }
        }

        return bestUrl;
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
        return new DirectPresenter(server.getFriendlyName());
    }

    @Override
    public URI getIconUri() {
        // Reads the dimension resources and scans the icons again on every call; the logo uses the
        // same choice.
        return URI.create(findBestIconUrl(server.getIcons()));
    }

    @Override
    public URI getLogoUri() {
        return URI.create(findBestIconUrl(server.getIcons()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaServerShortcutDashboardPanel that = (MediaServerShortcutDashboardPanel) o;

        // Two panels are equal exactly when the server objects are equal by their own equals.
        return server.equals(that.server) && panelType == that.panelType;
    }

    @Override
    public Drawable getIcon() {
        return null;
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
        int result = server.hashCode();
        result = 31 * result + panelType.hashCode();
        return result;
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.UPNP;
    }

    public String getUdn() {
        return server.getUdn();
    }
}
