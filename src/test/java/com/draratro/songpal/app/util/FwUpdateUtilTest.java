package com.draratro.songpal.app.util;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app version a speaker's firmware update asks for, against the app's own version code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FwUpdateUtilTest {

    @Test
    public void aVersionOfAnotherFormatAsksForNoAppUpdate() {
        assertFalse(FwUpdateUtil.needsAppUpdate("7.8.0a", 7070000));
    }
}
