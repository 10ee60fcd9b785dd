/*
 * Drives the questionnaire flow end to end: the ad server's URL goes into a system property, the
 * control screen is started through the main screen's phone card, and the test polls until the
 * information dialog shows contents. It then presses the dialog's negative button and checks three
 * things: the redisplay announcement appeared, the postponed flag was cleared, and the server saw
 * two /ad requests. The static InformationToUsersController instance is cleared both before and
 * after each test, and the system property and server are released in tearDown whatever happens.
 */
package com.draratro.songpal.adsdkfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.common.AdMetaDataType;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.information.InformationToUsersController;
import com.draratro.songpal.app.view.information.InformationToUsersDialogFragment;
import com.draratro.songpal.app.view.questionnaire.QuestionnaireRedisplayAnnounceDialog;
import com.draratro.songpal.start.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A questionnaire as the program brings it: the control screen asks the ad server (loopback here)
 * what there is for the user; an unread questionnaire pops up in the information dialog, and
 * closing it unanswered announces once how to find it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class,
        instrumentedPackages = "com.google.android.gms.ads.identifier")
public class QuestionnaireScreenTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    /**
     * Serves the ad response the test writes into its body field and counts requests by path.
     */
    private LoopbackAdServer server;
    /**
     * Stays null until the test builds the activity, so tearDown can tell whether there is a
     * screen to take down.
     */
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void setUp() throws Exception {
        // Cleared here too, so a controller left by an earlier test in the same process cannot
        // carry an item or state into this one.
        ReflectionHelpers.setStaticField(InformationToUsersController.class, "instance", null);
        server = new LoopbackAdServer();
        // Set in setUp, so it is in place before the activity is created; tearDown clears it.
        System.setProperty("songpal.ad.server", server.url());
    }

    @After
    public void tearDown() {
        // The try/finally makes the property, the server and the singleton get cleaned up even
        // when taking the activity down throws.
        try {
            if (control != null) {
                control.pause().stop().destroy();
            }
        } finally {
            System.clearProperty("songpal.ad.server");
            server.close();
            // the screens share one controller for the app's life: a new app gets a new one
            ReflectionHelpers.setStaticField(InformationToUsersController.class, "instance", null);
        }
    }

    @Test
    public void anUnreadQuestionnairePopsUpAndClosingItAnnouncesHowToFindItAgain() throws Exception {
        // One ad whose extras mark it as a questionnaire; note that isRead is the string "false",
        // not a JSON boolean. Its title is what the popup's first view is later checked to start
        // with.
        server.body = "{\"ads\":[{\"title\":\"Your opinion\",\"extras\":{\"questionnaireId\":\"q-1\","
                + "\"isRead\":\"false\",\"contents_type\":\"questionnaire\"}}]}";
        Application app = RuntimeEnvironment.getApplication();
        // The control screen gets the intent produced by tapping the phone card on the opened main
        // screen, rather than one built by hand.
        Intent next = MainScreen.tapPhoneCard(app, MainScreen.open(app));
        // setup() takes the activity through create, start and resume, so it is visible when
        // polling begins.
        control = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
        DeviceControlActivity screen = control.get();

        DialogFragment popup = null;
        FrameLayout contents = null;
        // A 30-second deadline. On timeout the loop just breaks, and the asserts below report
        // which part never appeared.
        long end = System.currentTimeMillis() + 30_000;
        while (contents == null || contents.getChildCount() == 0) {
            if (System.currentTimeMillis() > end) break;
            // Each round runs pending work via StartFlow.idle(); the 50 ms sleep lets work on
            // other threads move on between rounds.
            StartFlow.idle();
            Thread.sleep(50);
            // Looked up again every round, since the fragment is added only after the ad response
            // has been handled.
            popup = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(InformationToUsersDialogFragment.TAG);
            // getDialog() stays null until the fragment has created its dialog, so both checks are
            // needed before touching it.
            if (popup != null && popup.getDialog() != null) {
                // the dialog asks for its contents once its contents area has been laid out
                popup.getDialog().getWindow().getDecorView().requestLayout();
                contents = popup.getDialog().findViewById(R.id.contents_view);
            }
        }
        // Checked separately from the contents, so a timeout shows whether the dialog never came
        // or came empty.
        assertNotNull("no information popped up", popup);
        assertTrue("the popup shows no contents", contents != null && contents.getChildCount() > 0);
        // the popup shows the current item, the questionnaire
        assertTrue(((TextView) contents.getChildAt(0)).getText().toString().startsWith("Your opinion"));
        // The shared controller's current item must be the questionnaire itself, not just a view
        // that shows its title.
        assertEquals(AdMetaDataType.QUESTIONNAIRE, InformationToUsersController.getInstance().getCurrentItem().getMetaDataType());

        ((AlertDialog) popup.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal and the fragment transaction for the announcement run before anything
        // is checked.
        StartFlow.idle();

        // Any of these three states passes, since after the click the fragment may still be
        // removing, have dropped its dialog, or only hidden it.
        assertTrue("the popup stayed", popup.isRemoving() || popup.getDialog() == null || !popup.getDialog().isShowing());
        assertNotNull("the announcement of how to find it again was not shown",
                screen.getSupportFragmentManager().findFragmentByTag(QuestionnaireRedisplayAnnounceDialog.TAG));
        // announced once: the next unanswered close goes on without it
        assertFalse(app.getSharedPreferences("mc_questionnaire_shared_pref", Context.MODE_PRIVATE)
                .getBoolean("questionnaire_postponed", true));
        assertEquals(2, server.count("/ad"));
    }
}
