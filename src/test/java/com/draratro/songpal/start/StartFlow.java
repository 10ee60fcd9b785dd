package com.draratro.songpal.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.draratro.huey.dlna.DlnaDmsService;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.ThreadProvider;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The steps of the start, shared by {@link StartRun} and the start's test: launching a screen as
 * Android would, following the screens that hand over to the next one, the user's acceptance of
 * the EULA and privacy policy (only when asked for), and keeping the app's shared preferences
 * between runs.
 */
public final class StartFlow {

    private static final long WAIT_MS = 30_000;

    /**
     * The app's preference classes that keep their SharedPreferences in a static field, read from
     * the data folder of the Application that first used them.
     */
    private static final String[] CACHED_PREFERENCES = {
            "AccessPointPreference", "AddAppsLaunchPreference", "AlexaInitialSetupPreference",
            "AppSettingsPreference", "BtAddressPreference", "CalDeviceIdPreference",
            "InformGhaPreference", "KeysPreference", "LPPreference", "MultiChannelPreference",
            "MyMusicPlayModePreference", "OptingManagerPreference", "RadikoNotificationPreference",
            "WpcHistoryPreference"};

    private static final int CREATED = 0;
    private static final int STARTED = 1;
    private static final int RESUMED = 2;

    /**
     * The app's screens not destroyed yet, with how far each one is on: every screen created since
     * the test's first {@link #launch}, also those the app creates itself (a recreated screen).
     */
    private static final Map<Activity, Integer> screens = new LinkedHashMap<>();

    /** The services {@link #registerServices} created and not destroyed yet. */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** The Application whose screens are tracked (one per test). */
    private static Application tracked;

