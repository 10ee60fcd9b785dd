/*
 * Runs both SecureKeyUtil classes, the message one and the app one, against a context that always
 * throws FileNotFoundException when a private file is opened for reading or writing. Each must
 * still return a 16-character key. Because nothing can be read back or saved, two calls must give
 * different keys.
 */
package com.draratro.songpal.tandemfamily.message.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** The key kept in the app's private file, and the one given when that file cannot be had. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureKeyUtilTest {

    @Test
    public void unreachableKeyFileGivesAFreshKeyEachTime() {
        // The wrapper passes every other call to the application; only the two private-file open
        // methods are replaced.
        Context noStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                throw new FileNotFoundException(name);
            }

            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                throw new FileNotFoundException(name);
            }
        };
        // The first call can neither read a stored key nor store a new one.
        String key = SecureKeyUtil.loadOrCreateKey(noStorage);
        assertEquals(16, key.length());
        // A second call finds nothing kept from the first, so it must produce another key.
        assertNotEquals(key, SecureKeyUtil.loadOrCreateKey(noStorage));
        // The app's class has the same simple name as the one under test in this package, hence
        // the full name.
        String appKey = com.draratro.songpal.app.util.SecureKeyUtil.getSecureKey(noStorage);
        assertEquals(16, appKey.length());
        assertNotEquals(appKey, com.draratro.songpal.app.util.SecureKeyUtil.getSecureKey(noStorage));
    }
}
