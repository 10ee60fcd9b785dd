/*
 * Opens the information list screen against a local HTTP server and checks what it shows and what
 * it sends back. Each test sets the server's reply body, then openList builds the screen and pumps
 * the main looper until the wanted number of rows is laid out. The first test reads the row texts
 * and read marks, then the recorded request paths, including the reports sent for each item. The
 * second taps a row, launches the started detail screen and reads its contents. Each test gets a
 * new server and a new controller; tearDown closes the screens and clears the controller's
 * singleton so none of this carries over.
 */
package com.draratro.songpal.adsdkfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.information.InformationDetailActivity;
import com.draratro.songpal.app.view.information.InformationListActivity;
import com.draratro.songpal.app.view.information.InformationToUsersController;
import com.draratro.songpal.start.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The information screen, as the control screen opens it, asks the ad server (loopback here) for
 * the information list, shows its items and reports each item received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = ShadowAdvertisingIdClient.class,
        instrumentedPackages = "com.google.android.gms.ads.identifier")
public class InformationListScreenTest {

    private LoopbackAdServer server;
    private ActivityController<InformationListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        // The server listens on a fresh port each time, so its address is published as a system
        // property before any screen is built.
        System.setProperty("songpal.ad.server", server.url());
    }

    @After
    public void tearDown() throws Exception {
        StartFlow.closeScreens();
        // Null when openList was never reached or threw before assigning it.
        if (controller != null) {
            // Takes the activity through the rest of its lifecycle so it is not left running into
            // the next test.
            controller.pause().stop().destroy();
        }
        System.clearProperty("songpal.ad.server");
        server.close();
        // the screens share one controller for the app's life: a new app gets a new one
        Field instance = InformationToUsersController.class.getDeclaredField("instance");
        // Lets the reflective write through whatever access modifier the field has.
        instance.setAccessible(true);
        // A null target works because the field is static; it is left holding null.
        instance.set(null, null);
    }

    @Test
    public void informationScreenShowsTheListFromTheAdServer() throws Exception {
        // Both report_url values point back at this server's /report path, so the reports land in
        // server.requests; the first item is unread and the second read.
        server.body = "{\"ads\":["
                + "{\"title\":\"Your opinion\",\"report_url\":\"" + server.url() + "/report?id=q-1\","
                + "\"extras\":{\"questionnaireId\":\"q-1\",\"isRead\":\"false\",\"contents_type\":\"questionnaire\"}},"
                + "{\"title\":\"New firmware\",\"report_url\":\"" + server.url() + "/report?id=i-2\","
                + "\"extras\":{\"questionnaireId\":\"i-2\",\"isRead\":\"true\",\"contents_type\":\"information\"}}]}";
        // Returns once two rows are laid out or the 20-second limit passes; the child-count check
        // below catches a short list.
        InformationListActivity activity = openList(2);
        RecyclerView list = activity.findViewById(R.id.G6);

        assertEquals(2, list.getChildCount());
        assertEquals("Your opinion", ((TextView) list.getChildAt(0).findViewById(R.id.ItuListName)).getText().toString());
        assertEquals("New firmware", ((TextView) list.getChildAt(1).findViewById(R.id.ItuListName)).getText().toString());
        // the unread item carries the mark
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ItuListCheckFlg).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.ItuListCheckFlg).getVisibility());
        assertTrue(activity.findViewById(R.id.H6).isShown());
        // Requests are kept in arrival order, and the list is asked for before any item can be
        // reported, so the first one is /ad.
        assertEquals("/ad", server.requests.get(0).getPath());
        // each item received is reported to the ad server
        MainLooperWait.until(() -> server.count("/report") >= 2);
        // Matches the query of the first item's report_url.
        assertTrue(server.requests.stream().anyMatch(u -> "id=q-1".equals(u.getQuery()) && u.getPath().equals("/report")));
    }

    @Test
    public void aTappedItemOpensItsDetailWithItsContents() throws Exception {
        server.body = "{\"ads\":["
                + "{\"title\":\"Your opinion\",\"body\":\"Tell us what you think.\","
                + "\"extras\":{\"questionnaireId\":\"q-1\",\"contents_type\":\"questionnaire\"}},"
                + "{\"title\":\"New firmware\",\"body\":\"Version 2 plays louder.\","
                + "\"extras\":{\"questionnaireId\":\"i-2\",\"contents_type\":\"information\"}}]}";
        Application app = RuntimeEnvironment.getApplication();
        InformationListActivity activity = openList(2);
        RecyclerView list = activity.findViewById(R.id.G6);
        // Taps the second row, "New firmware".
        list.getChildAt(1).performClick();
        StartFlow.idle();

        // Robolectric only records started activities, so the test takes the intent and launches
        // the detail screen itself.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = StartFlow.launch(next);
        ViewGroup contents = (ViewGroup) StartFlow.waitFor(detail, "E6", v -> ((ViewGroup) v).getChildCount() > 0);
        // The item's title and body, joined by a blank line.
        assertEquals("New firmware\n\nVersion 2 plays louder.", ((TextView) contents.getChildAt(0)).getText().toString());
    }

    /** The information screen, as the control screen opens it, once its list shows this many items. */
    private InformationListActivity openList(int items) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);

        controller = Robolectric.buildActivity(InformationListActivity.class, new Intent(app, InformationListActivity.class));
        // setup() drives the activity through create, start and resume, so the first request has
        // been issued when it returns.
        InformationListActivity activity = controller.setup().get();
        RecyclerView list = activity.findViewById(R.id.G6);
        // A 20-second deadline bounds the loop; ending it never throws.
        long end = System.currentTimeMillis() + 20_000;
        while (list.getChildCount() < items && System.currentTimeMillis() < end) {
            StartFlow.idle();
            // Gives the background request thread time to deliver before the next idle.
            Thread.sleep(20);
            // the screen takes the contents area's size from a later layout pass than the first
            activity.getWindow().getDecorView().requestLayout();
        }
        return activity;
    }
}
