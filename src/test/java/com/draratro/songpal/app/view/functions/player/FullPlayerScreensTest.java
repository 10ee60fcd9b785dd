package com.draratro.songpal.app.view.functions.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * While the phone plays its own music, the control screen's mini player opens the full player:
 * it shows the track, pauses it, and its volume control sets the phone player's volume.
 */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerScreensTest {

    private Application app;
    private ActivityController<DeviceControlActivity> control;
    private PlaybackService playback;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The local player asks for all-files access on the shared storage before it opens.
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        insertTrack("01.flac", "Red", 1);
        insertTrack("02.flac", "Blue", 2);
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
    }

    @After
    public void tearDown() {
        if (playback != null) playback.stop();
        if (control != null) control.pause().stop().destroy();
        StartFlow.idle();
    }

    /** A track of the phone's music library, as the media scanner stores it. */
    private void insertTrack(String name, String title, int track) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("parent", -1L);
        values.put("title", title);
        values.put("artist", "Ana");
        values.put("album", "Album");
        values.put("track", track);
        values.put("duration", 180000);
        values.put("format", MediaFile.Format.FLAC.getCode());
        app.getContentResolver().insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
    }

    private IBinder bind(Class<?> service) {
        AtomicReference<IBinder> binder = new AtomicReference<>();
        app.bindService(new Intent(app, service), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder b) { binder.set(b); }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        StartFlow.idle();
        return binder.get();
    }

    /** Runs the main looper, its clock 50 ms on each turn, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View findText(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMiniPlayerOpensTheFullPlayerWhichPausesAndSetsTheVolume() throws Exception {
        FoundationService foundation = ((FoundationService.FoundationBinder) bind(FoundationService.class)).getService();
        playback = ((PlaybackService.LocalBinder) bind(PlaybackService.class)).getService();
        UUID phone = foundation.getLocalDeviceModel().getDevice().getId().getUuid();
        AtomicBoolean opened = new AtomicBoolean();
        playback.open(new PlayItemQuery.Builder().setType(PlayItemQuery.Type.TRACKS).build(), response -> opened.set(true));
        await(opened::get);
        AtomicBoolean played = new AtomicBoolean();
        playback.play(response -> played.set(true));
        await(played::get);

        control = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("TARGET_DEVICE_UUID", phone)).setup();
        DeviceControlActivity activity = control.get();
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
        activity.findViewById(R.id.player_area).performClick();

        // The full player shows the track and its place in the queue.
        await(() -> activity.findViewById(R.id.fullPlayerContainer) != null
                && findText(activity.findViewById(R.id.fullPlayerContainer), R.id.Od, "Red") != null);
        View full = activity.findViewById(R.id.fullPlayerContainer);
        assertEquals("Ana", ((TextView) full.findViewById(R.id.x0)).getText().toString());
        assertEquals("1/2", ((TextView) full.findViewById(R.id.oc)).getText().toString());

        // Its volume control raises the phone player's volume by a step.
        int before = playback.getVolume();
        View up = full.findViewById(R.id.j0).findViewById(R.id.third_button);
        assertTrue(up.isShown());
        up.performClick();
        await(() -> playback.getVolume() > before);

        full.findViewById(R.id.M).findViewById(R.id.local_player_play_pause).performClick();
        await(() -> playback.getPlayState() == Const.PlayState.PAUSED);
    }

    private static boolean hasText(View switcher, String text) {
        if (switcher == null) return false;
        View current = ((android.widget.TextSwitcher) switcher).getCurrentView();
        return current instanceof TextView && text.contentEquals(((TextView) current).getText());
    }
}
