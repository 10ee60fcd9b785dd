package com.draratro.songpal.app.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.view.welcome.WelcomeActivity;
import com.draratro.songpal.start.StartFlow;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The way to the screens the tests open: the program's start on a clean install up to the main
 * screen, and from there the phone's control screen, whose menu leads to the other screens. The
 * screens a test opened are closed after it ({@link #closeAll}), so that none of them stays on
 * the app's static event bus for the next test.
 */
public final class MainScreen {

    private static final int STARTED = 1;
    private static final int RESUMED = 2;

    /** The screens created since {@link #open}, with how far each one is on. */
    private static final Map<Activity, Integer> screens = new LinkedHashMap<>();

    private MainScreen() {
    }

    /** Starts the app from the launcher and accepts the agreements; returns the main screen. */
    public static Activity open(Application app) throws Exception {
        forgetEarlierRuns();
        app.registerActivityLifecycleCallbacks(tracker);
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        Activity first = StartFlow.start(app, StartFlow.launcherIntent(app));
        if (!(first instanceof WelcomeActivity)) throw new IllegalStateException("no welcome screen on a clean install");
        return StartFlow.accept(app, first);
    }

    /** Taps the phone's card (the first) on the main screen; returns the request of the screen it opens. */
    public static Intent tapPhoneCard(Application app, Activity main) throws Exception {
        RecyclerView list = (RecyclerView) StartFlow.waitFor(main, "D7", v -> ((RecyclerView) v).getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The dashboard is opened from a worker thread that posts the start to the main looper.
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(50);
            StartFlow.idle();
        } while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) throw new IllegalStateException("tapping the phone's card started no screen");
        return next;
    }

    /**
     * Closes the screens still open, last first, as Android does when the task goes away, and
     * forgets the app's cached preferences and agreement versions.
     */
    public static void closeAll(Application app) {
        app.unregisterActivityLifecycleCallbacks(tracker);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> open = new ArrayList<>(screens.keySet());
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            int state = screens.get(activity);
            if (state >= RESUMED) instrumentation.callActivityOnPause(activity);
            if (state >= STARTED) instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
        screens.clear();
        StartFlow.idle();
        forgetEarlierRuns();
    }

    /**
     * Forgets what an application left in the app's static caches (the preferences file and the
     * accepted agreement versions): a clean install has accepted nothing.
     */
    private static void forgetEarlierRuns() {
        AppSettingsPreference.reset();
        EulaPpInfo.getEula().setAcceptedVersion(-1);
        EulaPpInfo.getPp().setAcceptedVersion(-1);
        EulaPpInfo.getPpUsage().setAcceptedVersion(-1);
    }

    private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle state) { screens.put(activity, 0); }
        @Override public void onActivityStarted(Activity activity) { screens.put(activity, STARTED); }
        @Override public void onActivityResumed(Activity activity) { screens.put(activity, RESUMED); }
        @Override public void onActivityPaused(Activity activity) { screens.put(activity, STARTED); }
        @Override public void onActivityStopped(Activity activity) { screens.put(activity, 0); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { screens.remove(activity); }
    };
}
