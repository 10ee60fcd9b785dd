/*
 * Builds DlnaDmrService with Robolectric's ServiceController, feeds it start intents, and talks to
 * it through the binder from onBind, wrapped as IDlnaDmrService. The engine changes state off the
 * test thread, so two polling helpers wait for a status value or a matching broadcast. Further
 * tests check that a later start intent keeps the saved registration mode and that a start intent
 * lacking the plugin path throws. One test also drives HueyRendererHandler directly, without the
 * service.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone plays as a DLNA renderer: DlnaDmrService takes its settings from the start intent,
 * its engine (the stand-in of the native library) starts and stops on the binder's requests, and
 * each change of state is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaDmrServiceTest {

    /**
     * Polls up to 150 times at 20 ms, about 3 s, and returns false rather than throwing, so the
     * caller's assertTrue reports the timeout.
     */
    private static boolean waitForStatus(IDlnaDmrService dmr, int status) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (dmr.getStatus() == status) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean waitForBroadcast(Application app, String status) throws Exception {
        for (int i = 0; i < 150; i++) {
            // getBroadcastIntents lists every broadcast sent so far, so a matching broadcast sent
            // before polling began still counts.
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (DlnaDmrService.DMR_STATUS_CHANGED_ACTION.equals(intent.getAction())
                        && status.equals(intent.getStringExtra(DlnaDmrService.EXTRA_DMR_STATUS))) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void rendererRunsOnRequestAndBroadcastsItsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DlnaDmrService.class)
                .putExtra(DlnaDmrService.EXTRA_PLUGIN_SO_PATH, "urn:schemas-upnp-org:device:MediaRenderer:1")
                .putExtra(DlnaDmrService.EXTRA_FRIENDLY_NAME, "Phone Renderer")
                .putExtra(DlnaDmrService.EXTRA_NETWORK_INTERFACE, "wlan0");
        ServiceController<DlnaDmrService> controller =
                Robolectric.buildService(DlnaDmrService.class, intent).create().startCommand(0, 1);
        IDlnaDmrService dmr = IDlnaDmrService.Stub.asInterface(controller.get().onBind(intent));

        assertEquals(DlnaDmrService.STOPPED, dmr.getStatus());
        assertEquals("Phone Renderer", dmr.getFN());
        assertEquals("wlan0", dmr.getNwIf());

        dmr.start();
        assertTrue(waitForStatus(dmr, DlnaDmrService.RUNNING));
        // getStatus gives an int constant, while the broadcast's status extra is the string
        // "RUNNING".
        assertTrue(waitForBroadcast(app, "RUNNING"));

        dmr.stop();
        assertTrue(waitForStatus(dmr, DlnaDmrService.STOPPED));
        // Destroys the service after stop, once the stop has taken effect.
        controller.destroy();
    }

    @Test
    public void aStartIntentWithoutARegistrationModeKeepsTheSavedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent first = new Intent(app, DlnaDmrService.class)
                .putExtra(DlnaDmrService.EXTRA_PLUGIN_SO_PATH, "urn:schemas-upnp-org:device:MediaRenderer:1")
                .putExtra(DlnaDmrService.EXTRA_REGISTRATION_MODE, 1);
        Intent next = new Intent(app, DlnaDmrService.class)
                .putExtra(DlnaDmrService.EXTRA_PLUGIN_SO_PATH, "urn:schemas-upnp-org:device:MediaRenderer:1");
        ServiceController<DlnaDmrService> controller =
                Robolectric.buildService(DlnaDmrService.class, first).create().startCommand(0, 1);
        // withIntent swaps in the second intent, which lacks EXTRA_REGISTRATION_MODE, for
        // startCommand with startId 2; the mode still read back is 1, from the first intent.
        controller.withIntent(next).startCommand(0, 2);
        IDlnaDmrService dmr = IDlnaDmrService.Stub.asInterface(controller.get().onBind(next));

        assertEquals(1, dmr.getRegMode());
        controller.destroy();
    }

    @Test
    public void contentTypeWithoutSubtypeIsRefusedAsInvalid() {
        HueyRendererHandler renderer = new HueyRendererHandler(RuntimeEnvironment.getApplication());
        // 9: invalid argument (not 10, invalid state)
        assertEquals(9, renderer.setDataSource(0, "http://192.168.0.2:8080/a.mp3", "", "audio"));
    }

    @Test
    public void startIntentWithoutEnginePathIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DlnaDmrService.class)
                .putExtra(DlnaDmrService.EXTRA_FRIENDLY_NAME, "Phone Renderer");
        ServiceController<DlnaDmrService> controller =
                Robolectric.buildService(DlnaDmrService.class, intent).create();
        try {
            // The intent lacks EXTRA_PLUGIN_SO_PATH; fail() is reached only if startCommand does
            // not throw.
            controller.startCommand(0, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