    private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle state) { screens.put(a, CREATED); }
        @Override public void onActivityStarted(Activity a) { screens.put(a, STARTED); }
        @Override public void onActivityResumed(Activity a) { screens.put(a, RESUMED); }
        @Override public void onActivityPaused(Activity a) { screens.put(a, STARTED); }
        @Override public void onActivityStopped(Activity a) { screens.put(a, CREATED); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) { screens.remove(a); }
    };

    private StartFlow() {
    }

    /**
     * A test that runs the start from a clean install: before it, what earlier tests left in the
     * app's static caches is forgotten and the agreement server stand-in is up; after it, the
     * screens are closed, the caches forgotten again and the stand-in stopped. For
     * {@code @Rule public final TestRule cleanStart = StartFlow.cleanStart();}
     */
    public static TestRule cleanStart() {
        AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                forgetEarlierRuns();
                agreementServer.start();
            }

            @Override
            protected void after() {
                try {
                    closeScreens();
                } finally {
                    forgetEarlierRuns();
                    agreementServer.stop();
                }
            }
        };
    }

    /**
     * The device is online over Wi-Fi (Robolectric's default network reports no capabilities): the
     * welcome screen loads the agreements only with a network that reaches the internet.
     */
    public static void connectNetwork(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Android creates the app's own services when the app binds them; Robolectric is told which
     * service answers each binding, so that the app gets the binders of its real services. The
     * phone's media server (DlnaDmsService, which the app binds after it started it) is created
     * first, so that it is destroyed last, after the services that bind it.
     */
    public static void registerServices(Application app) {
        stopServices(false);
        registerService(app, DlnaDmsService.class);
        registerService(app, FoundationService.class);
        registerService(app, PlaybackService.class);
    }

    /** The app's service of this class that {@link #registerServices} created; null: none running. */
    public static <T extends Service> T registered(Class<T> cls) {
        for (ServiceController<? extends Service> controller : services) {
            if (cls.isInstance(controller.get())) return cls.cast(controller.get());
        }
        return null;
    }

    private static void registerService(Application app, Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
        services.add(controller);
        IBinder binder = controller.get().onBind(intent);
        if (cls == DlnaDmsService.class) binder = deliveringStarts(app, controller, binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
    }

    /**
     * Android delivers the start requests the app sent a service before its binder reaches the
     * app; Robolectric only records them and connects at once. The media server's start request
     * prepares its engine, which the app starts as soon as the binder arrives: the requests not
     * delivered yet are delivered when the app takes the binder's interface.
     */
    private static IBinder deliveringStarts(Application app, ServiceController<? extends Service> controller, IBinder binder) {
        ComponentName component = new ComponentName(app, controller.get().getClass());
        List<Intent> delivered = new ArrayList<>();
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                for (Intent started : shadowOf(app).getAllStartedServices()) {
                    if (component.equals(started.getComponent()) && !delivered.contains(started)) {
                        delivered.add(started);
                        controller.withIntent(started).startCommand(0, delivered.size());
                    }
                }
                return binder.queryLocalInterface(descriptor);
            }
        };
    }

    /**
     * Destroys the services {@link #registerServices} created, as Android does when the app's
     * process ends. A FoundationService left running keeps its receiver on the app's
     * LocalBroadcastManager (one per process) and its device search, and turns the next test's
     * device broadcasts into bus events about its own devices; a PlaybackService left running
     * goes on writing its queue; the media server keeps its fixed ports. For a test's @After (forgetEarlierRuns does it too).
     */
    public static void stopServices() {
        stopServices(true);
    }

    /**
     * With {@code all} false, only the services of an earlier test's Application: what they
     * registered there went with it, so what cannot be undone any more is left.
     */
    private static void stopServices(boolean all) {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeException failure = null;
        for (int i = services.size() - 1; i >= 0; i--) {
            ServiceController<? extends Service> controller = services.get(i);
            boolean earlier = controller.get().getApplication() != app;
            if (!all && !earlier) continue;
            services.remove(i);
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                if (earlier) continue;
                if (failure == null) failure = e;
                else failure.addSuppressed(e);
            }
        }
        if (failure != null) throw failure;
    }

    /** The launcher activity of the manifest (MAIN/LAUNCHER), as the home screen starts it. */
    public static Intent launcherIntent(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalStateException("no launcher activity in the manifest");
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    /**
     * Back on a stopped screen, as Android returns to it when the screen over it goes: restarted,
     * started and resumed, its fragments with it.
     */
    public static void backOn(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    /** Launches the screen of the intent and then the screens it hands over to; returns the one in front. */
    public static Activity start(Application app, Intent intent) throws ClassNotFoundException {
        return follow(app, launch(intent));
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Application app = RuntimeEnvironment.getApplication();
        if (tracked != app) {
            screens.clear();
            app.registerActivityLifecycleCallbacks(tracker);
            tracked = app;
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Closes the app's screens still there since the test's first {@link #launch}, last first, as
     * Android destroys them when the app goes away. The app's event bus is static: a screen left
     * open keeps its fragments subscribed after its Application is gone, and they get the next
     * test's events against that test's services (an exception there ends the bus thread for every
     * later test). For a test's @After.
     */
    public static void closeScreens() {
        Application app = RuntimeEnvironment.getApplication();
        if (tracked != app) return;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> open = new ArrayList<>(screens.keySet());
        RuntimeException failure = null;
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            Integer state = screens.get(activity);
            if (state == null) continue;
            try {
                if (state >= RESUMED) instrumentation.callActivityOnPause(activity);
                if (state >= STARTED) instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            } catch (RuntimeException e) {
                if (failure == null) failure = e;
                else failure.addSuppressed(e);
            }
        }
        app.unregisterActivityLifecycleCallbacks(tracker);
        screens.clear();
        tracked = null;
        idle();
        if (failure != null) throw failure;
    }

    /**
     * Forgets what an earlier test's Application left in the app's static caches: the preferences
     * its storage classes keep (an earlier data folder, not this test's), the agreement versions
     * in memory, the services registerServices created and an event bus thread ended by an
     * earlier failure, so that the start is a first
     * start again. For @Before of a test that runs the
     * start, and @After of one that accepts the agreements.
     */
    public static void forgetEarlierRuns() {
        stopServices(true);
        awaitWorkerThreads();
        restartDeadEventBus();
        // First: resetting writes through AppSettingsPreference, which caches the preferences of
        // the Application running now; dropped afterwards, the next test reads its own.
        EulaPpInfo.resetAgreements();
        String pkg = "com.draratro.songpal.app.storage.";
        for (String name : CACHED_PREFERENCES) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(pkg + name), "preferences", null);
            } catch (ClassNotFoundException e) {
                // not in the build: nothing cached
            }
        }
        // The foundation's database helper is one per process, opened on the first test's app: the
        // next app read the devices an earlier one had opened as recognized (its cards as remembered).
        try {
            ReflectionHelpers.setStaticField(Class.forName(pkg + "FoundationDatabase$DbHelper"), "instance", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits (up to 30 s) until the app's worker threads have ended what the test started: the
     * agreements' load a screen started caches the preferences of its Application again when it
     * ends, and the next tests would read the agreement versions received there.
     */
    private static void awaitWorkerThreads() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadProvider.getNormalExecutor();
        try {
            await(() -> pool.getActiveCount() == 0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The app's event bus delivers on one thread for the life of the process, here for the whole
     * test run: an exception in a subscriber ends that thread, and every later test would get no
     * events. A new process starts a new thread; so does the next test.
     */
    private static void restartDeadEventBus() {
        Handler handler = ReflectionHelpers.getStaticField(BusProvider.class, "handler");
        if (handler != null && !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("EventBus thread");
            thread.start();
            ReflectionHelpers.setStaticField(BusProvider.class, "handler", new Handler(thread.getLooper()));
        }
    }

    /** A screen that starts another one passes the front to it. */
    public static Activity follow(Application app, Activity activity) throws ClassNotFoundException {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            activity = launch(next);
        }
        return activity;
    }

    /**
     * What the user does on the welcome screen to accept: waits until the EULA can be agreed to
     * (its configuration loaded and its page reachable), ticks the box and goes on; on the privacy
     * policy screen goes on once the page is shown, then agrees to the privacy policy and its
     * usage part. The result goes back to the welcome screen, which hands over to the main screen.
     *
     * @return the screen in front afterwards.
     */
    public static Activity accept(Application app, Activity welcome) throws Exception {
        Checkable box = (Checkable) waitFor(welcome, "s0", View::isEnabled);
        if (!box.isChecked()) ((View) box).performClick();
        waitFor(welcome, "v9", View::isEnabled).performClick();
        idle();

        ShadowActivity.IntentForResult forResult = shadowOf(welcome).getNextStartedActivityForResult();
        if (forResult == null) throw new IllegalStateException("the welcome screen opened no privacy policy screen");
        Intent same = shadowOf(app).peekNextStartedActivity();
        if (same != null && same.filterEquals(forResult.intent)) shadowOf(app).getNextStartedActivity();
        Activity pp = launch(forResult.intent);

        // The web view has no browser engine here: once the page is asked for, it is reported as loaded.
        WebView web = (WebView) waitFor(pp, "webview", v -> shadowOf((WebView) v).getLastLoadedUrl() != null);
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor(pp, "next_button", View::isEnabled).performClick();
        idle();
        waitFor(pp, "agree_button", View::isEnabled).performClick();
        idle();
        if (!pp.isFinishing()) throw new IllegalStateException("the privacy policy screen did not close after agreeing");

        shadowOf(welcome).receiveResult(forResult.intent, shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
        idle();
        return follow(app, welcome);
    }

    /** Runs the main looper until the view with the id name is shown and ready, or fails after a while. */
    public static View waitFor(Activity activity, String idName, Predicate<View> ready) throws InterruptedException {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            idle();
            View view = id == 0 ? null : activity.findViewById(id);
            if (view != null && view.isShown() && ready.test(view)) return view;
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("#" + idName + " not ready on " + activity.getClass().getSimpleName());
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper, its clock going on with the time waited, until the condition holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, WAIT_MS);
    }

    /** As {@link #await(BooleanSupplier)}, false once the time is up. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return true;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view as a finger does: a down and, 50 ms later, an up event at its centre on the
     * window, given to the window's root, so that whatever view lies there takes them (nothing, if
     * the view has no size); the main looper's clock then goes on past the pressed state, after
     * which a view clicks. While the finger is down, frames come at the display's pace: left to
     * itself, Robolectric moves the clock on by a frame each time a screen asks for one, so a
     * screen that keeps drawing made the 50 ms outlast the long-press timeout, and the tap a long
     * press.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            ShadowChoreographer.setPaused(action == MotionEvent.ACTION_DOWN);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                        action == MotionEvent.ACTION_DOWN ? 50 : ViewConfiguration.getPressedStateDuration()));
            } finally {
                ShadowChoreographer.setPaused(false);
            }
        }
    }

    /** As UPnP finds a device (a speaker, a media server): its UDN ("uuid:...") and where its description is. */
    public static void announce(String udn, String location) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("com.draratro.songpal.foundation.upnp.directdetect")
                        .putExtra("com.draratro.songpal.foundation.upnp.directdetect.uuid", udn)
                        .putExtra("com.draratro.songpal.foundation.upnp.directdetect.location", location));
    }

    /** The function list's row with this title, scrolled to: the list shows only the rows it has room for. */
    public static View functionRow(RecyclerView functions, String title) throws InterruptedException {
        for (int i = 0; i < functions.getAdapter().getItemCount(); i++) {
            int position = i;
            functions.scrollToPosition(position);
            assertTrue("row " + i + " not shown", await(() -> functions.findViewHolderForAdapterPosition(position) != null));
            View row = functions.findViewHolderForAdapterPosition(position).itemView;
            if (hasText(row, title)) return row;
        }
        return null;
    }

    /**
     * The row with this title in the screen's function list, once it is listed; the list is looked
     * up each time, as the dashboard may be set up again meanwhile.
     */
    public static View listedFunction(Activity screen, String title) throws InterruptedException {
        return listedFunction(screen, title, WAIT_MS);
    }

    /** As {@link #listedFunction(Activity, String)}, within the time given. */
    public static View listedFunction(Activity screen, String title, long timeoutMillis) throws InterruptedException {
        View[] row = new View[1];
        assertTrue("no " + title + " in the function list", await(() -> {
            RecyclerView functions = screen.findViewById(R.id.mb);
            try {
                row[0] = functions == null ? null : functionRow(functions, title);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return row[0] != null;
        }, timeoutMillis));
        return row[0];
    }

    /** Whether this view, or a view under it, is a text view showing this text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** This view, or the first view under it, of this type; null if none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * For a test's @After: closes the screen it opened (null if none), then, even when that
     * fails, unbinds the app's services, stops the test's own stand-ins and stops the services.
     */
    public static void closeScreen(ActivityController<? extends Activity> screen, Runnable stopStandIns) {
        closeScreens(screen == null ? List.of() : List.of(screen), stopStandIns);
    }

    /** As {@link #closeScreen}, for the screens a test opened, the last one closed first. */
    public static void closeScreens(List<? extends ActivityController<? extends Activity>> opened, Runnable stopStandIns) {
        try {
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).pause().stop().destroy();
            }
            idle();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            stopStandIns.run();
            stopServices();
        }
    }

    /**
     * Puts the shared preferences kept by an earlier run (in {@code store}) into the app's data
     * folder. Called before the Application is created, so the app reads them as its own.
     */
    public static void restorePrefs(File store) throws IOException {
        File[] files = store.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return;
        Path prefs = dataDir().resolve("shared_prefs");
        Files.createDirectories(prefs);
        for (File f : files) {
            Files.copy(f.toPath(), prefs.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The app's data folder as Robolectric names it ("package-dataDir" in the test's temporary
     * folder), known before the Application is created; the test class is
     * {@code @LazyApplication(ON)} so that nothing reads the preferences before they are restored.
     */
    private static Path dataDir() throws IOException {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists(R.class.getPackage().getName() + "-dataDir");
    }

    /** Fails if the Application does not keep its data where {@link #restorePrefs} put it. */
    public static void checkDataDir(Application app) throws IOException {
        if (!app.getDataDir().toPath().toRealPath().equals(dataDir().toRealPath())) {
            throw new IllegalStateException("the app's data folder is " + app.getDataDir() + ", not " + dataDir());
        }
    }

    /** Keeps the app's shared preferences in {@code store} for the next run. */
    public static void savePrefs(Application app, File store) throws IOException {
        QueuedWork.waitToFinish();
        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return;
        Files.createDirectories(store.toPath());
        for (File f : files) {
            Files.copy(f.toPath(), new File(store, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
