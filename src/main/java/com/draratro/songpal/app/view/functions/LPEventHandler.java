/*
 * Subscribes to local player bus events and turns each one into a screen. A screen is either a
 * dialog shown under its class-name tag, or a fragment that replaces the main container and is
 * pushed onto the back stack under the same name. Most handlers act at once after checking that
 * the screen is resumed. Keyword search and direct jump first go to a worker thread. There, any
 * open local or DLNA full player is asked to close, and the worker waits up to five seconds for
 * the closed event through a shared latch. Then the action moves back to the main thread. Call
 * register before events are expected and unregister when they should stop.
 */
package com.draratro.songpal.app.view.functions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPAddTrackToPlaylistEvent;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPDirectJumpEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayQueueOpenEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistDeleteEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistEditEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistNameEvent;
import com.draratro.songpal.app.eventbus.event.LPPlaylistSelectEvent;
import com.draratro.songpal.app.eventbus.event.LPSongInfoOpenEvent;
import com.draratro.songpal.app.eventbus.event.LocalContentsFullPlayerCloseRequest;
import com.draratro.songpal.app.eventbus.event.LocalContentsFullPlayerClosedEvent;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToFavoriteFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToPlaylistFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPArtistAlbumBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPArtistAlbumTrackBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPFavoriteEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPKeywordSearchFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPMenuDialogFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlayQueueFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistDeleteDialogFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistNameEditDialogFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPSelectPlaylistDialogFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPSongInfoFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.DlnaFullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.LPFullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.TobFullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.TobLPFullPlayerFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Listen Local Player related event, and handle it.
 * Create Menu Dialog, case-by-case.
 */

public class LPEventHandler {
    /**
     * Log tag for the timeout error in runAfterClosingFullPlayer.
     */
    private static final String TAG = LPEventHandler.class.getSimpleName();

    /**
     * Host screen for every handler. Its concrete type decides which full player isFullPlayerShown
     * looks for and which dashboard or mini-player update directJump posts.
     */
    private ScreenActivity activity;

    /**
     * This is set only while a worker thread waits for the full player to close, and the closed
     * event counts it down. A wait that starts while another is pending shares its latch.
     */
    private volatile CountDownLatch closeLatch;

