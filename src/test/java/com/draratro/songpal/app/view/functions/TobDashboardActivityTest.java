package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.missions.connection.spp.InstantMcSppConnection;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.functionlist.TobFunctionListFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTrackBrowseFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.TobDirectInputFullPlayer;
import com.draratro.songpal.app.view.functions.player.fullplayer.TobLPFullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.volume.TobVolumeControlFunctionFragment;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevBV2;
import com.draratro.songpal.util.ThreadProvider;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * A headset that speaks only the MC protocol over SPP, connected by the app's own MC connection
 * mission, is listed on the main screen; its card opens the Tob dashboard with the headset's
 * function list, from which its volume control and its settings open.
 */
@RunWith(RobolectricTestRunner.class)
public class TobDashboardActivityTest {

    private static final String ADDRESS = "00:11:22:33:44:77";

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private TandemSpeakerStandIn headset;
    private DeviceEntry entry;

    @After
    public void disconnect() {
        if (headset != null) {
            headset.stop();
        }
        if (entry != null) {
            Mc mc = TobDeviceUtil.getDevice(entry).getMc();
            if (mc != null) {
                mc.stopCore();
            }
            String id = entry.getSpec().getDeviceId().toString();
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            db.clearEntry(id);
            db.removeEntry(id);
        }
    }

    @Test
    public void theMcHeadsetsCardOpensTheTobDashboard() throws Exception {
        headset = new TandemSpeakerStandIn(0x01000000);
        headset.describeMc(ADDRESS, "WH-MC1", "My headset", FunctionType.BT_AUDIO_CLASSIC, FunctionType.DEVICE_SETTINGS);
        FragmentActivity dashboard = openDashboard();
        StartFlow.await(() -> dashboard.getSupportFragmentManager()
                .findFragmentByTag(TobFunctionListFragment.class.getName()) != null);
        Fragment functions = dashboard.getSupportFragmentManager().findFragmentByTag(TobFunctionListFragment.class.getName());
        assertNotNull("no function list", functions);
        assertTrue(functions.isVisible());
        awaitBackgroundTasks();
    }

    /**
     * The headset's HDMI input, opened from the dashboard, shows its volume control at the
     * headset's level; moving it sets the headset's volume.
     */
    @Test
    public void theVolumeControlSetsTheHeadsetsVolume() throws Exception {
        headset = new TandemSpeakerStandIn(0x01000000);
        headset.describeMc(ADDRESS, "WH-MC1", "My headset", FunctionType.HDMI1,
                FunctionType.DEVICE_SETTINGS, FunctionType.SOURCE_CHANGE, FunctionType.DIRECT_VOLUME_CTRL);
        headset.offerMcVolume(10, 30);
        FragmentActivity dashboard = openDashboard();

        chooseFunction(dashboard, dashboard.getString(R.string.source_hdmi));
        SeekBar[] volume = new SeekBar[1];
        assertTrue("no volume control", StartFlow.await(() -> {
            for (Fragment fragment : allFragments(dashboard.getSupportFragmentManager())) {
                if (fragment instanceof TobVolumeControlFunctionFragment && fragment.getView() != null) {
                    volume[0] = StartFlow.find(fragment.getView(), SeekBar.class);
                }
            }
            return volume[0] != null && volume[0].isShown() && volume[0].getWidth() > 0;
        }));
        SeekBar bar = volume[0];
        assertTrue("the volume control does not show the headset's level",
                StartFlow.await(() -> bar.getMax() == 300 && bar.getProgress() == 100));

        drag(bar, 100, 200);

        assertTrue("the headset's volume did not change", StartFlow.await(() -> headset.getVolume() == 20));
        awaitBackgroundTasks();
    }

