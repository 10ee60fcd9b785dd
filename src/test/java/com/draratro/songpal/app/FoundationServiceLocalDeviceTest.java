package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;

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
        ServiceController<FoundationService> controller = Robolectric.buildService(FoundationService.class).create();
        try {
            FoundationService service = controller.get();
            DeviceModel local = service.getLocalDeviceModel();
            assertNotNull(local);
            assertSame(local, service.getDeviceModel(local.getDevice().getId()));
            assertFalse("the phone is no speaker found around", service.getDeviceModels().containsValue(local));
            assertEquals(FunctionSource.Type.MOBILE_LOCAL_PLAYER,
                    local.getPlayerModel().getDetectedFunctionSource().getType());
        } finally {
            controller.destroy();
        }
    }
}
