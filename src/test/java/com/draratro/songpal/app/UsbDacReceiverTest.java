/*
 * Drives the USB DAC receiver by calling onReceive directly with explicit intents named like the
 * local player's actions. A counting listener registered through the static addListener records
 * the calls, and the preference flags show what the receiver wrote. The listener is removed after
 * each test so that later tests do not count into it.
 */
package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.storage.UsbDacPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The USB DAC receiver: the local player's "first USB device attached" broadcast marks the
 * first-attach dialog as shown (not the output-change confirmation of the settings screen) and
 * tells the screens; other actions change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDacReceiverTest {

    /**
     * Each action is this prefix plus its name.
     */
    private static final String PLAYER = "com.draratro.songpal.localplayer.playbackservice.";

    private int calls;
    /**
     * The same lambda instance each time, so registering it twice adds one listener.
     */
    private final UsbDacReceiver.FirstUsbDacAttachedListener listener = () -> calls++;

    @After
    public void tearDown() {
        // The listeners are kept statically, so without this a listener would stay registered
        // after its test ends.
        UsbDacReceiver.removeListener(listener);
    }

    private Intent broadcast(Context context, String action) {
        // As the player sends it: explicit, to this receiver.
        final Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context.getPackageName(), UsbDacReceiver.class.getName()));
        return intent;
    }

    @Test
    public void firstAttachMarksDialogAndNotifiesListenersOnce() {
        final Context context = RuntimeEnvironment.getApplication();
        // Both flags start false, so the assertions show only what onReceive set.
        UsbDacPreference.setConfirmDialogDisplayed(false);
        UsbDacPreference.setFirstDialogShown(false);
        UsbDacReceiver.addListener(listener);
        // Added a second time on purpose: the result of 1 call shows a duplicate add gives no
        // second call.
        UsbDacReceiver.addListener(listener);

        new UsbDacReceiver().onReceive(context, broadcast(context, PLAYER + "firstusbdeviceattached"));

        assertTrue(UsbDacPreference.isFirstDialogShown());
        assertFalse(UsbDacPreference.isConfirmDialogDisplayed());
        assertEquals(1, calls);
    }

    @Test
    public void detachAndNullContextChangeNothing() {
        final Context context = RuntimeEnvironment.getApplication();
        UsbDacPreference.setFirstDialogShown(false);
        UsbDacReceiver.addListener(listener);

        // A detach action is not one the receiver acts on.
        new UsbDacReceiver().onReceive(context, broadcast(context, PLAYER + "firstusbdevicedetached"));
        // An attach with a null context must also leave the flag and the listener alone.
        new UsbDacReceiver().onReceive(null, broadcast(context, PLAYER + "firstusbdeviceattached"));

        assertFalse(UsbDacPreference.isFirstDialogShown());
        // Zero calls covers both broadcasts, so neither one reached the listener.
        assertEquals(0, calls);
    }
}
