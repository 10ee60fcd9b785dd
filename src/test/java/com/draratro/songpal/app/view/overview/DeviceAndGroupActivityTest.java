package com.draratro.songpal.app.view.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.PhoneMusicFixture;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.dlna.HomeNetworkBrowseScreenTest;
import com.draratro.songpal.app.view.functions.player.FullPlayerScreensTest;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerDlnaContentFragment;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.app.view.overview.info.DisplayCategory;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.upnp.standin.MediaServerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;
import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The main screen after the EULA was accepted: the phone itself is listed as the first card, and
 * tapping it starts the phone's control screen for the phone. A Wi-Fi speaker's card, back from its
 * control screen, shows the source chosen there; opening one drops a linked Bluetooth speaker's A2DP.
 * A Bluetooth speaker that links while a player is in front gets its card, and the player goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndGroupActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void listsThePhoneAndItsCardOpensItsControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        assertEquals(DeviceAndGroupActivity.class, main.getClass());

        Intent next = MainScreen.tapPhoneCard(app, main);
        RecyclerView list = main.findViewById(R.id.D7);
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.ci), name.getText().toString());
        assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((CardAdapter) list.getAdapter()).getCard(0).getDeviceId().getUuid(),
                next.getSerializableExtra("TARGET_DEVICE_UUID"));
    }

    /** On a phone without Bluetooth, the main screen opens and goes to the background. */
    /**
     * The list's updater made inactive and active again while the list shows remembered speakers:
     * it lists the cards anew, and a scroll meanwhile finds the list consistent.
     */
    @Test
    public void theListScrollsWhileItsUpdaterListsTheCardsAnew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 8; i++) {
            Capability capability = new Capability();
            capability.setModelName("Speaker " + i);
            capability.addProtocol(Protocol.SCALAR);
            new FoundationDatabase(PackageUtil.getVersionCode()).saveEntry(UUID.randomUUID().toString(), RecognitionManagerSingle.toJson(capability));
        }
        Activity main = MainScreen.open(app);
        RecyclerView list = main.findViewById(R.id.D7);
        assertTrue(StartFlow.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 8));
        CardListUpdater updater = ReflectionHelpers.getField(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(CardListFragment.class.getName()), "cardListUpdater");

        updater.setActive(false);
        updater.setActive(true);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        list.scrollBy(0, 3000);
        assertTrue(StartFlow.await(() -> list.getAdapter().getItemCount() > 8));
    }

    @Test
    public void theMainScreenOfAPhoneWithoutBluetoothGoesToTheBackground() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        StartFlow.idle();
        assertFalse(main.isFinishing());
    }

    /**
     * A remembered speaker's card tapped while the speaker does not answer: the connecting view
     * takes the list's place, and Back brings the list back with its add button and reload item.
     */
    @Test
    public void backWhileARememberedSpeakerConnectsBringsTheListBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Capability capability = new Capability();
        capability.setModelName("Kitchen speaker");
        capability.addProtocol(Protocol.SCALAR);
        DeviceId id = DeviceId.of(UUID.randomUUID());
        new FoundationDatabase(PackageUtil.getVersionCode()).saveEntry(id.getUuid().toString(), RecognitionManagerSingle.toJson(capability));
        Activity main = MainScreen.open(app);
        assertFalse("an arrow before any card", main.findViewById(R.id.y6).isShown());

        MainScreen.tapCard(main, id);
        StartFlow.idle();
        assertTrue("no connecting view", main.findViewById(R.id.K6).isShown());
        assertFalse("the list still shows", main.findViewById(R.id.D7).isShown());
        assertTrue("no arrow while connecting", main.findViewById(R.id.y6).isShown());

        main.onBackPressed();
        StartFlow.idle();
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.D7).isShown() && main.findViewById(R.id.ha).isShown());
        assertFalse(main.findViewById(R.id.y6).isShown());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.P3));
    }

    @Test
    public void aSpeakersCardShowsTheSourceChosenOnItsControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        SpeakerStandIn speaker = SpeakerStandIn.start();
        try {
            speaker.selectSource("extInput:btAudio");
            AtomicReference<DeviceModel> model = found(app, speaker);
            tapFoundCard(main, model.get().getDevice().getId());
            AtomicReference<Intent> next = startedControlScreen();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            DeviceControlActivity control = (DeviceControlActivity) StartFlow.launch(next.get());
            WifiSpeakerScreens.chooseFunction(control, model.get(), DashboardPanelType.AUDIO_IN);
            assertTrue(StartFlow.await(() -> "extInput:line".equals(speaker.getPlayingUri())));

            // Back on the main screen, as Android returns to it: resumed, its fragments with it.
            control.finish();
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
            String audioIn = model.get().getControllers().getPanelLoader().getPanels().stream()
                    .filter(p -> p.getPanelType() == DashboardPanelType.AUDIO_IN).findFirst()
                    .map(DashboardPanel::getTitle).get().getText();
            RecyclerView list = main.findViewById(R.id.D7);
            assertTrue("the card does not show " + audioIn, StartFlow.await(() -> {
                int at = MainScreen.cardOf(list, model.get().getDevice().getId());
                list.scrollToPosition(at);
                RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(at);
                return card != null && StartFlow.hasText(card.itemView, audioIn);
            }));
        } finally {
            speaker.stop();
        }
    }

    /**
     * A Bluetooth speaker linked (its Tandem session, its A2DP link on the phone), then a Wi-Fi
     * speaker's card tapped: its control screen opens, and 3 s later the app drops the Bluetooth
     * speaker's A2DP link, off the main thread, which may not wait for Bluetooth.
     */
    @Test
    public void openingAWifiSpeakerDropsTheLinkedBluetoothSpeakersA2dp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btSpeaker = adapter.getRemoteDevice(SppSpeakerOnFoundation.ADDRESS);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(btSpeaker, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        SppSpeakerOnFoundation bt = new SppSpeakerOnFoundation(new TandemSpeakerStandIn("1.00", new byte[] {0x01}, 10, 30),
                ((SongPal) app).notifyServiceConnected().getService());
        SpeakerStandIn speaker = SpeakerStandIn.start();
        try {
            bt.connectAndLink();
            DeviceModel wifi = found(app, speaker).get();
            tapFoundCard(main, wifi.getDevice().getId());
            Activity control = StartFlow.launch(startedControlScreen().get());
            assertEquals(wifi.getDevice().getId().getUuid(), control.getIntent().getSerializableExtra("TARGET_DEVICE_UUID"));

            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue("the Bluetooth speaker's A2DP link stayed", StartFlow.await(
                    () -> a2dp.getConnectionState(btSpeaker) == BluetoothProfile.STATE_DISCONNECTED));
            assertFalse(control.isFinishing());
        } finally {
            speaker.stop();
            bt.close();
        }
    }

    /**
     * The Wi-Fi speaker plays a track of a media server chosen on its control screen's home
     * network; back on the control screen its mini player shows the track when a Bluetooth speaker
     * links, after which the app tells its screens the services again (their handlers touch their
     * views): the mini player's pause and next still reach the speaker and show it.
     */
    @Test
    public void aBluetoothSpeakerLinksWhileTheHomeNetworksMiniPlayerIsInFront() throws Throwable {
        linkWhileTheHomeNetworksMiniPlayerShows(false);
    }

    /**
     * As above, but the user went on from the control screen to the information list, under which
     * Android paused, saved and stopped it; back on it, its mini player still follows the speaker.
     */
    @Test
    public void aBluetoothSpeakerLinksWhileTheControlScreenIsStoppedUnderAnother() throws Throwable {
        linkWhileTheHomeNetworksMiniPlayerShows(true);
    }

    private static void linkWhileTheHomeNetworksMiniPlayerShows(boolean underAnother) throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        SpeakerStandIn speaker = SpeakerStandIn.start();
        speaker.declareDlnaRenderer();
        MediaServerStandIn server = null;
        try {
            server = HomeNetworkBrowseScreenTest.startServer(speaker, ((SongPal) app).notifyServiceConnected().getService());
            DeviceModel wifi = found(app, speaker).get();
            tapFoundCard(main, wifi.getDevice().getId());
            DeviceControlActivity control = (DeviceControlActivity) cover(main, startedControlScreen().get());
            HomeNetworkBrowseScreenTest.playTrack(control, wifi, "First Song");
            // Back from the full player, the folder, the server's root and the list of servers.
            for (int i = 0; i < 4; i++) {
                control.onBackPressed();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            StartFlow.waitFor(control, "mb", v -> HomeNetworkBrowseScreenTest.shows(
                    control.getSupportFragmentManager(), MiniPlayerDlnaContentFragment.class, "First Song"));

            if (underAnother) {
                shadowOf(control).clickMenuItem(R.id.p);
                StartFlow.idle();
                RuntimeEnvironment.setQualifiers("+land"); // a phone shows the list held sideways
            }
            Activity info = underAnother ? cover(control, shadowOf(app).getNextStartedActivity()) : null;
            linkBluetoothSpeaker(main, control, () -> {
                if (info != null) { // back on the control screen, resumed with its fragments
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
                    StartFlow.backOn(control);
                }
                StartFlow.tap(control.findViewById(R.id.J8));
                assertTrue("pause does not reach the speaker", StartFlow.await(() -> "PAUSED_PLAYBACK".equals(speaker.getTransportState())
                        && ((PlayPauseButton) control.findViewById(R.id.J8)).getState() == PlayPauseButton.State.PLAY));
                StartFlow.tap(control.findViewById(R.id.I8));
                assertTrue("next does not show the folder's next track", StartFlow.await(() -> HomeNetworkBrowseScreenTest.shows(
                        control.getSupportFragmentManager(), MiniPlayerDlnaContentFragment.class, "Second Song")));
            });
        } finally {
            speaker.stop();
            HomeNetworkBrowseScreenTest.stopServer(server);
        }
    }

    /**
     * The phone plays its own music, its full player in front (opened from its control screen's
     * mini player), when a Bluetooth speaker links: the full player's pause and next still show.
     */
    @Test
    public void aBluetoothSpeakerLinksWhileThePhonesFullPlayerIsInFront() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        File storage = PhoneMusicFixture.mountStorage(app);
        PhoneMusicFixture.insertTrack(app, storage, "01.flac", "Red", 1);
        PhoneMusicFixture.insertTrack(app, storage, "02.flac", "Blue", 2);
        Activity main = MainScreen.open(app);
        PlaybackService playback = ((SongPal) app).produceServicesConnectionEvent().getPlaybackService();
        try {
            DeviceControlActivity control = (DeviceControlActivity) cover(main, MainScreen.tapPhoneCard(app, main));
            FullPlayerScreensTest.play(playback);
            View full = FullPlayerScreensTest.openFullPlayer(control).findViewById(R.id.fullPlayerContainer);
            PlayPauseButton pause = full.findViewById(R.id.M).findViewById(R.id.local_player_play_pause);

            linkBluetoothSpeaker(main, control, () -> {
                PhoneMusicFixture.tap(pause);
                PhoneMusicFixture.await(() -> playback.getPlayState() == Const.PlayState.PAUSED
                        && pause.getState() == PlayPauseButton.State.PLAY);
                PhoneMusicFixture.tap(full.findViewById(R.id.local_player_next));
                PhoneMusicFixture.await(() -> PhoneMusicFixture.findText(full, R.id.Od, "Blue") != null);
            });
        } finally {
            playback.stop();
        }
    }

    /** Opens the screen of the request over the main screen, which Android pauses, saves and stops. */
    private static Activity cover(Activity main, Intent next) throws ClassNotFoundException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        Activity front = StartFlow.launch(next);
        instrumentation.callActivityOnSaveInstanceState(main, new Bundle());
        instrumentation.callActivityOnStop(main);
        return front;
    }

    /**
     * A Bluetooth speaker links while the screen is in front of the main screen: 5 s on, no thread
     * has thrown and the screen still follows its player (the check), and back on the main
     * screen the speaker's card opens its control screen.
     */
    private static void linkBluetoothSpeaker(Activity main, Activity front, ThrowingRunnable follows) throws Throwable {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        SppSpeakerOnFoundation bt = new SppSpeakerOnFoundation(new TandemSpeakerStandIn("1.00", new byte[] {0x01}, 10, 30),
                ((SongPal) main.getApplication()).notifyServiceConnected().getService());
        try {
            DeviceId id = bt.connectAndLink().getDevice().getId();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals("[]", uncaught.toString());
            follows.run();

            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(front);
            instrumentation.callActivityOnRestart(main);
            instrumentation.callActivityOnStart(main);
            instrumentation.callActivityOnResume(main);
            MainScreen.tapCard(main, id);
            Activity control = StartFlow.launch(startedControlScreen().get());
            assertEquals(id.getUuid(), control.getIntent().getSerializableExtra("TARGET_DEVICE_UUID"));
            assertFalse(control.isFinishing());
            assertEquals("[]", uncaught.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            bt.close();
        }
    }

    /** The Wi-Fi speaker as UPnP announces it, once the app has connected its web API. */
    private static AtomicReference<DeviceModel> found(Application app, SpeakerStandIn speaker) throws InterruptedException {
        StartFlow.announce("uuid:00000000-0000-1010-8000-000000000001", speaker.getDescriptionUrl());
        AtomicReference<DeviceModel> model = new AtomicReference<>();
        assertTrue("the speaker was not connected", StartFlow.await(() -> {
            ((SongPal) app).notifyServiceConnected().getService().getDeviceModels().values().stream()
                    .filter(m -> m.isProtocolConnected(Protocol.SCALAR)).forEach(model::set);
            return model.get() != null;
        }));
        return model;
    }

    /**
     * Taps the speaker's card once the main screen shows it as found: the list refreshes on its own
     * thread, and until then it may show the speaker as remembered, whose card opens the connecting
     * screen instead of the speaker's control screen.
     */
    private static void tapFoundCard(Activity main, DeviceId id) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.D7);
        assertTrue("the speaker's card does not show it found", StartFlow.await(() -> {
            int at = MainScreen.cardOf(list, id);
            return at >= 0 && ((CardAdapter) list.getAdapter()).getCard(at).getCategory() == DisplayCategory.ONLINE_SINGLE_DEVICE;
        }));
        MainScreen.tapCard(main, id);
    }

    /** The request of the control screen that a tapped card started. */
    private static AtomicReference<Intent> startedControlScreen() throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        assertTrue(StartFlow.await(() -> next.updateAndGet(i -> i != null ? i
                : WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null));
        return next;
    }
}
