package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.storage.CalDeviceIdPreference;

import org.robolectric.util.ReflectionHelpers;

/**
 * On a phone every start of the app is a new process: the action logger is set up once in it, by
 * the Application. Robolectric runs every test in one process, so what an earlier test's
 * Application set up stays. A test of that set-up forgets it first (with
 * {@code @LazyApplication(ON)}, before its Application is created) and again after it, so that the
 * next test's Application sets it up for itself.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    /** The logger's one-time set-up, with the device id it read (kept in the preferences). */
    static void forgetActionLogger() {
        ReflectionHelpers.setStaticField(LoggerWrapper.class, "initialized", false);
        ReflectionHelpers.setStaticField(CalDeviceIdPreference.class, "preferences", null);
    }
}
