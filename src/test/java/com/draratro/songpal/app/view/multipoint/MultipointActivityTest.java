package com.draratro.songpal.app.view.multipoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device connections screen of a Bluetooth speaker that keeps a pairing list, opened as the
 * speaker's settings screen opens it (its pairing device management item): the phone it plays
 * from is shown in its connection slot, the other paired device in the history below.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipointActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private SppSpeakerOnFoundation link;

    @After
    public void disconnect() {
        if (link != null) {
            link.close();
        }
    }

    @Test
    public void showsTheConnectedPhoneInItsSlotAndTheOtherDeviceInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainScreen.open(app);
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerSettings();
        speaker.addPairedDevice("AA:BB:CC:DD:EE:01", 1, "Phone A");
        speaker.addPairedDevice("AA:BB:CC:DD:EE:02", 0, "Tablet");
        link = new SppSpeakerOnFoundation(speaker, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = link.connectAndLink();

        Intent intent = new Intent(app, MultipointActivity.class)
                .putExtra(MultipointActivity.EXTRA_TARGET_DEVICE_ID_UUID, model.getDevice().getId().getUuid());
        Activity screen = StartFlow.launch(intent);

        ViewGroup history = (ViewGroup) StartFlow.waitFor(screen, "settings_footer_layout",
                v -> ((ViewGroup) v).getChildCount() > 0);
        assertEquals(1, history.getChildCount());
        assertEquals("Tablet", ((MultipointHistoryDeviceCell) history.getChildAt(0)).getItem().getName());
        ViewGroup slots = screen.findViewById(R.id.settings_content_layout);
        boolean phoneShown = false;
        for (int i = 0; i < slots.getChildCount(); i++) {
            phoneShown |= "Phone A".equals(((MultipointConnectingDeviceCell) slots.getChildAt(i)).getBtFriendlyName());
        }
        assertTrue("the connected phone is not in a slot", phoneShown);
    }
}
