package com.draratro.songpal.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

/**
 * The Application of SongPal.
 * <p>
 * At start it sets up what the rest of the app expects to be there: the shared threads and the
 * notification channels. It keeps the app-wide state: the app state (OOBE or normal use), the
 * screens in front, the restriction of the special devices' features.
 */
public class SongPal extends Application {

    private static final String TAG = SongPal.class.getSimpleName();

    /** Size of the low-priority pool of {@link ThreadProvider}. */
    private static final int BACKGROUND_THREAD_COUNT = 4;

    /**
     * Where the app is: in the initial setup of a device (OOBE), or in normal use.
     */
    public enum AppState {
        OOBE,
        NORMAL
    }

    /**
     * Who needs FoundationService to run in the foreground. It runs in the foreground while at
     * least one owner holds it.
     */
    public enum FgServiceOwner {
        BT_FW_UPDATE_PREPARING,
        BT_FW_UPDATE_FAILED,
        CAR_AUDIO,
        DMC
    }

    private static SongPal instance;

    /** Set once the notification permission request has been answered. */
    private static boolean appVisible = false;

    private AppState appState = AppState.NORMAL;

    /** Number of screens started (between onStart and onStop). */
    private int requestCount = 0;

    private boolean startRestricted = false;

    private boolean firstLaunch;

    public static SongPal getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SpLog.debug(TAG, "onCreate");

        // Nothing has agreed to the EULA before the welcome screen was passed once.
        firstLaunch = !AppSettingsPreference.hasPassedWelcome();

        ThreadProvider.init(BACKGROUND_THREAD_COUNT);
        NotificationUtil.createNotificationChannels(this);
    }

    // ---- app state ----

    public AppState getAppState() {
        return appState;
    }

    public void setAppState(AppState state) {
        SpLog.debug(TAG, "setAppState: " + state);
        appState = state;
    }

    /**
     * @return true before the EULA has been accepted on this install (the welcome screen not yet
     *         passed when the process started).
     */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    public boolean isPhone() {
        return !isTablet();
    }

    /**
     * Limited mode: the app runs on a car head unit, where only a part of its screens is offered.
     */
    public static boolean isLimitedMode() {
        return instance != null
                && instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    /**
     * @return true if the app may draw over other apps (needed to start screens from the
     *         background).
     */
    public static boolean canDrawOverlays() {
        return instance != null && Settings.canDrawOverlays(instance);
    }

    public static boolean isAppVisible() {
        return appVisible;
    }

    public static void setAppVisible(boolean visible) {
        appVisible = visible;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // ---- restriction of the special devices' features ----

    public void startRestriction() {
        startRestricted = true;
    }

    public void stopRestriction() {
        startRestricted = false;
    }

    public boolean isStartRestricted() {
        return startRestricted;
    }

    // ---- screens in front ----

    /**
     * A screen has started.
     */
    public void acquireRequest() {
        requestCount++;
    }

    /**
     * A screen has stopped.
     */
    public void releaseRequest() {
        if (requestCount == 0) {
            SpLog.warn(TAG, "releaseRequest without acquireRequest");
            return;
        }
        requestCount--;
    }

    /**
     * @return true while a screen of the app is started.
     */
    public boolean hasPendingRequests() {
        return requestCount > 0;
    }
}