    /**
     * A switch among the headset's settings, opened from the dashboard, shows in its row with its
     * box; a tap on the row switches it on on the headset and ticks the box.
     */
    @Test
    public void aSwitchTappedInTheHeadsetsSettingsIsSwitchedOnOnTheHeadset() throws Exception {
        headset = new TandemSpeakerStandIn(0x01000000);
        headset.describeMc(ADDRESS, "WH-MC1", "My headset", FunctionType.HDMI1,
                FunctionType.DEVICE_SETTINGS, FunctionType.SOURCE_CHANGE);
        headset.offerMcSwitch("Auto Power Off");
        FragmentActivity dashboard = openDashboard();

        chooseFunction(dashboard, dashboard.getString(R.string.settings_title));
        ListView[] settings = new ListView[1];
        assertTrue("no setting listed", StartFlow.await(() -> {
            settings[0] = dashboard.findViewById(R.id.D7);
            return settings[0] != null && settings[0].isShown() && settings[0].getChildCount() > 0;
        }));
        assertTrue("its row does not show the switch", StartFlow.hasText(settings[0].getChildAt(0), "Auto Power Off"));
        settings[0].performItemClick(settings[0].getChildAt(0), 0, 0);

        assertTrue("not switched on", StartFlow.await(() -> headset.isMcSwitchOn()));
        assertTrue("its box is not ticked", StartFlow.await(
                () -> StartFlow.find(settings[0].getChildAt(0), CheckBox.class).isChecked()));
        awaitBackgroundTasks();
    }

