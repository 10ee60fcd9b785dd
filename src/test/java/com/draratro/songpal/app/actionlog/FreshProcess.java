package com.draratro.songpal.app.actionlog;

import com.draratro.csx.bda.optingmanager.SDPOptingManagerClient;
import com.draratro.csx.bda.remoteconfig.RemoteConfigClient;
import com.draratro.csx.bda.sdpcore.SdkCore;
import com.draratro.songpal.app.storage.CalDeviceIdPreference;

import org.robolectric.util.ReflectionHelpers;

/**
 * On a phone every start of the app is a new process: the action logger and the opting manager
 * are set up once in it, by the Application. Robolectric runs every test in one process, so what
 * an earlier test's Application set up stays. A test of that set-up forgets it first (with
 * {@code @LazyApplication(ON)}, before its Application is created), so that its own Application
 * sets it up. It leaves what its Application set up to the tests after it, once the set-up has
 * ended: an opting manager forgotten again would be set up in the background by the next test's
 * Application, and a test that ends first would leave that set-up running into the next one.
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
     * Waits (a few seconds at most) until the Application has set the opting manager up: it does
     * so in the background when it starts, and a user takes longer to agree than that.
     */
    static void awaitOptingManager() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            boolean ready = ReflectionHelpers.getStaticField(OptingManagerWrapper.class, "initialized");
            if (ready) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * The opting manager, its client and the SDK core they share, and the remote-configuration
     * client with its downloaders (and the configuration they keep in memory).
     */
    static void forgetOptingManager() {
        ReflectionHelpers.setStaticField(OptingManagerWrapper.class, "optingManager", null);
        ReflectionHelpers.setStaticField(OptingManagerWrapper.class, "initialized", false);
        ReflectionHelpers.setStaticField(OptingManagerWrapper.class, "agreementUpdatePending", false);
        ReflectionHelpers.setField(SDPOptingManagerClient.getInstance(), "serviceIdSuffix", null);
        RemoteConfigClient.clients.clear();
        SdkCore.getInstance().context = null;
    }
}
