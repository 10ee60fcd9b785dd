/*
 * Builds app-shortcut panels from the apps AddAppsLoader reports and launches the one chosen.
 * getPanels asks for registered apps, plus cast-or-Spotify apps when enabled. It waits briefly for
 * the asynchronous result and makes a panel from each entry's activity label and icon. Entries
 * whose activity cannot be resolved go to saveAppAsync instead of becoming panels. changeTo
 * launches the chosen app through TobAppLauncher with the stored state sender.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.content.ComponentName;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.addapps.TobAppLauncher;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TobAppShortcutPanelLoader implements IDashboardPanelLoader {
    private static final String TAG = TobAppShortcutPanelLoader.class.getSimpleName();

    private final SrcChangeStateSender stateSender;
    /**
     * When true, a second filter is passed to fetchApps so cast-or-Spotify apps are included.
     */
    private final boolean includeCastOrSpotify;
    /**
     * Replaced on each getPanels call by a copy of that call's results.
     */
    private List<AppShortcutDashboardPanel> panels = new ArrayList<>();

    TobAppShortcutPanelLoader(@NonNull SrcChangeStateSender stateSender, boolean includeCastOrSpotify) {
        this.stateSender = stateSender;
        this.includeCastOrSpotify = includeCastOrSpotify;
    }

    @Nullable
    private AppShortcutDashboardPanel createShortcutPanel(@NonNull String packageName, @NonNull String className) {
        PackageManager pm = SongPal.getContext().getPackageManager();
        ComponentName componentName = new ComponentName(packageName, className);
        String title;
        Drawable icon;
        try {
            PackageItemInfo activityInfo;
            activityInfo = pm.getActivityInfo(componentName, 0);
            title = activityInfo.loadLabel(pm).toString();
            icon = activityInfo.loadIcon(pm);
        } catch (NullPointerException | PackageManager.NameNotFoundException ne) {
            return null;
        }

        return new AppShortcutDashboardPanel(title, icon, packageName, className);
    }

    @NonNull
    @Override
    public List<? extends DashboardPanel> getPanels() {
        SpLog.debug(TAG, "getFunctions");
        // Each call collects into its own list; the returned list is a copy of it.
        final List<AppShortcutDashboardPanel> fetched = new ArrayList<>();

        final AddAppsLoader.AppInfoFilter[] filters;
        if (includeCastOrSpotify) {
            filters = new AddAppsLoader.AppInfoFilter[]{ AddAppsLoader.AppInfoFilter.REGISTERED,
                    AddAppsLoader.AppInfoFilter.CAST_OR_SPOTIFY };
        } else {
            filters = new AddAppsLoader.AppInfoFilter[]{ AddAppsLoader.AppInfoFilter.REGISTERED };
        }

        final AddAppsLoader loader = AddAppsLoader.getInstance(SongPal.getContext());
        final CountDownLatch latch = new CountDownLatch(1);
        // The result may arrive on another thread, so adds are synchronized on fetched; panels
        // keep the order of the reported list.
        loader.fetchApps((list) -> {
            SpLog.debug(TAG, "onResult num: " + list.size());
            for (AddAppsLoader.AppInfo info : list) {
                AppShortcutDashboardPanel panel = createShortcutPanel(info.packageName, info.activityName);
                if (panel != null) {
                    synchronized (fetched) {
                        fetched.add(panel);
                    }
                } else {
                    // Entries with no resolvable activity are passed back to the loader instead of
                    // becoming panels.
                    loader.saveAppAsync(info);
                }
            }
            latch.countDown();
        }, filters);

        try {
            // Waits at most 200 ms. On timeout or interrupt, the list is returned as filled so
            // far, and a later callback does not change the returned list.
            latch.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.debug(TAG, "InterruptedException");
        }
        // The copy is taken under the same lock as the callback's adds, so it never sees a
        // half-done add.
        synchronized (fetched) {
            panels = new ArrayList<>(fetched);
        }
        return panels;
    }

    @Override
    public void load() {

    }

    /**
     * The callback is ignored; this loader never reports back through it.
     */
    @Override
    public void setCallback(@NonNull final Callback callback) {

    }

    @Override
    public void changeTo(@NonNull DashboardPanel panel) {
        SpLog.debug(TAG, "changeTo");

        // Any panel other than an app shortcut is ignored.
        if (!(panel instanceof AppShortcutDashboardPanel)) {
            return;
        }
        new TobAppLauncher(stateSender).launchApp(((AppShortcutDashboardPanel) panel).getAppInfo(), false);
    }

}
