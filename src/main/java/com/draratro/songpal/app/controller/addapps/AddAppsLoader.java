/*
 * Loads the launcher apps installed on the device and leaves out this app's own package and the
 * packages in a resource array. It marks each remaining app as registered when its activity class
 * name is stored by AddAppsDatabaseHelper and keeps the result in a shared cached list. fetchApps
 * answers from that cache, or starts a worker-thread reload when the cache is empty. It then
 * filters with AppInfoFilter predicates and sorts a copy with AppInfo.COMPARATOR before handing it
 * to a Callback. All cache access synchronises on the list itself, and the save methods write or
 * remove database entries built from an AppInfo.
 */
package com.draratro.songpal.app.controller.addapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.AddAppsDatabaseHelper;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddAppsLoader {
    private static final String TAG = AddAppsLoader.class.getSimpleName();

    /**
     * Shared cache of the last query. Every read and write synchronises on this list, and callers
     * receive filtered copies rather than the list itself.
     */
    @NonNull
    private final List<AppInfo> appList = new ArrayList<>();

    private static AddAppsLoader instance = null;
    private final Context context;
    private final AddAppsDatabaseHelper databaseHelper;

    private AddAppsLoader(Context context) {
        this.context = context;
        databaseHelper = new AddAppsDatabaseHelper(context);
    }

    /**
     * Singleton: the context from the first call is kept for the life of the instance, and context
     * arguments on later calls are ignored.
     */
    public static synchronized AddAppsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AddAppsLoader(context);
        }
        return instance;
    }

    /**
     * Load all android apps
     */
    private List<AppInfo> queryInstalledApps() {
        final PackageManager packageManager = context.getPackageManager();
        // Query the app activities
        long timeStart = System.currentTimeMillis();

        List<ResolveInfo> resolveInfo = PackageUtil.queryLauncherActivities();

        long timeSpent = System.currentTimeMillis() - timeStart;
        SpLog.info(TAG, "queryIntentActivities timecost: " + timeSpent);

        List<AppInfo> appList = new ArrayList<>();

        String[] excludeApps = context.getResources().getStringArray(R.array.add_apps_exclude_packages);
        List<String> excludeList = Arrays.asList(excludeApps);

        // Exclude this app and the excluded packages
        for (ResolveInfo res : resolveInfo) {
            if (!TextUtils.equals(context.getPackageName(), res.activityInfo.packageName)
                    && !excludeList.contains(res.activityInfo.packageName)) {
                appList.add(AppInfo.fromActivityInfo(res.activityInfo, packageManager));
            }
        }

        // Mark registered
        Set<String> registeredClasses = databaseHelper.getClassNames();
        // Registration is matched by activity class name, not package, so a package with two
        // launcher activities can have one registered and one not.
        for (AppInfo app : appList) {
            app.registered = registeredClasses.contains(app.activityName);
        }
        return appList;
    }

    /**
     * Filter with filters
     */
    private List<AppInfo> filterApps(List<AppInfo> src, AppInfoFilter... filters) {
        // Every filter must pass (a logical AND), and with null or no filters every app is copied.
        // Example: REGISTERED plus SPOTIFY keeps only a registered app whose package equals the
        // configured SPOTIFY package name.
        List<AppInfo> appList = new ArrayList<>();
        for (AppInfo appInfo : src) {
            if (filters != null && filters.length > 0) {
                boolean valid = true;
                for (AppInfoFilter filter : filters) {
                    if (!AppInfoFilter.getPredicate(filter).test(appInfo)) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    appList.add(appInfo);
                }
            } else {
                appList.add(appInfo);
            }
        }
        return appList;
    }

    private void loadApps(AppInfoFilter[] filters, Callback callback) {
        List<AppInfo> finalList;
        // The installed-app query runs while the cache lock is held, so a concurrent fetchApps or
        // removeFromList waits until the reload finishes.
        synchronized (appList) {
            appList.clear();
            appList.addAll(queryInstalledApps());
            finalList = filterApps(appList, filters);
        }
        // Sorting happens on the filtered copy, outside the lock, so the cached list keeps query
        // order.
        Collections.sort(finalList, AppInfo.COMPARATOR);
        callback.onAppsLoaded(finalList);
    }

    /**
     * Runs insertEntry first and then drops the same instance from the cache, so a later fetchApps
     * no longer returns it until the next reload.
     */
    private void saveAndRemove(AppInfo selected) {
        insertEntry(selected);
        removeFromList(selected);
    }

    private void removeFromList(AppInfo selected) {
        synchronized (appList) {
            // AppInfo does not override equals, so only the very instance held in the cache is
            // removed; a separate object with the same names is not matched.
            if (appList.contains(selected)) {
                appList.remove(selected);
            }
        }
    }

    public void fetchApps(Callback callback, AppInfoFilter... filters) {
        List<AppInfo> finalList;
        synchronized (appList) {
            // An empty cache triggers a reload and returns at once, and the callback then runs
            // later on a worker thread. With a filled cache, the callback runs on the calling
            // thread before this method returns. An empty query result leaves the cache empty, so
            // every later fetch reloads again.
            if (appList.isEmpty()) {
                loadAppsAsync(callback, filters);
                return;
            }
            finalList = filterApps(appList, filters);
        }

        Collections.sort(finalList, AppInfo.COMPARATOR);
        callback.onAppsLoaded(finalList);
    }

    /**
     * Reloads the app list on a worker thread
     */
    public void loadAppsAsync(Callback callback, AppInfoFilter... filters) {
        ThreadProvider.execute(() -> loadApps(filters, callback));
    }

    public void saveApp(AppInfo app) {
        AddAppsDatabaseHelper.AppEntry entry = new AddAppsDatabaseHelper.AppEntry(
                app.activityName, app.packageName, app.voiceType);
        // Stores activity name, package and voice type. The registered field is not changed here,
        // so the cached AppInfo stays unregistered until the next reload.
        databaseHelper.addEntry(entry);
    }

    public void saveAppByPackage(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = PackageUtil.queryLauncherActivities();
        // Only the first matching launcher activity of the package is saved, and no match saves
        // nothing. A null packageName throws on equals.
        for (ResolveInfo res : resolveInfo) {
            if (packageName.equals(res.activityInfo.packageName)){
                AppInfo app = AppInfo.fromActivityInfo(res.activityInfo, packageManager);
                AddAppsDatabaseHelper.AppEntry entry = new AddAppsDatabaseHelper.AppEntry(
                        app.activityName, app.packageName, app.voiceType);
                databaseHelper.addEntry(entry);
                break;
            }
        }
    }

    public void saveAppAsync(AppInfo selected) {
        // Runs saveAndRemove on a worker thread, and no callback reports completion.
        ThreadProvider.execute(() -> saveAndRemove(selected));
    }

    // Removes the app's entry from the database
    public void insertEntry(AppInfo selected) {
        AddAppsDatabaseHelper.AppEntry entry = new AddAppsDatabaseHelper.AppEntry(
                selected.activityName, selected.packageName, selected.voiceType);
        databaseHelper.removeEntry(entry);
    }

    public interface Callback {
        void onAppsLoaded(List<AppInfo> result);
    }

    /**
     * Describes one launcher activity. Label, package and activity name are fixed at construction,
     * while registered and voiceType are mutable public fields set afterwards.
     */
    public static final class AppInfo {

        private static final Set<String> castSupportedPackages = new HashSet<>();
        private static final Set<String> iaSupportedPackages = new HashSet<>();
        private static final Set<String> spotifyLabels = new HashSet<>();
        private static final String spotifyPackage;
        private static final String walkmanPackage;
        @NonNull
        public final String label;
        @NonNull
        public final String packageName;
        @NonNull
        public final String activityName;
        public boolean registered;
        public final boolean castSupported;
        public VoiceType voiceType = VoiceType.NONE;

        static {
            // Runs when AppInfo is first used and reads from SongPal.getContext(), so that context
            // must be available before any AppInfo is created or loaded.
            castSupportedPackages.addAll(Arrays.asList(SongPal.getContext().getResources().getStringArray(R.array.cast_supported_packages)));
            iaSupportedPackages.addAll(Arrays.asList(SongPal.getContext().getResources().getStringArray(R.array.ia_supported_packages)));
            spotifyLabels.addAll(Arrays.asList(SongPal.getContext().getResources().getStringArray(R.array.spotify_labels)));
            spotifyPackage = SongPal.getContext().getString(R.string.spotify_package_name);
            walkmanPackage = SongPal.getContext().getString(R.string.walkman_package_name);
        }

        private AppInfo(@NonNull String label, @NonNull String packageName, @NonNull String activityName, boolean castSupported) {
            this.label = label;
            this.packageName = packageName;
            this.activityName = activityName;
            this.castSupported = castSupported;
        }

        /**
         * castSupported comes from a bit of the activity flags. The CAST_SUPPORTED filter does not
         * read this field; it calls isCastSupported, which checks the package against a resource
         * list.
         */
        public static AppInfo fromActivityInfo(ActivityInfo activityInfo, PackageManager packageManager) {
            return new AppInfo(
                    activityInfo.loadLabel(packageManager).toString(),
                    activityInfo.packageName,
                    activityInfo.name,
                    (activityInfo.flags & 4) != 0);
        }

        public static AppInfo createAddAppsItem() {
            String label = SongPal.getContext().getString(R.string.add_apps_item_label);
            return new AppInfo(label, "", "", true);
        }

        @NonNull
        public Drawable loadIcon(@NonNull Context context) {
            // Only an entry with an empty package and the CONTACT voice type uses the bundled
            // contact icon. The failure paths return a transparent drawable instead of null.
            if(packageName.isEmpty() && voiceType == VoiceType.CONTACT) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.contact_app_icon);
                if (icon != null) {
                    return icon;
                } else {
                    return new ColorDrawable(Color.TRANSPARENT);
                }
            }
            final PackageManager packageManager = context.getPackageManager();

            ComponentName compName = new ComponentName(packageName, activityName);
            try {
                return packageManager.getActivityInfo(compName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                SpLog.logException(TAG, e);
                return new ColorDrawable(Color.TRANSPARENT);
            }
        }

        boolean isCastSupported() {
            return castSupportedPackages.contains(packageName);
        }

        boolean isIaSupported() {
            return iaSupportedPackages.contains(packageName);
        }

        public boolean isSpotify() {
            return spotifyPackage.equals(packageName);
        }

        public boolean isWalkman() {
            return walkmanPackage.equals(packageName);
        }

        /**
         * Registered apps sort before unregistered ones, then by String.compareTo on the label,
         * which is case-sensitive. For example, registered Zed comes before unregistered Abc, and
         * among unregistered apps Music comes before maps.
         */
        static final Comparator<AppInfo> COMPARATOR = (o1, o2) -> {
            if (o1.registered && !o2.registered)
                return -1;
            else if (!o1.registered && o2.registered)
                return 1;
            else
                return o1.label.compareTo(o2.label);
        };
    }

    public enum VoiceType {
        NONE(0),NAVI(1), MUSIC(2), MOVIE(3), CONTACT(4);
        private final int value;
        VoiceType(int value) {this.value = value;}
        public int getValue() { return value; }
        /**
         * Unknown values fall back to NONE; for example, fromValue(7) returns NONE.
         */
        public static VoiceType fromValue(int value) {
            for (VoiceType v : values()) {
                if (v.value == value) return v;
            }
            return NONE;
        }
    }

    public enum AppInfoFilter {
        REGISTERED(appInfo -> appInfo.registered),
        CAST_SUPPORTED(AppInfo::isCastSupported),
        IA_SUPPORTED(AppInfo::isIaSupported),
        SPOTIFY(AppInfo::isSpotify),
        /**
         * Passes when either check holds, unlike passing SPOTIFY and CAST_SUPPORTED together to
         * filterApps, which requires both.
         */
        CAST_OR_SPOTIFY(appInfo -> appInfo.isSpotify() || appInfo.isCastSupported()),
        WALKMAN(AppInfo::isWalkman);

        interface Filter {
            boolean test(AppInfo appInfo);
        }

        private final Filter predicate;

        AppInfoFilter(Filter predicate) {
            this.predicate = predicate;
        }

        static Filter getPredicate(AppInfoFilter f) {
            return f.predicate;
        }
    }
}
