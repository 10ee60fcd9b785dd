/*
 * Connects a Bluetooth car audio unit through SppSpeakerOnFoundation and checks the automotive
 * control screen. It checks the card's launch intent, the function list, the player opened from
 * the grid, USB track browsing and the overflow menu. Most tests first build the screen with
 * openCarScreen, which links the unit and launches AutomotiveControlActivity with the device UUID
 * extra, and then drive the grid through choose and cell. The linked unit is kept in the car
 * field, so @After closes it whatever the outcome. Because work finishes asynchronously, the tests
 * assert after StartFlow.await or waitFor has seen the expected state.
 */
package com.draratro.songpal.app.view.ev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * A car audio unit connected over Bluetooth is listed on the main screen; its card opens the
 * automotive control screen (not the control screen of other devices), which shows the car's
 * function list; a source chosen there opens its player under the screen's toolbar (a browsable
 * USB its list of tracks, the one tapped playing), and the screen's overflow lists its items.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomotiveControlActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    /**
     * Set by each test or by openCarScreen, and closed after each test; it also gives tests access
     * to the unit's recorded state through car.speaker.
     */
    private SppSpeakerOnFoundation car;

    @After
    public void disconnect() {
        if (car != null) {
            car.close();
        }
    }

    @Test
    public void theCarsCardOpensTheAutomotiveScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);

        TandemSpeakerStandIn unit = new TandemSpeakerStandIn("1.00", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        // The car audio model code is what makes the linked model report isCarAudio() as true.
        unit.setModelInfo(ModelInfo.SMART_PHONE_CENTRIC_CAR_AUDIO.getCode());
        car = new SppSpeakerOnFoundation(unit, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = car.connectAndLink();
        assertTrue(model.isCarAudio());

        MainScreen.tapCard(main, model.getDevice().getId());
        // The screen does not start immediately, so the loop sleeps 50 ms, idles the main looper
        // and checks again, for up to 30 seconds. next stays null if nothing starts, and the
        // assertion below reports that.
        Intent next = null;
        long end = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            StartFlow.idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the car's card started no screen", next);
        assertEquals(AutomotiveControlActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the device's UUID as a Serializable extra, which openCarScreen
        // reproduces when it launches the screen directly.
        assertEquals(model.getDevice().getId().getUuid(), next.getSerializableExtra("TARGET_DEVICE_UUID"));

        FragmentActivity screen = (FragmentActivity) StartFlow.launch(next);
        // Fragments on this screen are tagged with their class name, which shown() and player()
        // also rely on.
        Fragment functions = screen.getSupportFragmentManager().findFragmentByTag(AutomotiveFunctionListFragment.class.getName());
        assertNotNull("no function list", functions);
        assertTrue(functions.isVisible());
    }

    @Test
    public void aSourceChosenOnTheCarScreenOpensItsPlayerUnderTheCarsToolbar() throws Exception {
        FragmentActivity screen = openCarScreen();
        choose(screen, DashboardPanelType.TUNER);

        // The && ensures player() runs only once the full player is shown, because player()
        // dereferences the tagged fragment without a null check.
        assertTrue("no player for the tuner", StartFlow.await(() -> shown(screen, FullPlayerFragment.class)
                && player(screen) != null));
        // the player takes the car screen's toolbar over, in its own colours
        View toolbar = screen.findViewById(R.id.toolbar);
        // The cast assumes the toolbar background is a plain colour drawable.
        assertNotEquals(screen.getColor(R.color.toolbar_background), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void aBrowsableUsbChosenOnTheCarScreenListsItsTracksAndPlaysTheOneTapped() throws Exception {
        FragmentActivity screen = openCarScreen("Intro", "Second Track", "Third Track", "Finale");
        choose(screen, DashboardPanelType.USB);

        // Waits for the track list to reach its full count of four before the titles are read.
        ListView tracks = (ListView) StartFlow.waitFor(screen, "list_view", v -> ((ListView) v).getCount() == 4);
        assertEquals(Arrays.asList("Intro", "Second Track", "Third Track", "Finale"), SppSpeakerOnFoundation.titles(tracks));
        // Position 2 with id 2 is the third title, "Third Track"; passing a null view is enough
        // for the list's item-click listener.
        tracks.performItemClick(null, 2, 2);
        // The unit records the index of the track it was asked to play, which must equal the
        // tapped position.
        assertTrue("the tapped track did not play", StartFlow.await(() -> car.speaker.getPlayedPreset() == 2));
        // Playing the track also switched the unit to the USB source.
        assertEquals(SourceId.USB.byteCode(), car.speaker.getCurrentSource());
    }

    @Test
    public void theCarScreensOverflowListsItsItemsAndOpensTheOneChosen() throws Exception {
        FragmentActivity screen = openCarScreen();
        screen.findViewById(R.id.menu_overflow).performClick();
        StartFlow.idle();

        // Robolectric keeps the most recently shown ListPopupWindow, which here is the overflow's
        // list.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertNotNull("the overflow shows no list", popup);
        List<String> titles = new ArrayList<>();
        // The popup's adapter items are MenuItems, so their titles give the menu in display order.
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            titles.add(((MenuItem) popup.getListView().getAdapter().getItem(i)).getTitle().toString());
        }
        // The whole list, with order and count, must match exactly, so any added, removed or
        // reordered item fails the test.
        assertEquals(Arrays.asList("Voice search", "Power off", "Disconnect", "Add apps", "App settings",
                "Information", "About", "Help"), titles);

        // "About" sits at index 6, and clicking that position opens AboutFragment.
        popup.performItemClick(titles.indexOf("About"));
        assertTrue("About was not opened", StartFlow.await(() -> shown(screen, AboutFragment.class)));
    }

    /** A finger pressing a function of the car screen's grid leaves a grid that can be drawn. */
    @Test
    public void aPressedFunctionOfTheCarScreenIsDrawn() throws Exception {
        FragmentActivity screen = openCarScreen();
        AcGridView functions = screen.findViewById(R.id.d);
        assertTrue("no function is shown", StartFlow.await(() -> functions.getChildCount() > 0));
        View cell = functions.getChildAt(0);
        // The same down time and event time serve both events, so DOWN and UP form a single
        // instantaneous press.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point lies one pixel inside the cell's top-left corner; the cell's left and top
            // are in the grid's own coordinates, as dispatchTouchEvent expects.
            functions.dispatchTouchEvent(MotionEvent.obtain(down, down, action, cell.getLeft() + 1, cell.getTop() + 1, 0));
        }

        // Drawing the pressed grid onto a bitmap of its size is the check: the test passes if draw
        // throws nothing.
        functions.draw(new Canvas(Bitmap.createBitmap(functions.getWidth(), functions.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * The car unit's screen, as its card opens it, once the car (its tuner and USB sources; the USB
     * browsable when it has tracks) is linked.
     */
    private FragmentActivity openCarScreen(String... usbTracks) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen is opened first, though its activity is not kept.
        MainScreen.open(app);
        TandemSpeakerStandIn unit = new TandemSpeakerStandIn("1.00",
                new byte[] {SourceId.TUNER.byteCode(), SourceId.USB.byteCode()}, 10, 30);
        unit.setModelInfo(ModelInfo.SMART_PHONE_CENTRIC_CAR_AUDIO.getCode());
        // Tracks are offered only when given, which is what makes the USB browsable; with no
        // arguments the USB has no tracks.
        if (usbTracks.length > 0) unit.offerUsbTracks(usbTracks);
        car = new SppSpeakerOnFoundation(unit, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = car.connectAndLink();
        // Launched directly with the same UUID extra the card's intent carries, which skips the
        // card tap and its wait.
        return (FragmentActivity) StartFlow.launch(new Intent(app, AutomotiveControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid()));
    }

    /** Taps, as a finger does, the car's function of this panel type in the car screen's function grid. */
    private static void choose(FragmentActivity screen, DashboardPanelType type) throws InterruptedException {
        AcGridView functions = screen.findViewById(R.id.d);
        // Waits until the grid's adapter has items before scanning it.
        assertTrue(type + " is not listed", StartFlow.await(() -> functions.getAdapter() != null
                && functions.getAdapter().getCount() > 0));
        // There is no break, so if several panels matched the last one would win; the position
        // stays -1 when the type is absent, and then cell() finds no child and the wait below
        // fails with "is not shown".
        int position = -1;
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            if (((DashboardPanel) functions.getAdapter().getItem(i)).getPanelType() == type) position = i;
        }
        // Copied into an effectively final variable so the lambda can capture it.
        int chosen = position;
        assertTrue(type + " is not shown", StartFlow.await(() -> cell(functions, chosen) != null));
        StartFlow.tap(cell(functions, chosen));
    }

    /** The grid's cell of this position, if the grid shows it. */
    private static View cell(AcGridView functions, int position) {
        // Only the grid's current children are scanned, with each mapped back to its adapter
        // position, so a position scrolled out of view returns null.
        for (int i = 0; i < functions.getChildCount(); i++) {
            if (functions.getPositionForView(functions.getChildAt(i)) == position) return functions.getChildAt(i);
        }
        return null;
    }

    /** The player that the car screen's full player shows, once its view is there. */
    private static FullPlayerBaseFragment player(FragmentActivity screen) {
        Fragment full = screen.getSupportFragmentManager().findFragmentByTag(FullPlayerFragment.class.getName());
        // The first child that is a FullPlayerBaseFragment and has already created its view is
        // returned; null until one has.
        for (Fragment child : full.getChildFragmentManager().getFragments()) {
            if (child instanceof FullPlayerBaseFragment && child.getView() != null) return (FullPlayerBaseFragment) child;
        }
        return null;
    }

    private static boolean shown(FragmentActivity screen, Class<? extends Fragment> type) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(type.getName());
        // isInstance is false for null, so a fragment that is missing under its tag gives false
        // rather than an exception.
        return type.isInstance(fragment) && fragment.isVisible();
    }
}