    /**
     * Constructor
     *
     * @param activity the hosting screen
     */
    public LPEventHandler(ScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing reaches the handlers below until this has been called.
     */
    public void register() {
        BusProvider.getBus().register(this);
    }

    /**
     * After this, the closed event also stops arriving, so a worker that is still waiting ends by
     * timeout and drops its action.
     */
    public void unregister() {
        BusProvider.getBus().unregister(this);
    }

    /**
     * FAVORITE opens the favorite screen with the whole track list. Any other list type opens the
     * playlist screen for a single track id and index.
     */
    @Subscribe
    public void LPAddTrackToPlaylistEvent(final LPAddTrackToPlaylistEvent event) {

        // Events that arrive while the screen isn't resumed are dropped, not queued. A fragment
        // commit after the activity has saved its state would throw.
        if (!activity.isScreenResumed()) {
            return;
        }

        switch (event.getListType()) {
            case FAVORITE:
                showFragment(
                        LPAddTrackToFavoriteFragment.newInstance(event.getDeviceId(), event.getTrackName(),
                                event.getTrackList()),
                        LPAddTrackToFavoriteFragment.class.getName());
                break;
            default:
                showFragment(
                        LPAddTrackToPlaylistFragment.newInstance(
                                event.getDeviceId(),
                                event.getTrackId(),
                                event.getTrackName(),
                                event.getTrackIndex()),
                        LPAddTrackToPlaylistFragment.class.getName());
        }
    }

    /**
     * Shows the item context menu as a dialog, passing every field of the event through unchanged.
     */
    @Subscribe
    public void LPContentMenuEvent(LPContentMenuEvent event) {

        if (!activity.isScreenResumed()) {
            return;
        }

        LPMenuDialogFragment.newInstance(event.getDeviceId(),
                event.getAlbumId(), event.getArtistId(), event.getGenreId(),
                event.getName(), event.getSubtitle(), event.getPlaylistId(),
                event.getTitle(), event.getDuration(), event.getTrackId(), event.getIndex(), event.getViewType(),
                event.isPlayable(), event.isEditable(), event.isRemovable())
                .show(activity.getSupportFragmentManager(), LPMenuDialogFragment.class.getName());
    }

    /**
     * The delete confirmation receives the playlist id and name, plus the isCloseView flag taken
     * from the event.
     */
    @Subscribe
    public void LPPlaylistDeleteEvent(LPPlaylistDeleteEvent event) {

        if (!activity.isScreenResumed()) {
            return;
        }

        LPPlaylistDeleteDialogFragment.newInstance(
                event.getPlaylistId(), event.getPlaylistName(),
                event.isCloseView())
                .show(activity.getSupportFragmentManager(), LPPlaylistDeleteDialogFragment.class.getName());
    }

    /**
     * FAVORITE opens the favorite editor, which takes no playlist id. Other list types open the
     * playlist editor keyed by playlist id.
     */
    @Subscribe
    public void LPPlaylistEditEvent(LPPlaylistEditEvent event) {

        if (!activity.isScreenResumed()) {
            return;
        }

        switch (event.getListType()) {
            case FAVORITE:
                showFragment(
                        LPFavoriteEditFragment.newInstance(
                                event.getDeviceId(),
                                event.getPlaylistName(),
                                event.getListType()),
                        LPFavoriteEditFragment.class.getName());
                break;
            default:
                showFragment(
                        LPPlaylistEditFragment.newInstance(
                                event.getDeviceId(),
                                event.getPlaylistId(),
                                event.getPlaylistName(),
                                event.getListType()),
                        LPPlaylistEditFragment.class.getName());
        }
    }

    @Subscribe
    public void LPPlaylistNameEvent(LPPlaylistNameEvent event) {

        if (!activity.isScreenResumed()) {
            return;
        }

        // The rename dialog receives the current name together with all the ids and the view type
        // and kind, so it can act on whichever item the event points at.
        LPPlaylistNameEditDialogFragment.newInstance(event.getDeviceId(),
                event.getName(), event.getPlaylistId(),
                event.getArtistId(), event.getAlbumId(), event.getTrackId(),
                event.getViewType(), event.getKind())
                .show(activity.getSupportFragmentManager(), LPPlaylistNameEditDialogFragment.class.getName());
    }

    @Subscribe
    public void LPPlaylistSelectEvent(LPPlaylistSelectEvent event) {

        if (!activity.isScreenResumed()) {
            return;
        }

        // The select dialog receives the activity's snack bar listener along with the item ids and
        // titles.
        LPSelectPlaylistDialogFragment.newInstance(event.getDeviceId(),
                event.getTrackId(), event.getAlbumId(), event.getArtistId(),
                event.getTitle(), event.getSubtitle(), event.getViewType(),
                activity.getSnackBarListener())
                .show(activity.getSupportFragmentManager(), LPSelectPlaylistDialogFragment.class.getName());
    }

    @Subscribe
    public void LPSongInfoOpenEvent(LPSongInfoOpenEvent event) {
        if (!activity.isScreenResumed()) {
            return;
        }

        // The track is loaded synchronously only to check that it exists; the fragment itself is
        // given just the song id.
        final TrackInfo trackInfo = new TrackInfo.Creator(event.getSongId()).load(activity);
        if (trackInfo != null) {
            final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Unlike showFragment, this transaction uses a fade transition, but it records its
            // back-stack entry the same way.
            transaction.replace(R.id.fragment_container, LPSongInfoFragment.newInstance(event.getSongId()), LPSongInfoFragment.class.getName());
            transaction.addToBackStack(LPSongInfoFragment.class.getName());
            transaction.commit();
        } else {
            /* Track info is missing */
            final String message = activity.getString(R.string.lp_response_error_didl_sharing_fail);
            // The snack bar is shown only when the string lookup returns a message.
            if (message != null) {
                activity.getSnackBarListener().showMessage(message);
            }
        }
    }

    @Subscribe
    public void onKeywordSearchOpenButton(final LPKeywordSearchOpenEvent event) {
        // Routed through runInBackground so that an open full player is closed before the search
        // screen appears.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                openKeywordSearch(event.getDeviceId());
            }
        });
    }

    @Subscribe
    public void onLPDirectJumpEvent(final LPDirectJumpEvent event) {
        // Routed through runInBackground like keyword search, so the jump happens only after any
        // full player has closed.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                directJump(event.getDeviceId(), event.getJumpType(), event.getArtistId(), event.getAlbumId());
            }
        });
    }

    @Subscribe
    public void onLocalContentsFullPlayerClosedEvent(LocalContentsFullPlayerClosedEvent event) {
        // Releases every worker waiting on the current latch. With no latch yet, the event is
        // ignored, and a latch already at zero is unaffected.
        if (closeLatch != null) {
            closeLatch.countDown();
        }
    }

    @Subscribe
    public void onPlayQueueOpenButton(LPPlayQueueOpenEvent event) {
        // Pushed directly, with no worker hop and no full player close.
        showFragment(
                LPPlayQueueFragment.newInstance(event.getDeviceId()),
                LPPlayQueueFragment.class.getName());
    }

    /**
     * Called on the main thread, from the runnable that runAfterClosingFullPlayer posts.
     */
    private void openKeywordSearch(final DeviceId deviceId) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentByTag(LPKeywordSearchFragment.class.getName());

        // An existing search screen is reused with its saved list position reset, so a second one isn't stacked.
        if (fragment instanceof LPKeywordSearchFragment) {
            ((LPKeywordSearchFragment) fragment).resetSavedState();
            // Flag 0 pops everything above the search entry and keeps that entry on top. For
            // example, the stack Tab, Search, SongInfo becomes Tab, Search.
            manager.popBackStack(LPKeywordSearchFragment.class.getName(), 0);
        } else {
            // Adding the new screen waits for a later main-thread turn, and is skipped if
            // isLocalPlayerTopLevel reports true at that moment.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isLocalPlayerTopLevel()) {
                        return;
                    }

                    showFragment(
                            LPKeywordSearchFragment.newInstance(deviceId),
                            LPKeywordSearchFragment.class.getName());
                }
            });
        }
    }

    /**
     * Brings the tab browse screen to the top of the stack, then pushes the artist screen, and for
     * ALBUM also the album track screen above it. Called on the main thread.
     */
    private void directJump(DeviceId deviceId, LPDirectJumpEvent.JumpType jumpType, long artistId, long albumId) {
        LPPreference.setDirectJump(1);

        final FragmentManager manager = activity.getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentByTag(LPTabBrowseFragment.class.getName());

        if (fragment != null) {
            // Tab browse screen exists, so pop the back stack back to it.
            manager.popBackStack(LPTabBrowseFragment.class.getName(), 0);
        } else {
            // Otherwise clean up the fragments and open the tab browse screen.
            FragmentCleaner.removeOutOfBackStackFragments(activity.getSupportFragmentManager());

            // This update runs on a later main-thread turn, after this method has returned and its
            // transactions are queued.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof DeviceControlActivity) {
                        ((DeviceControlActivity) activity).showDashboard(false);
                    } else if (activity instanceof AutomotiveControlActivity) {
                        ((AutomotiveControlActivity) activity).showMiniPlayer();
                    } else if ((activity instanceof TobDashboardActivity)) {
                        ((TobDashboardActivity) activity).refreshDashboard(false);
                    }
                }
            });
            // Pushed right away so the jump fragments below stack on top of the tab browse screen.
            showFragment(
                    LPTabBrowseFragment.newInstance(deviceId),
                    LPTabBrowseFragment.class.getName());
        }

        switch (jumpType) {
            case ARTIST:
                // ARTIST ends with the stack Tab, ArtistAlbumBrowse.
                showFragment(
                        LPArtistAlbumBrowseFragment.newInstance(deviceId, artistId, false),
                        LPArtistAlbumBrowseFragment.class.getName());
                break;
            case ALBUM:
                // The artist screen goes in first, so Back from the album goes to the artist and
                // then to tabs. The stack is Tab, ArtistAlbumBrowse, ArtistAlbumTrackBrowse.
                showFragment(
                        LPArtistAlbumBrowseFragment.newInstance(deviceId, artistId, false),
                        LPArtistAlbumBrowseFragment.class.getName());
                showFragment(
                        LPArtistAlbumTrackBrowseFragment.newInstanceWithAnim(
                                deviceId, artistId,
                                albumId, false),
                        LPArtistAlbumTrackBrowseFragment.class.getName());
                break;
            // Other jump types leave the tab browse screen on top.
            default:
                break;
        }
    }

    private void runInBackground(final Runnable runnable) {
        // The resumed state is checked here, before the hand-off to a ThreadProvider thread,
        // and again on the main thread once the action runs.
        if (!activity.isScreenResumed()) {
            return;
        }
        // The wait below can block for up to five seconds, so it runs on a ThreadProvider thread
        // and not on the main thread.
        ThreadProvider.execute(() -> runAfterClosingFullPlayer(runnable));
    }

    /**
     * If a full player is shown, asks it to close and waits. Then it posts the action to the main
     * thread, where it runs only if the screen is still resumed.
     */
    private void runAfterClosingFullPlayer(Runnable runnable) {
        if (isFullPlayerShown()) {
            final CountDownLatch latch;
            // The lock lets workers that arrive close together share one pending latch. For
            // example, with two quick search taps, the first creates a latch with count 1, the
            // second finds count 1 and reuses it, and one closed event releases both.
            synchronized (this) {
                // A latch already at zero belongs to a finished wait, so it is replaced.
                if (closeLatch == null || closeLatch.getCount() == 0) {
                    closeLatch = new CountDownLatch(1);
                }
                latch = closeLatch;
            }
            // The request goes out only after the latch exists, so a closed event that arrives
            // right away still finds a latch to count down.
            BusProvider.getBus().post(new LocalContentsFullPlayerCloseRequest());
            boolean await;
            try {
                await = latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // An interrupted wait drops the action without logging.
                return;
            }
            // On timeout the action is dropped and the player may still be open.
            if (!await) {
                SpLog.error(TAG, "timeout error occured");
                return;
            }
        }
        // Fragment work must run on the main thread, and the resumed check is repeated because the
        // wait may have lasted seconds.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isScreenResumed()) {
                runnable.run();
            }
        });
    }

    /**
     * On DeviceControl and Automotive screens, looks for a local or DLNA player inside
     * FullPlayerFragment's child manager. On Tob screens, it looks only for the local player
     * inside TobFullPlayerFragment. Any other activity type reports false.
     */
    private boolean isFullPlayerShown() {
        if (activity instanceof DeviceControlActivity || activity instanceof AutomotiveControlActivity) {
            final Fragment fullPlayer = activity.getSupportFragmentManager()
                    .findFragmentByTag(FullPlayerFragment.class.getName());
            if (fullPlayer == null) {
                return false;
            }

            // The full player hosts the concrete player as a child fragment, so the child manager
            // is searched, not the activity's manager.
            if (fullPlayer.getChildFragmentManager().
                    findFragmentByTag(LPFullPlayerFragment.class.getName()) != null) {
                return true;
            }

            if (fullPlayer.getChildFragmentManager().
                    findFragmentByTag(DlnaFullPlayerFragment.class.getName()) != null) {
                return true;
            }
        } else if (activity instanceof TobDashboardActivity) {
            final Fragment tobFullPlayer = activity.getSupportFragmentManager().findFragmentByTag(TobFullPlayerFragment.class.getName());
            if (tobFullPlayer == null) {
                return false;
            }

            if (tobFullPlayer.getChildFragmentManager().findFragmentByTag(TobLPFullPlayerFragment.class.getName()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the container content and records a back-stack entry named by the tag. The
     * popBackStack(name, 0) calls above use that name to find their way back, and the commit runs
     * asynchronously.
     */
    private void showFragment(@NonNull Fragment fragment,
                              @NonNull String name) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, name);
        transaction.addToBackStack(name);
        transaction.commit();
    }
}
