package com.draratro.songpal.app.view.functions.localplayer;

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
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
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
 * The phone's own music: its control screen offers the local player, whose library lists the
 * phone's tracks; tapping one plays it through the app's PlaybackService and the mini player
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerScreensTest {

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
    public void playsATrackOfThePhoneFromItsLibrary() throws Exception {
        FoundationService foundation = ((FoundationService.FoundationBinder) bind(FoundationService.class)).getService();
        playback = ((PlaybackService.LocalBinder) bind(PlaybackService.class)).getService();
        UUID phone = foundation.getLocalDeviceModel().getDevice().getId().getUuid();

        control = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("TARGET_DEVICE_UUID", phone)).setup();
        DeviceControlActivity activity = control.get();
        // The phone's function list holds the local player panel.
        RecyclerView panels = (RecyclerView) StartFlow.waitFor(activity, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        panels.getChildAt(0).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(LPTabBrowseFragment.class.getName()) != null);

        // The library's track page lists the phone's tracks.
        LPTabBrowseFragment library = (LPTabBrowseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LPTabBrowseFragment.class.getName());
        await(() -> library.getView() != null);
        ((ViewPager) library.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
        AtomicReference<ListView> list = new AtomicReference<>();
        await(() -> {
            for (Fragment f : library.getChildFragmentManager().getFragments()) {
                if (f instanceof LPTrackBrowseFragment && f.getView() != null) list.set(f.getView().findViewById(R.id.t1));
            }
            return list.get() != null && findText(list.get(), R.id.Ld, "Red") != null;
        });
        View red = findText(list.get(), R.id.Ld, "Red");
        while (red.getParent() != list.get()) red = (View) red.getParent();
        int position = list.get().getPositionForView(red);
        list.get().performItemClick(red, position, list.get().getItemIdAtPosition(position));

        await(() -> playback.getPlayState() == Const.PlayState.PLAYING);
        assertEquals("Red", playback.getCurrentPlayItemInfo().title);
        // The mini player below the screen shows the track playing.
        await(() -> hasText(activity.findViewById(R.id.title_switcher), "Red"));
    }

    private static boolean hasText(View switcher, String text) {
        if (switcher == null) return false;
        View current = ((android.widget.TextSwitcher) switcher).getCurrentView();
        return current instanceof TextView && text.contentEquals(((TextView) current).getText());
    }
}
