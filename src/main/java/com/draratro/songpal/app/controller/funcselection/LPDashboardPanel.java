/*
 * A single shared panel for the local player. It uses Protocol.NONE, has no function source and no
 * drawable, and takes its visuals from DashboardPanelType.LOCAL_PLAYER. It also holds a mutable
 * position, which a loader sets to the panel's index after sorting. Because INSTANCE is shared,
 * every list containing it sees the position from the last write.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class LPDashboardPanel implements DashboardPanel {
    public static final LPDashboardPanel INSTANCE = new LPDashboardPanel();

    /**
     * Stays -1 until setPosition is called; LPDashboardPanelLoader.getPanels sets it to the
     * panel's index in the sorted list.
     */
    private int position = -1;

    private LPDashboardPanel() {

    }

    @NonNull
    @Override
    public Protocol getProtocol() {
        return Protocol.NONE;
    }

    @NonNull
    @Override
    public DashboardPanelType getPanelType() {
        return DashboardPanelType.LOCAL_PLAYER;
    }

    @NonNull
    @Override
    public Presenter getTitle() {
        return new ResourcePresenter(R.string.USE_LOCAL_PLAYER_TITLE);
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
        // No function source is attached; choosing this panel is handled by
        // LPDashboardPanelLoader, which starts local playback.
        return null;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Any instance counts as equal, which is consistent with the constant hash code.
        return obj instanceof LPDashboardPanel;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
