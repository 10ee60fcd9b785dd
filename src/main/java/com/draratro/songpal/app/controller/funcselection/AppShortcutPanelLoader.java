/*
 * Builds dashboard panels for the apps that AddAppsLoader reports and launches the app behind a
 * chosen panel. getPanels asks the loader with filters that depend on whether a device model is
 * present, turns each returned entry into a panel by looking up its activity in PackageManager,
 * and waits briefly for the result. Entries whose activity cannot be resolved get no panel and are
 * handed back through saveAppAsync. changeTo starts the app through an AppLauncher built from this
 * loader's device model and zone.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.content.ComponentName;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.addapps.AppLauncher;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ダッシュボードパネルを構成するアプリの起動に必要な情報を返す
 */
public class AppShortcutPanelLoader implements IDashboardPanelLoader {
    private static final String LOG_TAG = AppShortcutPanelLoader.class.getSimpleName();

    @Nullable
    private final DeviceModel deviceModel;
    @Nullable
    private final Zone zone;

    private IDashboardPanelLoader.Callback callback;

    public AppShortcutPanelLoader(@Nullable DeviceModel deviceModel, @Nullable Zone zone) {
        this.deviceModel = deviceModel;
        this.zone = zone;
    }

    /**
     * Builds a Spotify panel from resources with an empty activity name; because the package
     * matches the Spotify resource, its type is APP_SHORTCUT_SPOTIFY.
     */
    public static AppShortcutDashboardPanel createDefaultPanel() {

        String defaultSpotifyTitle = SongPal.getContext().getString(R.string.spotify_app_name);
        Drawable defaultSpotifyIcon = ContextCompat.getDrawable(SongPal.getContext(), R.drawable.spotify_icon);
        String defaultSpotifyPackageName = SongPal.getContext().getString(R.string.spotify_package_name);
        String defaultSpotifyActivityName = "";

        return new AppShortcutDashboardPanel(
                defaultSpotifyTitle,
                defaultSpotifyIcon,
                defaultSpotifyPackageName,
                defaultSpotifyActivityName);
    }

    @Override
    public void load() {

    }

    /**
     * Blocks the caller for up to 200 ms. On timeout it returns a copy of the panels loaded so far;
     * a late callback does not change the returned list. Each call loads into a new list.
     */
    @Override
    public List<? extends DashboardPanel> getPanels() {
        SpLog.debug(LOG_TAG, "getFunctions");
        final List<AppShortcutDashboardPanel> loaded = new ArrayList<>();

        final AddAppsLoader.AppInfoFilter[] filters;
        // Without a device model the cast-or-Spotify filter is added to the registered filter;
        // with one, only the registered filter is used.
        if (deviceModel == null) {
            filters = new AddAppsLoader.AppInfoFilter[] {
                    AddAppsLoader.AppInfoFilter.REGISTERED,
                    AddAppsLoader.AppInfoFilter.CAST_OR_SPOTIFY
            };
        } else {
            filters = new AddAppsLoader.AppInfoFilter[] {
                    AddAppsLoader.AppInfoFilter.REGISTERED
            };
        }

        final AddAppsLoader loader = AddAppsLoader.getInstance(SongPal.getContext());

        // Counted down once by the callback after the whole list is processed, so a wait that
        // completes in time means every returned app was handled.
        final CountDownLatch latch = new CountDownLatch(1);
        loader.fetchApps(new AddAppsLoader.Callback() {
            @Override
            public void onAppsLoaded(List<AddAppsLoader.AppInfo> registeredApps) {
                SpLog.debug(LOG_TAG, "onResult num: " + registeredApps.size());
                // The callback may run on another thread while the timed-out caller copies the
                // list, so both sides lock on the same list.
                synchronized (loaded) {
                    for (AddAppsLoader.AppInfo appInfo : registeredApps) {
                        AppShortcutDashboardPanel panel = createPanelForActivity(appInfo.packageName, appInfo.activityName);
                        if (panel != null) {
                            loaded.add(panel);
                        } else {
                            loader.saveAppAsync(appInfo);
                        }
                    }
                }
                latch.countDown();
            }
        }, filters);

        try {
            // The wait result is ignored; after a timeout or interruption the method returns
            // whatever has been added so far, which can be an empty list.
            latch.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.debug(LOG_TAG, "InterruptedException");
        }

        synchronized (loaded) {
            return new ArrayList<>(loaded);
        }
    }

    private AppShortcutDashboardPanel createPanelForActivity(String packageName, String activityName) {
        return loadActivityPanel(packageName, activityName);
    }

    /**
     * Returns null when PackageManager cannot find the activity or throws NullPointerException,
     * and getPanels treats null as an unresolved app. Title and icon come from the activity's
     * label and icon.
     */
    private AppShortcutDashboardPanel loadActivityPanel(String packageName, String activityName) {
        final PackageManager pm = SongPal.getContext().getPackageManager();
        final ComponentName componentName = new ComponentName(packageName, activityName);
        final String title;
        final Drawable icon;
        try {
            PackageItemInfo packageItemInfo = pm.getActivityInfo(componentName, 0);
            title = packageItemInfo.loadLabel(pm).toString();
            icon = packageItemInfo.loadIcon(pm);
        } catch (NullPointerException e) {
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return new AppShortcutDashboardPanel(title, icon, packageName, activityName);
    }

    @Override
    public void setCallback(IDashboardPanelLoader.Callback callback) { this.callback = callback; }

    @Override
    public void changeTo(DashboardPanel dashboardPanel) {
        SpLog.debug(LOG_TAG, "changeTo");
        // Panels of other kinds are ignored.
        if (!(dashboardPanel instanceof AppShortcutDashboardPanel)) {
            return;
        }

        AppLauncher launcher = new AppLauncher(deviceModel, zone);
        AppShortcutDashboardPanel appShortcutDashboardPanel = (AppShortcutDashboardPanel) dashboardPanel;
        // Passes the panel's selectedIndex, which is -1 unless a caller set it.
        launcher.launchApp(appShortcutDashboardPanel.getAppInfo(),  appShortcutDashboardPanel.getSelectedIndex(), false);
    }
}
