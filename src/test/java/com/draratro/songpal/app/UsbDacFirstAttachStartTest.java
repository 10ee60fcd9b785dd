package com.draratro.songpal.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.storage.UsbDacPreference;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.UsbDacSourceOutputDialogFragment;
import com.draratro.songpal.start.StartFlow;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A USB DAC plugged into the phone for the first time (no USB output mode chosen yet): the phone's
 * player pauses and tells the app's USB DAC receiver, which marks the first-attach dialog as shown
 * and has the screen in front (here the main screen the start ends on) ask which output to use.
 * The settings screen's one-time confirmation of the direct output is another flag, still to come.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDacFirstAttachStartTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);

    @Before
    public void setUp() throws Exception {
        StartFlow.forgetEarlierRuns();
        forgetUsbDacPreference();
        agreementServer.start();
    }

    @After
    public void tearDown() {
        agreementServer.stop();
        try {
            StartFlow.closeScreens();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            StartFlow.forgetEarlierRuns();
            forgetUsbDacPreference();
        }
    }

    /** The preference class keeps the SharedPreferences of the Application that first used it. */
    private static void forgetUsbDacPreference() {
        ReflectionHelpers.setStaticField(UsbDacPreference.class, "preference", null);
    }

    /** A USB audio-class device, as the system hands it over with the attach broadcast. */
    private static UsbDevice usbDac() throws ClassNotFoundException {
        // The device's serial number is read on demand through the system; it is never asked for here.
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object noSerial = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                (proxy, method, args) -> null);
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x1234),
                ClassParameter.from(int.class, 0x5678),
                ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Maker"),
                ClassParameter.from(String.class, "USB DAC"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(serialReader, noSerial),
                ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void theFirstUsbDacAsksForTheOutputAndLeavesTheDirectOutputConfirmationToCome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity screen = (FragmentActivity) MainScreen.open(app);
        assertFalse(UsbDacPreference.isFirstDialogShown());
        assertFalse(UsbDacPreference.isConfirmDialogDisplayed());

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, usbDac()));

        String tag = UsbDacSourceOutputDialogFragment.class.getSimpleName();
        assertTrue("the main screen did not ask which output to use",
                StartFlow.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null));
        assertTrue(UsbDacPreference.isFirstDialogShown());
        assertFalse("the settings screen's confirmation of the direct output counts as shown",
                UsbDacPreference.isConfirmDialogDisplayed());
    }
}
