package com.draratro.songpal.adsdkfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.draratro.songpal.adsdkfunctions.common.AdContentsAreaSize;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;
import com.draratro.songpal.app.view.information.InformationToUsersController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * When the information controller asks the ad server and when it declines to: the pop-up
 * information is asked for once, and nothing is asked without an advertising id.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationRequestRulesTest {

    private LoopbackAdServer server;
    private Activity activity;
    private final List<String> unable = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        System.setProperty("songpal.ad.server", server.url());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("songpal.ad.server");
        server.close();
        Field instance = InformationToUsersController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void request(AdRequestMode mode) {
        InformationToUsersController.getInstance().requestItuContents(mode, new AdContentsAreaSize(320, 200), activity,
                new ArrayList<>(), new HashMap<>(), unable::add);
    }

    @Test
    @Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
    public void popUpInformationIsAskedForOnlyOnce() throws Exception {
        InformationToUsersController controller = InformationToUsersController.getInstance();
        assertTrue(controller.isPopUpInfoNeeded());

        request(AdRequestMode.DIALOG);
        // the flag is cleared on the request's thread once the request is under way
        MainLooperWait.until(() -> server.count("/ad") == 1 && !controller.isPopUpInfoNeeded());
        assertTrue(unable.isEmpty());

        // the second pop-up request is declined at once, without asking the server
        request(AdRequestMode.DIALOG);
        assertEquals(1, unable.size());
        Thread.sleep(200);
        assertEquals(1, server.count("/ad"));
    }

    @Test
    public void nothingIsAskedWithoutAnAdvertisingId() throws Exception {
        // no Play services on this device: no advertising id
        request(AdRequestMode.LIST);
        MainLooperWait.until(() -> !unable.isEmpty());
        assertEquals("AdId is null", unable.get(0));
        assertEquals(0, server.requests.size());
        assertTrue(InformationToUsersController.getInstance().isPopUpInfoNeeded());
    }
}
