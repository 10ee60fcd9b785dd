/*
 * Holds the data for one app-shortcut panel: a fixed title presenter, the MobileAppInfo used to
 * launch the app, and the icon drawable. The constructor picks the Spotify panel type when the
 * package equals the Spotify package resource, and the icon URIs, secondary icon and background
 * all come from that type. Equality depends only on the MobileAppInfo, and selectedIndex starts at
 * -1 until a caller sets it.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

/**
 * app shortcut を表すパネルの情報を保持するクラス
 * 主に 以下の 3つの情報を保持する
 * - ToolBar に表示するタイトル文字列
 * - App 起動のために起動するActivityのPackage名/Activity名
 * - Dashboard に表示するアイコン情報
 */
public class AppShortcutDashboardPanel implements DashboardPanel {

    private final Presenter titlePresenter;
    private final MobileAppInfo appInfo;
    private final Drawable icon;
    private final DashboardPanelType type;
    /**
     * -1 means no index has been set; AppShortcutPanelLoader.changeTo passes it to AppLauncher as
     * is.
     */
    private int selectedIndex = -1;

    public AppShortcutDashboardPanel(String appName, Drawable icon,
                                     String packageName, String activityName) {
        this.titlePresenter = new DirectPresenter(appName);
        this.appInfo = new MobileAppInfo(appName, packageName, activityName);
        this.icon = icon;

        // packageName must be non-null, since equals is called on it.
        if (isSpotify(packageName)) {
            this.type = DashboardPanelType.APP_SHORTCUT_SPOTIFY;
        } else {
            this.type = DashboardPanelType.APP_SHORTCUT;
        }
    }

    private boolean isSpotify(String packageName) {
        return packageName.equals(SongPal.getContext().getString(R.string.spotify_package_name));
    }

    @NonNull
    @Override
    public Protocol getProtocol() {
        // App shortcuts are not tied to a device protocol, and getFunctionSource likewise returns
        // null.
        return Protocol.NONE;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return type;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public URI getIconUri() {
        // The list icon and the banner both come from the panel type, not from the icon drawable
        // passed in.
        return ResourceUriUtil.createResourceUri(type.getListIconResId());
    }

    @Override
    public boolean equals(Object o) {
        // Panels are equal when their MobileAppInfo objects are equal, whatever their icon, title
        // or selectedIndex.
        if (!(o instanceof AppShortcutDashboardPanel)) return false;
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel)o;
        return this.appInfo.equals(panel.getAppInfo());
    }

    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(type.getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return type.getSecondaryIconResId();
    }

    @Override
    public Presenter getTitle() {
        return titlePresenter;
    }

    @DrawableRes
    @Override
    public int getBackgroundResourceId() {
        return type.getBackgroundColor();
    }

    @Override
    public int hashCode() {
        // A constant hash keeps panels that equals treats as equal in the same hash bucket.
        return 0;
    }

    public MobileAppInfo getAppInfo() {
        return appInfo;
    }
    public int getSelectedIndex() { return selectedIndex; }
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
}