    /**
     * With the phone's music chosen on the headset's dashboard and a track of it playing, the
     * headset going over to its Bluetooth audio (its own source button) while its HDMI player is
     * open turns that into the phone's player, which shows the track and its position moving on;
     * the player's views are updated on the main thread (on another thread they threw, which ends
     * the app).
     */
    @Test
    public void theHeadsetsBluetoothAudioShowsThePhonesPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = PhoneMusicFixture.mountStorage(app);
        PhoneMusicFixture.insertTrack(app, storage, "01.flac", "Red", 1);
        PhoneMusicFixture.insertTrack(app, storage, "02.flac", "Blue", 2);
        headset = new TandemSpeakerStandIn(0x01000000);
        headset.describeMc(ADDRESS, "WH-MC1", "My headset", FunctionType.BT_AUDIO_CLASSIC,
                FunctionType.HDMI1, FunctionType.DEVICE_SETTINGS, FunctionType.SOURCE_CHANGE);
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            FragmentActivity dashboard = openDashboard();
            chooseFunction(dashboard, dashboard.getString(R.string.USE_LOCAL_PLAYER_TITLE));
            ListView[] tracks = new ListView[1];
            assertTrue("the phone's tracks are not listed", StartFlow.await(() -> {
                Fragment library = dashboard.getSupportFragmentManager().findFragmentByTag(LPTabBrowseFragment.class.getName());
                if (library == null || library.getView() == null) return false;
                ((ViewPager) library.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
                for (Fragment f : library.getChildFragmentManager().getFragments()) {
                    if (f instanceof LPTrackBrowseFragment && f.getView() != null) tracks[0] = f.getView().findViewById(R.id.t1);
                }
                return tracks[0] != null && PhoneMusicFixture.findText(tracks[0], R.id.Ld, "Red") != null;
            }));
            View row = PhoneMusicFixture.findText(tracks[0], R.id.Ld, "Red");
            while (row.getParent() != tracks[0]) row = (View) row.getParent();
            tracks[0].performItemClick(row, tracks[0].getPositionForView(row), 0);
            PlaybackService playback = ((SongPal) app).produceServicesConnectionEvent().getPlaybackService();
            assertTrue("the track does not play", StartFlow.await(() -> playback.getPlayState() == Const.PlayState.PLAYING));
            dashboard.onBackPressed();
            chooseFunction(dashboard, dashboard.getString(R.string.source_hdmi));
            assertTrue("no HDMI player", StartFlow.await(() -> allFragments(dashboard.getSupportFragmentManager())
                    .stream().anyMatch(f -> f instanceof TobDirectInputFullPlayer && f.isResumed())));

            headset.pressMcSourceButton(FunctionType.BT_AUDIO_CLASSIC);
            View[] player = new View[1];
            assertTrue("the phone's player does not show the track", StartFlow.await(() -> {
                for (Fragment f : allFragments(dashboard.getSupportFragmentManager())) {
                    if (f instanceof TobLPFullPlayerFragment && f.isResumed()) player[0] = f.getView();
                }
                return player[0] != null && "1/2".contentEquals(((TextView) player[0].findViewById(R.id.oc)).getText())
                        && "Red".contentEquals(((TextView) player[0].findViewById(R.id.Od)).getText());
            }));
            View position = player[0].findViewById(R.id.f);
            String shown = seconds(position);
            assertTrue("the position does not move on", StartFlow.await(() -> !seconds(position).equals(shown)));
            assertEquals("[]", uncaught.toString());
            awaitBackgroundTasks();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The seconds that a time area of the full player shows. */
    private static String seconds(View area) {
        return ((TextView) area.findViewById(R.id.W)).getText() + "" + ((TextView) area.findViewById(R.id.V)).getText();
    }

    /** Taps the row of the function with this title in the dashboard's function list, once it is listed. */
    private static void chooseFunction(FragmentActivity dashboard, String title) throws InterruptedException {
        StartFlow.listedFunction(dashboard, title).performClick();
    }

    /**
     * Drags the bar's thumb from one progress to another as a finger does: down on the thumb, held
     * a moment, moved, lifted. As on a device, each event goes back to the pool once dispatched,
     * so the next one comes in the same object (the volume bar reads the event it kept at the
     * touch-down).
     */
    private static void drag(SeekBar bar, int from, int to) {
        long downTime = SystemClock.uptimeMillis();
        touch(bar, downTime, MotionEvent.ACTION_DOWN, x(bar, from));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(bar, downTime, MotionEvent.ACTION_MOVE, x(bar, to));
        touch(bar, downTime, MotionEvent.ACTION_UP, x(bar, to));
    }

    private static void touch(SeekBar bar, long downTime, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float x(SeekBar bar, int progress) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + width * progress / (float) bar.getMax();
    }

    private static List<Fragment> allFragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            all.add(fragment);
            all.addAll(allFragments(fragment.getChildFragmentManager()));
        }
        return all;
    }

    /**
     * From the app's main screen: the headset connects through the app's MC connection mission,
     * and its card opens the Tob dashboard.
     */
    private FragmentActivity openDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        FoundationService service = ((SongPal) app).notifyServiceConnected().getService();

        // The Robolectric device hands out one socket; the headset sits at its far end.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(new InitiatorMcSppDevBV2().getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        final DeviceEntry[] connected = new DeviceEntry[1];
        final InstantMcSppConnection.FailedCause[] failed = new InstantMcSppConnection.FailedCause[1];
        new InstantMcSppConnection(new BdAddress(ADDRESS), service, new InstantMcSppConnection.Callback() {
            @Override
            public void onConnected(DeviceEntry deviceEntry) {
                connected[0] = deviceEntry;
            }

            @Override
            public void onFailed(InstantMcSppConnection.FailedCause cause) {
                failed[0] = cause;
            }
        }).start(30, TimeUnit.SECONDS);
        headset.start(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        assertTrue("the headset did not connect: " + failed[0], StartFlow.await(() -> connected[0] != null || failed[0] != null));
        entry = connected[0];
        assertNotNull("the headset did not connect: " + failed[0], entry);

        shadowOf(app).clearNextStartedActivities();
        MainScreen.tapCard(main, entry.getSpec().getDeviceId());
        final Intent[] next = new Intent[1];
        StartFlow.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the headset's card started no screen", next[0]);
        assertEquals(TobDashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(entry.getSpec().getDeviceId().getUuid(), next[0].getSerializableExtra("TARGET_DEVICE_UUID"));

        return (FragmentActivity) StartFlow.launch(next[0]);
    }

    private static void awaitBackgroundTasks() throws InterruptedException {
        // The dashboard, as every screen coming to the front, asks for the agreements in the
        // background; the answer is awaited, so that it does not land in the next test's app.
        ThreadPoolExecutor background = (ThreadPoolExecutor) ThreadProvider.getNormalExecutor();
        assertTrue(StartFlow.await(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
    }
}
