/*
 * Base activity that ties shared screen behaviour to the lifecycle. Between onStart and onStop it
 * holds an application request and a USB DAC listener. Between onResume and onPause it listens for
 * a local EULA/PP update broadcast, which sends the user back to DeviceAndGroupActivity or empties
 * that screen's back stack. When a DAC is first attached and a playback service is set, it shows a
 * USB DAC output dialog and listens for playback stop so it can close that dialog again. It also
 * reports back stack pops to subclasses, answers OkDialogFragment callbacks and sets the
 * orientation from the tablet flag.
 */
package com.draratro.songpal.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.UsbDacReceiver;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.storage.UsbDacPreference;
import com.draratro.songpal.app.util.ShowSnackBarListener;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.functions.localplayer.LPBaseBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;

public abstract class ScreenActivity extends AppCompatActivity implements OkDialogFragment.Callback,
        OkDialogFragment.DismissListener, UsbDacSourceOutputDialogFragment.UsbDacSourceOutputDialogFragmentListener {

    private static final String LOG_TAG = ScreenActivity.class.getSimpleName();
    private static final String ACTIVITY_NAME = ScreenActivity.class.getSimpleName();

    /**
     * Not assigned in this class; while it is null, the USB DAC dialog and the playback listener
     * registration are skipped.
     */
    protected PlaybackService playbackService;

    /**
     * Set in onStart and onResume, and cleared in onSaveInstanceState and onStop. It is therefore
     * already true before onResume and turns false as soon as state is saved. showSnackBar and the
     * playback stop handler skip their work while it is false.
     */
    private boolean resumed;
    private String logPrefix = "LC: " + this.getClass().getSimpleName();
    /**
     * May be called from any thread: the message is posted to the UI thread and shown there only
     * if the screen is resumed.
     */
    private ShowSnackBarListener snackBarListener = s -> this.postSnackBarOnUiThread(s);

    /**
     * Double-brace initialisation: an anonymous IntentFilter subclass that matches the single
     * EULA/PP update action.
     */
    private static final IntentFilter EULA_UPDATE_FILTER = new IntentFilter() {{
        addAction("com.draratro.songpal.eula_pp_update_detected");
    }};

    /**
     * Registered with the application context's LocalBroadcastManager in onResume and removed in
     * onPause, so only a resumed screen reacts to an update.
     */
    private final BroadcastReceiver eulaUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.draratro.songpal.eula_pp_update_detected": {
                        onEulaPpUpdateDetected();
                        break;
                    }

                    default:
                        // Do nothing
                }
            }

        }
    };

    /**
     * Kept in a field because each evaluation of a method reference makes a new object, and the
     * same instance must reach addListener in onStart and removeListener in onStop.
     */
    private final UsbDacReceiver.FirstUsbDacAttachedListener usbDacAttachedListener = this::onFirstUsbDacAttached;
    private void postSnackBarOnUiThread(String message) {
        this.runOnUiThread(() -> showSnackBar(message));
    }

    /**
     * Only onStop acts: when playback stops while the screen is resumed, the USB DAC dialog is
     * dismissed. The listener is added in onFirstUsbDacAttached and removed when that dialog is
     * dismissed, when an output is chosen or when the activity is destroyed.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPlayStateChanged(Const.PlayState state) {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {
            if (!isScreenResumed()) {
                return;
            }

            onPlaybackStopped(ScreenActivity.this);
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPosition(int position) {

        }

        @Override
        public void onDuration(int duration) {

        }

        @Override
        public void onError(Const.Error error) {

        }

        @Override
        public void onChannelMap(int[] state) {

        }

        @Override
        public void onEqPreset(Const.EqPreset state) {

        }

        @Override
        public void onRangeChanged(Const.PlaybackRange range) {

        }

        @Override
        public void onOutputChanged(Const.Output output) {

        }

        @Override
        public void onModeChanged(Const.RepeatMode rm, Const.ShuffleMode sm) {

        }

        @Override
        public void onSeekComplete() {

        }
    };

    /**
     * Posted only by onFirstUsbDacAttached after it has checked playbackService. The tag is the
     * dialog class's simple name, which isUsbDacDialogShown and dismissUsbDacDialog look up.
     */
    private void showFirstUsbDacAttachedDialog() {
        DialogFragment dialog = UsbDacSourceOutputDialogFragment.createFragment(
                playbackService.getUsbPlayerMode(), ACTIVITY_NAME);

        SpLog.debug(LOG_TAG, "show FirstUsbDacAttachedDialog");
        dialog.show(getSupportFragmentManager(),
                UsbDacSourceOutputDialogFragment.class.getSimpleName());

    }

    private static void onPlaybackStopped(ScreenActivity activity) {
        activity.dismissUsbDacDialogOnUiThread();
    }

    private void dismissUsbDacDialogOnUiThread() {
        this.runOnUiThread(this::dismissUsbDacDialog);
    }

    private boolean isUsbDacDialogShown() {
        return getSupportFragmentManager()
                .findFragmentByTag(UsbDacSourceOutputDialogFragment.class.getSimpleName())
                != null;
    }

    /**
     * Also removes the playback listener, even when no dialog was found, so stop events no longer
     * arrive once the dialog is gone.
     */
    private void dismissUsbDacDialog() {
        UsbDacSourceOutputDialogFragment dialog = (UsbDacSourceOutputDialogFragment)
                getSupportFragmentManager()
                .findFragmentByTag(UsbDacSourceOutputDialogFragment.class.getSimpleName());

        if (dialog != null) {
            SpLog.debug(LOG_TAG, "dismiss FirstUsbDacAttachedDialog");
            dialog.dismiss();
        }
        if (playbackService != null) {
            playbackService.removeListener(playbackListener);
        }
    }

    private void showSnackBar(String mes) {
        if (!isScreenResumed()) {
            return;
        }

        // The first child of the window's content frame anchors the snackbar; without a content
        // view there is no child and nothing is shown.
        View child = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (child != null) {
            SnackBarUtil.makeShortMultilineTextSnackBar(child, mes).show();
        }
    }

    protected void onEulaPpUpdateDetected() {
        SpLog.error(LOG_TAG, "onEulaPpUpdateDetected");
        // Service bindings held by the application are dropped before any navigation.
        if (((SongPal) SongPal.getContext()).isServiceBound()) {
            ((SongPal) SongPal.getContext()).unbindAll();
        }

        if (!(this instanceof DeviceAndGroupActivity)) {
            Intent intent = new Intent(this, DeviceAndGroupActivity.class);
            // CLEAR_TOP finishes the activities above an existing DeviceAndGroupActivity in the
            // task instead of stacking a new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            return;
        }

       // Each popBackStack call queues one asynchronous pop, and the count is read once. A stack
       // of three entries therefore gets three queued pops and ends empty.
       int i = 0, backStackCount = getSupportFragmentManager().getBackStackEntryCount();
       for (; i < backStackCount ; i++) {
           getSupportFragmentManager().popBackStack();
       }
    }

    protected boolean shouldLoadEulaPpConf() {
        return true;
    }

    /**
     * Does nothing without a playback service. Otherwise it starts listening for playback stop and
     * shows the dialog on the UI thread.
     */
    protected void onFirstUsbDacAttached() {
        if (playbackService != null) {
            playbackService.addListener(playbackListener);

            this.runOnUiThread(this::showFirstUsbDacAttachedDialog);
        }
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        SpLog.error(LOG_TAG, "onConfirmed: " + type);
        // Only RECONFIRM_REGION_ERR closes the screen, and other types are ignored.
        // OkDialogFragment calls this when its target fragment is not a Callback.
        switch (type) {
            case RECONFIRM_REGION_ERR:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismissed(OkDialogFragment.Type type) {
        SpLog.error(LOG_TAG, "onDismiss: " + type);
    }

    @Override
    public void onOutputSelected(boolean once, Const.UsbPlayerMode output) {
        // Clears the preference that onResume checks before showing the dialog again.
        UsbDacPreference.setFirstDialogShown(false);
        if (playbackService != null) {
            playbackService.removeListener(playbackListener);
        }
        if (once) {
            playbackService.setUsbPlayerMode(output);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SpLog.debug(LOG_TAG, logPrefix + " -- onCreate ");

        super.onCreate(savedInstanceState);
        // A saved state means the activity is being rebuilt; onRestart sets this flag as well.
        recreated = savedInstanceState != null;
        // A shrinking back stack means a fragment was popped: subclasses hear of it through
        // onFragmentPopped.
        backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            // Going from 2 entries to 1 counts as a pop, while going from 1 to 2 does not. The
            // baseline is read after super.onCreate, so entries restored there are not reported.
            boolean popped = count < backStackEntryCount;
            backStackEntryCount = count;
            if (popped) {
                onFragmentPopped();
            }
        });

        // For tablet, set the default screen orientation to SCREEN_ORIENTATION_USER.
        if (isTabletLayout()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else { // For phone, SCREEN_ORIENTATION_LANDSCAPE
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        SpLog.debug(LOG_TAG, logPrefix + " -- onDestroy ");
        // Removes the playback listener in case the dialog was still open when the activity ends.
        if (playbackService != null) {
            playbackService.removeListener(playbackListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SpLog.debug(LOG_TAG, logPrefix + " -- onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        SpLog.debug(LOG_TAG, logPrefix + " -- onPause ");
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(SongPal.getContext()).unregisterReceiver(eulaUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        SpLog.debug(LOG_TAG, logPrefix + " -- onRestart ");
        super.onRestart();
        recreated = true;
    }

    @Override
    protected void onResume() {
        SpLog.debug(LOG_TAG, logPrefix + " -- onResume ");

        super.onResume();
        resumed = true;

        LocalBroadcastManager.getInstance(SongPal.getContext()).registerReceiver(eulaUpdateReceiver,
                EULA_UPDATE_FILTER);

        // Subclasses return false from shouldLoadEulaPpConf to skip this.
        if (shouldLoadEulaPpConf()){
            EulaPpConfLoader.shouldShowEula();
        }

        XperiaBadgeManager.getInstance().updateBadge(XperiaBadgeManager.Reason.UPDATE_NOTIFICATION, false);
        if (playbackService != null) {
            // With DAC output and the first-dialog preference still set, any open dialog is
            // dismissed and then shown again. On the UI thread runOnUiThread runs at once, so the
            // dismissal removes the listener before onFirstUsbDacAttached adds it back. Otherwise
            // a leftover dialog is closed.
            if (playbackService.getCurrentOutput() == Const.Output.USBDAC && UsbDacPreference.isFirstDialogShown()) {
                if (isUsbDacDialogShown()) {
                    dismissUsbDacDialogOnUiThread();
                }

                onFirstUsbDacAttached();
            } else if (isUsbDacDialogShown()) {
                dismissUsbDacDialogOnUiThread();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SpLog.debug(LOG_TAG, logPrefix + " -- onSaveInstanceState ");
        resumed = false;
    }

    @Override
    protected void onStart() {
        SpLog.debug(LOG_TAG, logPrefix + " -- onStart ");

        super.onStart();
        resumed = true;
        // Takes an application request that onStop releases; when getApplication is not the app's
        // application class, the static context is used instead.
        if (getApplication() instanceof SongPal) {
            ((SongPal)getApplication()).acquireRequest();
        } else if (SongPal.getContext() instanceof SongPal) {
            ((SongPal) SongPal.getContext()).acquireRequest();
        }
        UsbDacReceiver.addListener(usbDacAttachedListener);
    }

    @Override
    protected void onStop() {
        SpLog.debug(LOG_TAG, logPrefix + " -- onStop ");

        // Removes the same listener instance that onStart added.
        UsbDacReceiver.removeListener(usbDacAttachedListener);
        if (getApplication() instanceof SongPal) {
            ((SongPal)getApplication()).releaseRequest();
        }
        resumed = false;

        super.onStop();
    }

    public ShowSnackBarListener getSnackBarListener() {
        return this.snackBarListener;
    }

    public boolean isScreenResumed() {
        return resumed;
    }

    /**
     * Returns true only when the fragment in content_container is a browse fragment that reports
     * isLoading, or is a tab fragment whose current browse page reports isLoading.
     */
    public boolean isLocalPlayerTopLevel() {
        final Fragment currentContentFragment = this.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        if (currentContentFragment instanceof LPTabBrowseFragment) {
            LPTabBrowseFragment lcAlbum = (LPTabBrowseFragment) currentContentFragment;
            LPBaseBrowseFragment browseFragment = lcAlbum.getCurrentBrowseFragment();
            return browseFragment != null && browseFragment.isLoading();
        } else if (currentContentFragment instanceof LPBaseBrowseFragment) {
            LPBaseBrowseFragment basefrag = (LPBaseBrowseFragment) currentContentFragment;
            return basefrag.isLoading();
        }
        return false;
    }

    private boolean recreated = false;

    /**
     * The last back stack size seen, which the listener set up in onCreate compares against.
     */
    private int backStackEntryCount = 0;

    /**
     * Called after a fragment has been popped off the back stack; subclasses override it.
     */
    protected void onFragmentPopped() {
    }

    /**
     * Read from the is_tablet boolean resource, so the result follows the resource qualifiers of
     * the current configuration.
     */
    public boolean isTabletLayout() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    protected boolean isRecreated() {
        return recreated;
    }
}
