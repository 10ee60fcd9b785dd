package com.draratro.songpal.app.actionlog;

import android.app.Application;

import com.draratro.csx.bda.optingmanager.SDPOptingManagerClient;
import com.draratro.csx.bda.remoteconfig.RemoteConfigClient;
import com.draratro.csx.bda.sdpcore.SdkCore;
import com.draratro.songpal.app.storage.CalDeviceIdPreference;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a phone every start of the app is a new process: the action logger and the opting manager
 * are set up once in it, by the Application. Robolectric runs every test in one process, so what
 * an earlier test's Application set up stays. A test of that set-up forgets it first (with
 * {@code @LazyApplication(ON)}, before its Application is created), so that its own Application
 * sets it up; the logger's set-up is forgotten again after it, so that the next test's
 * Application sets it up for itself.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    /** The logger's one-time set-up, with the device id it read (kept in the preferences). */
    static void forgetActionLogger() {
        ReflectionHelpers.setStaticField(LoggerWrapper.class, "initialized", false);
        ReflectionHelpers.setStaticField(CalDeviceIdPreference.class, "preferences", null);
    }

    /**
     * Creates the test's Application with an opting manager that the app sets up for it as it
     * starts. In this run the first Application set the manager up, and the SDK core that the
     * manager shares with the action logger keeps that Application (it refuses another one), so a
     * later start sets nothing up. The requests the earlier manager still has (an earlier test's
     * agreement and its retries) are let end first, so that none of their answers comes in this
     * test. Then the manager's client, its remote-configuration client (with the configuration kept
     * in memory) and the app's wrapper forget it. The app sets the manager up in the background
     * as it starts; that waits for the manager's client, held here until the SDK core has moved
     * to the new Application (under the core's own lock, so the logger never finds it empty).
     *
     * @return the Application, once its opting manager is set up.
     */
    static Application startWithNewOptingManager() throws Exception {
        awaitRequestsOfEarlierManager();
        Application app;
        SDPOptingManagerClient client = SDPOptingManagerClient.getInstance();
        synchronized (client) {
            ReflectionHelpers.setField(client, "serviceIdSuffix", null);
            RemoteConfigClient remoteConfig = RemoteConfigClient.getClient("OptingManager");
            if (remoteConfig.isInitialized()) {
                remoteConfig.terminate();
            }
            ReflectionHelpers.setStaticField(OptingManagerWrapper.class, "optingManager", null);
            ReflectionHelpers.setStaticField(OptingManagerWrapper.class, "agreementUpdatePending", false);
            ReflectionHelpers.setStaticField(OptingManagerWrapper.class, "initialized", false);
            app = RuntimeEnvironment.getApplication();
            SdkCore core = SdkCore.getInstance();
            synchronized (core) {
                core.context = null;
                core.initialize(app, "LogUploader");
            }
        }
        long end = System.currentTimeMillis() + 60_000;
        while (!isOptingManagerSetUp() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (!isOptingManagerSetUp()) {
            throw new IllegalStateException("the app did not set its opting manager up");
        }
        return app;
    }

    private static boolean isOptingManagerSetUp() {
        return ReflectionHelpers.<Boolean>getStaticField(OptingManagerWrapper.class, "initialized");
    }

    /**
     * Waits (ten seconds at most) until the earlier manager has had no request for a quarter of a
     * second: a request that fails is sent again at once, as a new one.
     */
    private static void awaitRequestsOfEarlierManager() throws InterruptedException {
        Object manager = ReflectionHelpers.getStaticField(OptingManagerWrapper.class, "optingManager");
        if (manager == null) {
            return;
        }
        List<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "taskReference"), "tasks");
        for (int i = 0, quiet = 0; i < 200 && quiet < 5; i++) {
            quiet = requests.isEmpty() ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }
}
