/*
 * Runs the app's start flow under Robolectric against a local agreement server and a local HTTPS
 * solutions server, opens the phone's control screen and picks Help from its menu. setUp starts
 * both servers and saves the JSSE trust properties. trustTheServer points those properties at the
 * solutions server's own PKCS12 store, and tearDown puts the saved values back, stops the servers
 * and closes the screens. Each test then polls with StartFlow.await for the help page, an error
 * dialog or a callback, and checks which requests the solutions server recorded.
 */
package jp.co.draratro.support_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.concierge.HelpFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.start.StartFlow;
import java.util.List;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.request.GetTutorialRequest;
import jp.co.draratro.support_sdk.request.data.AppInfo;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.ProductSet;
import jp.co.draratro.support_sdk.response.GetTutorialResponse;
import jp.co.draratro.support_sdk.server.SolutionsServer;
import jp.co.draratro.support_sdk.standin.SolutionsServerStandIn;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The support SDK from the app: Help in the menu of the phone's control screen asks the solutions
 * server (over HTTPS) for the support page that fits the app, the phone and the screen, and the app
 * shows the page the server names in its help screen. A server whose certificate the phone does
 * not trust gets no request, and the app says it could not connect. A tutorial request is not
 * taken for a browse request.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportSolutionsStartTest {

    /**
     * The JSSE system properties for the default trust store; they are process-wide, so tearDown
     * undoes each test's changes.
     */
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
    private final SolutionsServerStandIn solutions = new SolutionsServerStandIn();
    /**
     * The values of TRUST as they were before the test, with null where a property was unset.
     */
    private final String[] trustBefore = new String[TRUST.length];
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void setUp() throws Exception {
        StartFlow.forgetEarlierRuns();
        agreementServer.start();
        solutions.start();
        for (int i = 0; i < TRUST.length; i++) {
            trustBefore[i] = System.getProperty(TRUST[i]);
        }
    }

    /** The phone trusts the solutions server's certificate, as it trusts the real server's CA. */
    private void trustTheServer() {
        // Path, password and type follow the order of TRUST.
        String[] values = {solutions.getTrustStore().getPath(), solutions.getTrustStorePassword(), "PKCS12"};
        for (int i = 0; i < TRUST.length; i++) {
            System.setProperty(TRUST[i], values[i]);
        }
    }

    @After
    public void tearDown() {
        for (int i = 0; i < TRUST.length; i++) {
            // A property that was unset is cleared, since System.setProperty rejects a null value.
            if (trustBefore[i] == null) System.clearProperty(TRUST[i]);
            else System.setProperty(TRUST[i], trustBefore[i]);
        }
        solutions.stop();
        agreementServer.stop();
        // The finally block unbinds the app and resets the start flow even if closing the activity
        // or the screens throws.
        try {
            if (control != null) {
                // The activity is taken down in lifecycle order, and only when openHelp created
                // it.
                control.pause().stop().destroy();
            }
            StartFlow.closeScreens();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            StartFlow.forgetEarlierRuns();
        }
    }

    private static Fragment shown(DeviceControlActivity screen, Class<?> cls) {
        // Fragments are tagged with their class name; one that is added but not visible counts as
        // not shown.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** The start, the EULA, the main screen, the phone's card, then Help in its control screen's menu. */
    private DeviceControlActivity openHelp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // open goes through the start and the EULA to the main screen, and tapping the phone's
        // card gives the intent for its control screen.
        Intent next = MainScreen.tapPhoneCard(app, MainScreen.open(app));
        // setup brings the activity up to resumed and visible before the menu is used.
        control = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
        DeviceControlActivity screen = control.get();
        // The menu item is clicked only once the list on the screen shows at least one child.
        StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        shadowOf(screen).clickMenuItem(R.id.o);
        return screen;
    }

    @Test
    public void helpShowsTheSupportPageTheSolutionsServerNames() throws Exception {
        trustTheServer();
        DeviceControlActivity screen = openHelp();

        assertTrue("the help page was not shown", StartFlow.await(() -> shown(screen, HelpFragment.class) != null));
        List<JSONObject> requests = solutions.getRequests();
        // Exactly one request reached the server, and it carries both environmentInfo and
        // productSet.
        assertEquals(1, requests.size());
        JSONObject request = requests.get(0);
        assertTrue(request.has("environmentInfo") && request.has("productSet"));
        String page = shown(screen, HelpFragment.class).getArguments().getString("KEY_URL");
        // The page is the URL the server named, passed to the help screen under KEY_URL; the URL
        // is shown as the failure message if it does not match.
        assertTrue(page, page.startsWith(SolutionsServerStandIn.BASE_URL + "/solutions/1?app="));
    }

    @Test
    public void aTutorialRequestIsNotSentAsABrowseRequest() throws Exception {
        trustTheServer();
        // A one-element array lets the anonymous listener set the flag from inside its methods.
        boolean[] answered = new boolean[1];
        new Connection(SolutionsServer.PRODUCTION, new PartnerInfo.Builder().withPartnerId("partner").build(),
                new AppInfo.Builder(RuntimeEnvironment.getApplication()).withAppName("app").build())
                .sendRequest(new GetTutorialRequest(), new ResponseListener<GetTutorialResponse>() {
                    @Override
                    public void onSuccess(GetTutorialResponse response) {
                        answered[0] = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        answered[0] = true;
                    }
                }, new ProductSet.Builder().build());

        // Either callback ends the wait; after it, the solutions server has recorded no request.
        assertTrue("no answer", StartFlow.await(() -> answered[0]));
        assertTrue(solutions.getRequests().isEmpty());
    }

    @Test
    public void aServerThePhoneDoesNotTrustGetsNothingAndTheAppSaysSo() throws Exception {
        // trustTheServer is not called, so the phone does not trust the solutions server's
        // certificate.
        DeviceControlActivity screen = openHelp();

        // The error dialog is looked up only by its class-name tag, so it need not be visible.
        assertTrue("no error was shown", StartFlow.await(() -> screen.getSupportFragmentManager().findFragmentByTag(OkDialogFragment.class.getName()) != null));
        assertNull(shown(screen, HelpFragment.class));
        assertTrue(solutions.getRequests().isEmpty());
    }
}
