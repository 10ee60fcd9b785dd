/*
 * Creates FoundationService with Robolectric and checks two things. First, the phone's own device
 * model can be looked up by its id but is kept out of the map of discovered devices, and its
 * player is the mobile local player. Second, a media server added to the DMS history returns its
 * save time as a "yyyy-MM-dd HH:mm:ss"-shaped string. Each test destroys the service in finally.
 */
package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Once created, FoundationService knows the phone itself as the local device, whose player is the
 * phone's own: the main screen shows it as the first card.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationServiceLocalDeviceTest {

    @Test
    public void thePhoneIsTheLocalDeviceAndPlaysFromItsOwnPlayer() {
        // create() runs only onCreate; nothing binds to the service.
        ServiceController<FoundationService> controller = Robolectric.buildService(FoundationService.class).create();
        try {
            FoundationService service = controller.get();
            DeviceModel local = service.getLocalDeviceModel();
            assertNotNull(local);
            // The lookup by the local device's own id must return the very same object.
            assertSame(local, service.getDeviceModel(local.getDevice().getId()));
            // getDeviceModels() holds only discovered devices, so the local model must not be
            // among its values.
            assertFalse("the phone is no speaker found around", service.getDeviceModels().containsValue(local));
            assertEquals(FunctionSource.Type.MOBILE_LOCAL_PLAYER,
                    local.getPlayerModel().getDetectedFunctionSource().getType());
        } finally {
            controller.destroy();
        }
    }

    /** A saved media server tells the time it was last stored, by which the saved servers are ordered. */
    @Test
    public void aSavedMediaServerTellsWhenItWasSaved() throws Exception {
        ServiceController<FoundationService> controller = Robolectric.buildService(FoundationService.class).create();
        try {
            // The UDN is passed with a "uuid:" prefix to the saved entry, but bare to UpnpUuid for
            // the lookup.
            String udn = "00000000-0000-0000-0000-00000000d5a3";
            controller.get().getFoundation().getDmsRegistry()
                    .addHistoricalDms(new SerializableDms("Den NAS", "uuid:" + udn, null, false, null));
            String saved = controller.get().getDmsDateFormat(new UpnpUuid(udn));
            // The string itself is the failure message, so a mismatch shows what came back; the
            // pattern requires four digits, two dash-separated pairs, a space, then hh:mm:ss.
            assertTrue(saved, saved.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            controller.destroy();
        }
    }
}
