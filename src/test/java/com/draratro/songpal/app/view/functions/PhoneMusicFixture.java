package com.draratro.songpal.app.view.functions;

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
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.mediadb.provider.MediaScannerService;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProviderTest;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.mediadb.provider.ScanState;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.start.StartFlow;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The phone with music of its own, for the tests of the player screens: two tracks ("Red", then
 * "Blue") in the local player's library, access to the shared storage granted, the app's real
 * services bound, and the phone's control screen. A test makes one in @Before and closes it in
 * @After.
 */
public final class PhoneMusicFixture {

    public final Application app;
    public final FoundationService foundation;
    public final PlaybackService playback;
    public final File storage;
    private ActivityController<DeviceControlActivity> control;

    public PhoneMusicFixture() throws IOException {
        app = RuntimeEnvironment.getApplication();
        storage = mountStorage(app);
        insertTrack(app, storage, "01.flac", "Red", 1);
        insertTrack(app, storage, "02.flac", "Blue", 2);
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        foundation = ((FoundationService.FoundationBinder) bind(FoundationService.class)).getService();
        playback = ((PlaybackService.LocalBinder) bind(PlaybackService.class)).getService();
    }

    /** Stops the playing, closes the control screen and ends the services and the playlists' backup. */
    public void close() throws Exception {
        playback.stop();
        if (control != null) control.pause().stop().destroy();
        StartFlow.idle();
        StartFlow.stopServices();
        PlayerMediaProviderTest.closeBackupDb();
    }

    /** Scans the phone's storage, as the scanner service does at the app's request, until the scan ends. */
    public void scan() throws InterruptedException {
        List<Boolean> states = new ArrayList<>();
        ScanState.StateObserver observer = states::add;
        ScanState.getInstance().addStateObserver(observer);
        ServiceController<MediaScannerService> scanner = Robolectric.buildService(MediaScannerService.class,
                new Intent(MediaScannerService.ACTION_SCAN)).create().startCommand(0, 1);
        await(() -> states.contains(false));
        ScanState.getInstance().removeStateObserver(observer);
        scanner.destroy();
    }

    /** Opens the control screen of the phone itself, as its card on the main screen does. */
    public DeviceControlActivity openControlScreen() {
        UUID phone = foundation.getLocalDeviceModel().getDevice().getId().getUuid();
        control = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("TARGET_DEVICE_UUID", phone)).setup();
        return control.get();
    }

    /**
     * The phone's shared storage, mounted as its primary volume (where the playlists' backup is
     * kept), with the all-files access the local player asks for before it opens.
     */
    public static File mountStorage(Application app) {
        File storage = ShadowEnvironment.addExternalDir("storage");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                storage, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PlayerMediaStore.updateMountedStorages(app);
        return storage;
    }

    /** A track of the phone's music library, as the media scanner stores it (its path on the storage); its file. */
    public static File insertTrack(Application app, File storage, String name, String title, int track) throws IOException {
        File file = new File(storage, "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", "Music/" + name);
        values.put("storage_uuid", PlayerMediaProviderTest.mountedStorageUuid(app));
        values.put("parent", -1L);
        values.put("title", title);
        values.put("artist", "Ana");
        values.put("album", "Album");
        values.put("track", track);
        values.put("duration", 180000);
        boolean mp3 = name.endsWith(".mp3");
        values.put("format", (mp3 ? MediaFile.Format.MP3 : MediaFile.Format.FLAC).getCode());
        values.put("mime_type", mp3 ? "audio/mpeg" : "audio/flac");
        app.getContentResolver().insert(PlayerMediaStore.Audio.Media.getContentUri(false), values);
        return file;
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
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text view with this id and text under root, or null. */
    public static View findText(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view as a finger does ({@link StartFlow#tap}), once the screen has drawn its next frames; then runs the main looper. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartFlow.tap(view);
        StartFlow.idle();
    }

    /** Whether the mini player's title switcher shows this text. */
    public static boolean hasText(View switcher, String text) {
        if (switcher == null) return false;
        View current = ((TextSwitcher) switcher).getCurrentView();
        return current instanceof TextView && text.contentEquals(((TextView) current).getText());
    }
}
