package com.draratro.songpal.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothA2dp;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.OptingManagerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.controller.pushnotification.PushNotificationController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnectionReceiver;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.CalDeviceIdPreference;
import com.draratro.songpal.app.storage.PushOptPreference;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Produce;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The Application of SongPal.
 * <p>
 * At start it sets up what the rest of the app expects to be there: the shared threads, the
 * notification channels, the action log and opting manager, push registration and the receiver
 * for A2DP connections. It owns the binding to {@link FoundationService} and {@link PlaybackService}:
 * screens take a reference with {@link #acquireService()} and give it back with
 * {@link #releaseServiceRef()}; the services are unbound when the last reference is released.
 * Subscribers of the bus get {@link FoundationServiceConnectionEvent} and
 * {@link SongPalServicesConnectionEvent} when the services are bound (and at once when they
 * register while bound).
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

    private final Set<FgServiceOwner> foregroundOwners = EnumSet.noneOf(FgServiceOwner.class);

    /** Number of references taken with acquireService() and not yet released. */
    private int serviceRefCount = 0;

    /** A reference was taken with acquireService() for the foreground owners. */
    private boolean foregroundRefHeld = false;

    /** Number of screens started (between onStart and onStop). */
    private int requestCount = 0;

    private boolean foundationBound = false;
    private boolean playbackBound = false;

    private FoundationService foundationService;
    private PlaybackService playbackService;

    /** Run once when both services are connected after bindServices(Runnable). */
    private Runnable onBoundTask;

    private boolean startRestricted = false;

    private boolean firstLaunch;

    private A2dpConnectionReceiver a2dpReceiver;

    private PushNotificationController pushNotificationController;

    /** Screens whose state is saved (stopped), until they start again or go. */
    private final Set<Activity> savedScreens = new HashSet<>();

    /** The services are told again once no screen's state is saved. */
    private boolean syncPending;

    /** The services were connected since the subscribers were last told them (by the producers). */
    private boolean servicesUntold;

    private final ServiceConnection foundationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SpLog.debug(TAG, "FoundationService connected");
            foundationService = ((FoundationService.FoundationBinder) binder).getService();
            LoggerWrapper.setFoundationService(foundationService);
            updateForeground();
            onServiceConnectionChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SpLog.warn(TAG, "FoundationService disconnected");
            foundationService = null;
            LoggerWrapper.setFoundationService(null);
        }
    };

    private final ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SpLog.debug(TAG, "PlaybackService connected");
            playbackService = ((PlaybackService.LocalBinder) binder).getService();
            onServiceConnectionChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SpLog.warn(TAG, "PlaybackService disconnected");
            playbackService = null;
        }
    };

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

        LoggerWrapper.init();
        // A user who agreed to the usage part on an earlier start is logged from this one on.
        LoggerWrapper.setLoggerEnabled(EulaPpInfo.isPpUsageRequired());
        LoggerWrapper.logLaunch();
        OptingManagerWrapper.initOptingManagerInBackground();

        pushNotificationController = new PushNotificationController(this, CalDeviceIdPreference.getCalDeviceId());
        if (PushOptPreference.isPushOptIn()) {
            pushNotificationController.updateRegistration(true);
        }

        a2dpReceiver = new A2dpConnectionReceiver();
        registerReceiver(a2dpReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));

        BusProvider.getBus().register(this);
        registerActivityLifecycleCallbacks(new SavedScreens());
    }

    @Override
    public void onTerminate() {
        BusProvider.getBus().unregister(this);
        unregisterReceiver(a2dpReceiver);
        super.onTerminate();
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

    /**
     * @return true once FoundationService is connected.
     */
    public boolean isInitialized() {
        return foundationService != null;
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

    /**
     * @return true if the runtime receiver of A2DP connections is registered; the one declared in
     *         the manifest then leaves the broadcasts to it.
     */
    public boolean hasA2dp() {
        return a2dpReceiver != null;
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
     * A screen has started. The first one brings the app to the foreground.
     */
    public void acquireRequest() {
        requestCount++;
        if (requestCount == 1) {
            LoggerWrapper.logStart();
        }
    }

    /**
     * A screen has stopped. With the last one the app goes to the background.
     */
    public void releaseRequest() {
        if (requestCount == 0) {
            SpLog.warn(TAG, "releaseRequest without acquireRequest");
            return;
        }
        requestCount--;
        if (requestCount == 0) {
            LoggerWrapper.terminate();
        }
    }

    /**
     * @return true while a screen of the app is started.
     */
    public boolean hasPendingRequests() {
        return requestCount > 0;
    }

    public void onReadingActivityCreated() {
        acquireService();
    }

    public void onReadingActivityDestroyed() {
        releaseServiceRef();
    }

    /**
     * The control screen of a car stopped: with no other screen in front, the app is in the
     * background and the action log closes the session.
     */
    public void onControlActivityStopped() {
        if (!hasPendingRequests()) {
            SpLog.debug(TAG, "Control activity stopped in background");
        }
    }

    /**
     * The control screen of a car went away: the services stay bound only while someone holds
     * a reference.
     */
    public void onControlActivityDestroyed() {
        if (serviceRefCount == 0 && !hasPendingRequests() && isServiceBound()) {
            unbindAll();
        }
    }

    // ---- services ----

    /**
     * Takes a reference to the services, binding them if they are not bound yet.
     *
     * @return false if they cannot be bound.
     */
    public boolean acquireService() {
        if (!bindServices(null)) {
            return false;
        }
        serviceRefCount++;
        return true;
    }

    /**
     * Gives back a reference taken with acquireService(); the last one unbinds the services.
     */
    public void releaseServiceRef() {
        if (serviceRefCount == 0) {
            SpLog.warn(TAG, "releaseServiceRef without acquireService");
            return;
        }
        serviceRefCount--;
        if (serviceRefCount == 0) {
            unbindAll();
        }
    }

    /**
     * Binds FoundationService and PlaybackService if they are not bound.
     *
     * @param onBound run on the main thread once both are connected (may be null).
     * @return false if a service cannot be bound.
     */
    public boolean bindServices(Runnable onBound) {
        if (onBound != null) {
            if (foundationService != null && playbackService != null) {
                onBound.run();
            } else {
                onBoundTask = onBound;
            }
        }
        if (!foundationBound) {
            foundationBound = bindService(new Intent(this, FoundationService.class),
                    foundationConnection, Context.BIND_AUTO_CREATE);
        }
        if (!playbackBound) {
            playbackBound = bindService(new Intent(this, PlaybackService.class),
                    playbackConnection, Context.BIND_AUTO_CREATE);
        }
        return foundationBound && playbackBound;
    }

    public boolean isServiceBound() {
        return foundationBound || playbackBound;
    }

    public void unbindAll() {
        SpLog.debug(TAG, "unbindAll");
        if (foundationBound) {
            if (foundationService != null) {
                foundationService.stopForeground(true);
            }
            unbindService(foundationConnection);
            foundationBound = false;
            foundationService = null;
            LoggerWrapper.setFoundationService(null);
        }
        if (playbackBound) {
            unbindService(playbackConnection);
            playbackBound = false;
            playbackService = null;
        }
        serviceRefCount = 0;
        foregroundRefHeld = false;
        onBoundTask = null;
    }

    private void onServiceConnectionChanged() {
        servicesUntold = true;
        BusProvider.getBus().post(notifyServiceConnected());
        if (foundationService != null && playbackService != null) {
            syncPlaybackToService();
            Runnable task = onBoundTask;
            onBoundTask = null;
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * @return the event of the current FoundationService (its service is null while unbound).
     *         Subscribers that register get it at once.
     */
    @Produce
    public FoundationServiceConnectionEvent notifyServiceConnected() {
        return new FoundationServiceConnectionEvent(foundationService);
    }

    @Produce
    public SongPalServicesConnectionEvent produceServicesConnectionEvent() {
        return new SongPalServicesConnectionEvent(foundationService, playbackService);
    }

    /**
     * Tells the subscribers which services are bound, once they were connected since the
     * subscribers were last told: one that registers gets the bound ones at once, and one told the
     * same ones again takes them as its start again (the USB list browsed its folder a second time
     * while the first browse went on, and showed each track twice). The bus delivers a post on its
     * own thread, where the screens' handlers may not touch their views; otto hands a producer's
     * event to every subscriber of it on the thread that registers the producer, so SongPal
     * registers again on the main thread (both its events go out), where screens register and get
     * them. A screen whose state is saved (stopped under another or in the background) may not
     * commit fragment transactions, as its handlers do (the control screen's mini player): while
     * one is, this waits until the last of them starts again or goes.
     */
    public void syncPlaybackToService() {
        AndroidThread.getInstance().post(() -> {
            syncPending = servicesUntold && !savedScreens.isEmpty();
            if (servicesUntold && !syncPending && foundationService != null && playbackService != null) {
                servicesUntold = false;
                BusProvider.getBus().unregister(this);
                BusProvider.getBus().register(this);
            }
        });
    }

    // ---- foreground service ----

    public void addForegroundOwner(FgServiceOwner owner) {
        if (foregroundOwners.add(owner)) {
            SpLog.debug(TAG, "addForegroundOwner: " + owner);
            if (foundationService == null && !foregroundRefHeld) {
                foregroundRefHeld = acquireService();
            }
            updateForeground();
        }
    }

    public void removeForegroundOwner(FgServiceOwner owner) {
        if (foregroundOwners.remove(owner)) {
            SpLog.debug(TAG, "removeForegroundOwner: " + owner);
            updateForeground();
            if (foregroundOwners.isEmpty() && foregroundRefHeld) {
                foregroundRefHeld = false;
                releaseServiceRef();
            }
        }
    }

    private void updateForeground() {
        if (foundationService == null) {
            return;
        }
        if (foregroundOwners.isEmpty()) {
            foundationService.stopForeground(true);
        } else {
            Notification notification = NotificationUtil.createNotificationFromResources(this,
                    R.string.app_name, R.string.fg_service_running, false, null,
                    NotificationUtil.ChannelId.COMMON_CHANNEL_ID, true);
            startForegroundService(new Intent(this, FoundationService.class));
            foundationService.startForeground(NotificationUtil.NotificationId.RUNNING.getId(), notification);
        }
    }

    // ---- push notification ----

    public void setPushNotificationEnabled(boolean enabled) {
        pushNotificationController.updateRegistration(enabled);
    }

    /**
     * The push token changed: registers the new one.
     */
    public void updatePushToken() {
        pushNotificationController.updateToken();
    }

    /** Follows the screens whose state is saved; the last that comes back has the services told again. */
    private class SavedScreens implements ActivityLifecycleCallbacks {
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            savedScreens.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            cameBack(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            cameBack(activity);
        }

        private void cameBack(Activity activity) {
            if (savedScreens.remove(activity) && savedScreens.isEmpty() && syncPending) {
                syncPlaybackToService();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
