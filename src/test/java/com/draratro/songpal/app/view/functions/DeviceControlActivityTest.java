package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.appsettings.ObtainManageExternalStoragePermissionDialogFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.start.StartFlow;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The control screen of the phone itself, opened as the user opens it: from the phone's card on
 * the main screen. It shows the dashboard header with the single device's image and the function
 * list, whose entry for the phone is its local player; without access to the phone's files, the
 * entry asks for it before any library is opened. Its overflow lists the app's items. A screen
 * for a device the app does not know closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);

    private ActivityController<DeviceControlActivity> control;

    /** A clean install each time: the app's static caches outlive an Application. */
    @Before
    public void setUp() throws Exception {
        StartFlow.forgetEarlierRuns();
        // The stand-in's port is fixed; another run of the start on this machine may hold it a while.
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                agreementServer.start();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() {
        agreementServer.stop();
        try {
            if (control != null) {
                control.pause().stop().destroy();
            }
            StartFlow.closeScreens();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            StartFlow.forgetEarlierRuns();
        }
    }

    @Test
    public void thePhonesCardOpensItsControlScreenWithItsFunctionList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceControlActivity screen = openPhoneControlScreen(app);
        RecyclerView functions = functionList(screen);
        TextView title = functions.getChildAt(0).findViewById(R.id.function_title);
        assertEquals(app.getString(R.string.USE_LOCAL_PLAYER_TITLE), title.getText().toString());
        assertTrue("the header shows no device image", screen.findViewById(R.id.t6).isShown());
        assertFalse(screen.isFinishing());
    }

    /**
     * The services' event may reach the function list on the bus thread before its header is
     * drawn (here: the device image hidden again): the header is drawn on the main thread, and the
     * bus thread lives on for the next events.
     */
    @Test
    public void theServicesEventOnTheBusThreadDrawsTheHeaderOnTheMainThread() throws Exception {
        SongPal app = (SongPal) RuntimeEnvironment.getApplication();
        DeviceControlActivity screen = openPhoneControlScreen(app);
        functionList(screen);
        // Once both services are connected, what the bus carried before is handled first, so
        // that only the event posted on the bus here can draw the header.
        assertTrue("the services were not connected", StartFlow.await(() -> servicesConnected(app)));
        assertTrue("the bus thread ended", deliverProbe());
        View image = screen.findViewById(R.id.t6);
        image.setVisibility(View.GONE);
        BusProvider.getBus().post(app.produceServicesConnectionEvent());
        boolean drawn = StartFlow.await(image::isShown);
        assertTrue("the header was not drawn again (services connected: " + servicesConnected(app)
                + ", header attached: " + image.isAttachedToWindow() + ")", drawn);
        assertTrue("the bus thread ended", deliverProbe());
    }

    private static boolean servicesConnected(SongPal app) {
        SongPalServicesConnectionEvent event = app.produceServicesConnectionEvent();
        return event.getFoundationService() != null && event.getPlaybackService() != null;
    }

    /**
     * Waits until the bus thread has delivered every event posted before and the main thread has
     * run what they handed on.
     */
    private static boolean deliverProbe() throws InterruptedException {
        boolean done = WifiSpeakerScreens.awaitBus();
        StartFlow.idle();
        return done;
    }

    @Test
    public void theLocalPlayerEntryAsksForFileAccessFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setAllFilesAccess(app, AppOpsManager.MODE_ERRORED);
        DeviceControlActivity screen = openPhoneControlScreen(app);
        functionList(screen).getChildAt(0).performClick();
        assertTrue("no request for access to the files", StartFlow.await(() -> fragment(screen,
                ObtainManageExternalStoragePermissionDialogFragment.class.getSimpleName()) != null));
        assertNull(fragment(screen, LPTabBrowseFragment.class.getName()));
    }

    @Test
    public void theOverflowListsTheAppsItemsAndOpensTheOneChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceControlActivity screen = openPhoneControlScreen(app);
        functionList(screen);
        screen.findViewById(R.id.r).performClick();
        StartFlow.idle();

        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            titles.add(((MenuItem) popup.getListView().getAdapter().getItem(i)).getTitle().toString());
        }
        // the phone itself has no device items (voice command, power, disconnect)
        assertEquals(Arrays.asList("Add apps", "App settings", "Information", "About", "Help"), titles);
        popup.performItemClick(titles.indexOf("About"));
        assertTrue("About was not opened", StartFlow.await(() -> fragment(screen, AboutFragment.class.getName()) != null));
    }

    @Test
    public void aDeviceThatIsNotKnownClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        Intent intent = new Intent(app, DeviceControlActivity.class).putExtra("TARGET_DEVICE_UUID", UUID.randomUUID());
        control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        assertTrue("the screen stayed open without a device", StartFlow.await(() -> control.get().isFinishing()));
    }

    /** The start, the EULA, the main screen, then a tap on the phone's card. */
    private DeviceControlActivity openPhoneControlScreen(Application app) throws Exception {
        Intent next = MainScreen.tapPhoneCard(app, MainScreen.open(app));
        control = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
        return control.get();
    }

    private static RecyclerView functionList(Activity screen) throws InterruptedException {
        return (RecyclerView) StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
    }

    private static Fragment fragment(DeviceControlActivity screen, String tag) {
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * What the user grants or not in the system's settings: access to all files (API 30 and later)
     * of the phone's shared storage.
     */
    private static void setAllFilesAccess(Application app, int mode) {
        ShadowEnvironment.addExternalDir("shared");
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        int op = ReflectionHelpers.callStaticMethod(AppOpsManager.class, "strOpToOp",
                ClassParameter.from(String.class, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE));
        shadowOf(appOps).setMode(op, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }
}
