package com.draratro.songpal.app.view.functions;

import android.view.View;
import android.widget.TextView;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests of a Bluetooth speaker's screens share: the speaker (the stand-in at the far end
 * of the app's SPP link) that each test sets up as it needs, its link on the app's services, the
 * control screen a test opened, and their closing after each test.
 */
public abstract class SppSpeakerScreenTestBase {

    /** How long a step of the screen is waited for. */
    protected static final long WAIT_MS = 15_000;

    protected SppSpeakerOnFoundation link;
    protected TandemSpeakerStandIn speaker;
    protected ActivityController<DeviceControlActivity> control;

    /** Connects the app to the speaker set up, on the app's services, and waits until their link is ready. */
    protected void connectAndLink() throws Exception {
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        link.connectAndLink();
    }

    /** Whether this text view is on the screen and shows this text. */
    protected static boolean shows(View text, String shown) {
        return text != null && text.isShown() && shown.contentEquals(((TextView) text).getText());
    }

    @After
    public void close() {
        StartFlow.closeScreen(control, () -> link.close());
    }
}
