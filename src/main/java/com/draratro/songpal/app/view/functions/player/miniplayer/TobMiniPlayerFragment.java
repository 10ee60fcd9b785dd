/*
 * Shows the mini player for one target device and swaps in a child fragment that matches the
 * device's current input source: an unknown-source view, an audio-in view, or the local player
 * view when Bluetooth audio is combined with the local player selection. Device data arrives only
 * after the services connection event delivers both services; loadDeviceEntry then fetches the
 * DeviceEntry and its source-change holder, whose observer is attached only while resumed. Source
 * changes and bus events are reposted to the Android thread. They then pass through
 * updateVisibility, which swaps the local-player frame and the other content view, with or without
 * animation, and then through dispatchSourceChange into applyChange. applyChange records the
 * applied source type and Bluetooth selection, and shouldAnimate compares against them on the next
 * change.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPPlayItemSelectEvent;
import com.draratro.songpal.app.eventbus.event.MiniPlayerChange;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.FunctionSource.Type;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.MiniPlayerAction;
import com.draratro.songpal.app.view.functions.player.volume.TobSingleVolumeControlDialogFragment;
import com.draratro.songpal.databinding.MiniplayerLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class TobMiniPlayerFragment extends Fragment implements OutOfBackStack {
    private static final String TAG = TobMiniPlayerFragment.class.getName();
    /**
     * Each tag is also the lookup key that the show methods use, so each child fragment is added
     * at most once.
     */
    private static final String AUDIO_IN_FRAGMENT_TAG = TobMiniPlayerAudioInFragment.class.getName();
    private static final String UNKNOWN_FRAGMENT_TAG = MiniPlayerUnknownFragment.class.getName();
    private static final String LP_FRAGMENT_TAG = TobLPMiniPlayerFragment.class.getName();

    /**
     * Null before onCreateView and after onDestroyView; every method that touches views returns
     * early while it is null.
     */
    private MiniplayerLayoutBinding binding;
    private DeviceEntry deviceEntry;
    private DeviceId targetDeviceId;
    private FoundationService foundationService;
    private PlaybackService playbackService;
    /**
     * Stays null until loadDeviceEntry succeeds, and also stays null if the device state is null
     * or the holder lookup throws IllegalStateException.
     */
    @Nullable
    private SrcChangeInformationHolder srcChangeHolder;
    /**
     * Set only when the host context implements the listener; it is notified on NO_CONTENT and on
     * UPDATE_META_INFO while this fragment is hidden.
     */
    private TobLPMiniPlayerFragment.StateListener stateListener;

    /**
     * Set true by UPDATE_META_INFO and false by NO_CONTENT, and restored from saved state;
     * together with playItemSelected it drives hasPlayContent.
     */
    private final AtomicBoolean lastPlayContentExists = new AtomicBoolean();
    /**
     * Set true by LPPlayItemSelectEvent and cleared only by NO_CONTENT; it is not saved across
     * recreation.
     */
    private final AtomicBoolean playItemSelected = new AtomicBoolean();
    /**
     * Holds the source type and Bluetooth selection from the last applyChange (lastBtSelected is
     * also refreshed in onResume); shouldAnimate compares the new state against these.
     */
    private Type sourceType = Type.OTHER;
    private LastBtSelected lastBtSelected = LastBtSelected.ADD_APPS;

    /**
     * Keeping a single observer instance lets the removeObserver and addObserver calls match each
     * other.
     */
    private final InformationObserver<SrcChangeInformation> srcChangeObserver =
        information -> TobMiniPlayerFragment.this.handleSourceChange(information);

    /**
     * Shows the local-player frame only for Bluetooth audio with the local player selected, and
     * the content view otherwise; for example, BT_AUDIO with LOCAL_PLAYER gives a VISIBLE frame
     * and a GONE content view.
     */
    private void updateVisibility(final Type type) {
        if (binding == null) {
            return;
        }

        final boolean shownLP = isLocalPlayerBtAudio(type);

        final int iOtherVisibility = !shownLP ? View.VISIBLE : View.GONE;
        final int iLocalPlayerVisibility = shownLP ? View.VISIBLE : View.GONE;
        if (!shouldAnimate(type)) {
            binding.containerFrame.setVisibility(iLocalPlayerVisibility);
            binding.contentView.setVisibility(iOtherVisibility);
            return;
        }

        // The view being revealed always gets R.anim.u and the view being hidden gets R.anim.v,
        // which matches the reveal used in handleMiniPlayerChange.
        final int iShowingLocalPlayerAnimId = shownLP ? R.anim.u : R.anim.v;
        final int iHidingLocalPlayerAnimId = shownLP ? R.anim.v : R.anim.u;

        final TobLPMiniPlayerFragment playerFragment =
            (TobLPMiniPlayerFragment) getChildFragmentManager().findFragmentByTag(LP_FRAGMENT_TAG);

        // Leaving the local player: the content view becomes VISIBLE at once so that its entry
        // animation can be seen. The frame keeps its visibility until its animation ends, when the
        // listener sets it to GONE.
        if (!shownLP) {
            binding.contentView.startAnimation(
                createAnimation(binding.contentView, iHidingLocalPlayerAnimId, iOtherVisibility, null));
            binding.contentView.setVisibility(View.VISIBLE);
            binding.containerFrame.startAnimation(
                createAnimation(binding.containerFrame, iShowingLocalPlayerAnimId, iLocalPlayerVisibility, null));
        } else {
            // Passing the player fragment makes the end of this animation call its releaseLatch.
            binding.contentView.startAnimation(
                    createAnimation(binding.contentView,
                            iHidingLocalPlayerAnimId,
                            iOtherVisibility,
                            playerFragment));

            // If the child is missing or still selecting a play item, the frame is left INVISIBLE
            // without animation; UPDATE_META_INFO later animates it in.
            if (playerFragment != null && !playerFragment.isPlayItemSelecting()) {
                binding.containerFrame.startAnimation(createAnimation(binding.containerFrame, iShowingLocalPlayerAnimId, iLocalPlayerVisibility, null));
                binding.containerFrame.setVisibility(View.VISIBLE);
            } else {
                binding.containerFrame.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The target visibility is applied only in onAnimationEnd, so the view keeps its current
     * visibility while it animates. The resource is loaded with the application context, so no
     * attached activity is needed.
     */
    private static Animation createAnimation(final View view, final int resId,
                                             final int visibility, final TobLPMiniPlayerFragment playerFragment) {
        final Animation animation = AnimationUtils.loadAnimation(SongPal.getContext(), resId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
                if (playerFragment != null) {
                    playerFragment.releaseLatch();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    public TobMiniPlayerFragment() {
        // Required empty public constructor
    }

    @NonNull
    private static FunctionSource toFunctionSource(@NonNull final SrcChangeInformation information) {
        return TobFunction.of(information.getFuncType());
    }

    /**
     * Returns false whenever no device entry is loaded yet, even for BT_AUDIO.
     */
    private boolean isLocalPlayerBtAudio(@NonNull final Type type) {
        if (deviceEntry == null) {
            return false;
        }
        return deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER
                && type == Type.BT_AUDIO;
    }

    /**
     * Changes that arrive while not resumed are dropped rather than queued; onResume reads the
     * holder again, so the view catches up.
     */
    private void onSourceChanged(@NonNull final SrcChangeInformation information) {
        if (!isResumed()) {
            return;
        }
        final FunctionSource source = toFunctionSource(information);
        updateVisibility(source.getType());
        dispatchSourceChange(source);
    }

    private void handleSourceChange(@NonNull final SrcChangeInformation information) {
        AndroidThread.getInstance().post(() -> onSourceChanged(information));
    }

    private void onVolumeClick(View v) {
        showVolumeDialog();
    }

    /**
     * Events that arrive while not resumed are dropped. A SOURCE event goes straight to
     * applyChange without updating visibility.
     */
    private void handleMiniPlayerChange(MiniPlayerChange mpc) {
        if (!isResumed()) {
            return;
        }

        switch (mpc.getAction()) {
            case SOURCE:
                applyChange(mpc);
                break;
            case UPDATE_META_INFO:
                lastPlayContentExists.set(true);
                // While hidden, only the listener is told; the frame is not touched until the
                // fragment is shown again.
                if (isHidden()) {
                    if (stateListener != null) {
                        stateListener.onStateChanged();
                    }
                    break;
                }
                if (srcChangeHolder != null && binding != null) {
                    final SrcChangeInformation srcChangeInfo = srcChangeHolder.getInformation();
                    final FunctionSource source = toFunctionSource(srcChangeInfo);

                    // Bring back the local player frame if it was left hidden while waiting
                    if (binding.containerFrame.getVisibility() == View.INVISIBLE
                            && isLocalPlayerBtAudio(source.getType())) {
                        binding.containerFrame.startAnimation(createAnimation(binding.containerFrame, R.anim.u, View.VISIBLE, null));
                        binding.containerFrame.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Clearing both flags makes hasPlayContent false, so every later shouldAnimate returns
            // false until content appears again.
            case NO_CONTENT:
                lastPlayContentExists.set(false);
                playItemSelected.set(false);
                if (stateListener != null) {
                    stateListener.onStateChanged();
                }
                break;
            default:
                // No operation
                break;
        }
    }

    /**
     * Follows the same path as onResume and also refreshes the volume button; loadDeviceEntry
     * posts it once the holder is set.
     */
    private void refreshSource() {
        if (!isResumed()) {
            return;
        }
        final SrcChangeInformation srcChangeInfo = srcChangeHolder.getInformation();
        final FunctionSource source = toFunctionSource(srcChangeInfo);
        updateVisibility(source.getType());
        dispatchSourceChange(source);
        updateStatusVisibility();
    }

    /**
     * Animates only when visible and content exists. Examples: HDMI to BT_AUDIO with LOCAL_PLAYER
     * animates via the new type. Local-player BT_AUDIO to HDMI animates via the old sourceType.
     * BT_AUDIO to BT_AUDIO animates only if the Bluetooth selection changed since the last
     * applyChange. HDMI to HDMI never animates.
     */
    private boolean shouldAnimate(Type type) {
        if (isHidden()) {
            return false;
        }

        if (!hasPlayContent()) {
            return false;
        }

        if (type == sourceType) {
            if (deviceEntry == null) {
                return false;
            }
            return lastBtSelected != deviceEntry.getExternalInfo().getLastBtSelected()
                    && type == Type.BT_AUDIO;
        }

        if (isLocalPlayerBtAudio(type)) {
            return true;
        }

        // ここに到達した時点でtypeはLPではない
        if (isLocalPlayerBtAudio(sourceType)) {
            return true;
        }

        return false;
    }

    /**
     * The UUID stored here is read back under the same key in onCreate.
     */
    public static TobMiniPlayerFragment newInstance(DeviceId deviceId) {
        TobMiniPlayerFragment fragment = new TobMiniPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs a loaded device entry and a fragment manager. The click is logged before the dialog is
     * built, and this fragment is set as the dialog's target.
     */
    private void showVolumeDialog() {
        if (deviceEntry == null) {
            return;
        }

        FragmentManager manager = getFragmentManager();
        if (manager == null) return;

        LoggerWrapper.logBranchUiPartClicked(targetDeviceId, AlUiPart.MINI_PLAYER_VOLUME);

        TobSingleVolumeControlDialogFragment dialog = TobSingleVolumeControlDialogFragment.newInstance(deviceEntry.getSpec().getCapability());
        dialog.setTargetFragment(this, 0);
        dialog.show(manager, TobSingleVolumeControlDialogFragment.class.getName());
    }

    /**
     * Uses the R.id.V7 container, which is separate from the R.id.Z8 container where the audio-in
     * and unknown views replace each other. It requires a device id and a holder, because the
     * child receives the current source.
     */
    private void showLocalPlayerFragment() {
        final FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(LP_FRAGMENT_TAG) == null
                && targetDeviceId != null
                && srcChangeHolder != null) {
            final FunctionSource source = toFunctionSource(srcChangeHolder.getInformation());
            final Fragment fragment = TobLPMiniPlayerFragment.newInstance(targetDeviceId, source);
            getChildFragmentManager().beginTransaction().replace(R.id.V7, fragment, LP_FRAGMENT_TAG).commit();
        }
    }

    private void showAudioInFragment() {
        final FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(AUDIO_IN_FRAGMENT_TAG) == null
                && targetDeviceId != null
                && srcChangeHolder != null) {
            final FunctionSource source = toFunctionSource(srcChangeHolder.getInformation());
            final Fragment fragment = TobMiniPlayerAudioInFragment.newInstance(targetDeviceId, source);
            getChildFragmentManager().beginTransaction().replace(R.id.Z8, fragment, AUDIO_IN_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Has no preconditions, so it can run from onCreateView before any device data exists.
     */
    private void showUnknownFragment() {
        final FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(UNKNOWN_FRAGMENT_TAG) != null) {
            return;
        }
        final Fragment fragment = MiniPlayerUnknownFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.Z8, fragment, UNKNOWN_FRAGMENT_TAG).commit();
    }

    private void initSourceView() {
        showUnknownFragment();
        updateStatusVisibility();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space when the device has no volume
     * control.
     */
    private void updateStatusVisibility() {
        if (!isResumed() || binding == null) {
            return;
        }
        if (deviceEntry == null || deviceEntry.getState() == null) {
            return;
        }
        if (deviceEntry.getState().getCapability().hasAnyVolumeControl()) {
            binding.fourthButton.setVisibility(View.VISIBLE);
        } else {
            binding.fourthButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wraps the source in a SOURCE change whose bundle carries it as a ParcelableFunctionSource;
     * applyChange itself reads only the function source.
     */
    private void dispatchSourceChange(@NonNull final FunctionSource source) {
        MiniPlayerChange change = new MiniPlayerChange(MiniPlayerAction.SOURCE, false);
        change.setFunctionSource(source);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ScreenID", new ParcelableFunctionSource(source));
        change.setBundle(bundle);
        applyChange(change);
    }

    /**
     * The recorded type and selection are written before the switch, even for unhandled types, so
     * the next shouldAnimate always compares against the most recent change.
     */
    private void applyChange(@NonNull MiniPlayerChange change) {
        if (!isResumed() || deviceEntry == null) {
            return;
        }

        sourceType = change.getFunctionSource().getType();
        lastBtSelected = deviceEntry.getExternalInfo().getLastBtSelected();

        ScreenId screenId = ScreenId.fromSourceType(change.getFunctionSource().getType());

        switch (screenId) {
            case OTHER:
                showUnknownFragment();
                break;
            // BT_AUDIO without the local player selection falls through to the audio-in view, as
            // HDMI does.
            case BT_AUDIO:
                if (lastBtSelected == LastBtSelected.LOCAL_PLAYER) {
                    showLocalPlayerFragment();
                    break;
                }
                // Otherwise handled like HDMI
            case HDMI:
                showAudioInFragment();
                break;
            default:
                SpLog.warn(TAG, "Unhandled type: " + change.getFunctionSource().getType());
                break;
        }
    }

    /**
     * Takes the device id from the arguments first and falls back to saved state only if the
     * arguments did not give a UUID; the play-content flag is restored only from saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final Serializable uuid = getArguments().getSerializable("KEY_TARGET_UUID");
            if (uuid instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) uuid);
            }
        }
        if (savedInstanceState != null) {
            if (targetDeviceId == null) {
                final Serializable uuid = savedInstanceState.getSerializable("KEY_TARGET_UUID");
                if (uuid instanceof UUID) {
                    targetDeviceId = DeviceId.of((UUID) uuid);
                }
            }
            lastPlayContentExists.set(savedInstanceState
                .getBoolean("KEY_LAST_PLAY_CONTENT_EXISTENCE", false));
        }
    }

    /**
     * initSourceView runs before the fragment is resumed, so only the unknown view is shown here;
     * the volume button is updated later by refreshSource.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = MiniplayerLayoutBinding.inflate(inflater, container, false);
        initSourceView();
        if (binding != null) {
            binding.fourthButton
                .setOnClickListener(this::onVolumeClick);
        }
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // This undoes the bus registration made in onViewCreated. binding is cleared so later updates return
        // early.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Each early return keeps whatever state was there before. When already resumed, the observer
     * is removed before it is added again so a repeated load does not register it twice, and the
     * child manager is passed to FragmentCleaner. The refresh is posted so that it runs on the
     * Android thread.
     */
    public void loadDeviceEntry() {
        if (foundationService == null) {
            return;
        }
        if (targetDeviceId == null) {
            return;
        }
        final DeviceEntry entry = foundationService.getDeviceEntry(targetDeviceId);
        if (entry == null) {
            SpLog.warn(TAG, "DeviceEntry is null");
            return;
        }
        deviceEntry = entry;
        if (deviceEntry.getState() == null) {
            SpLog.warn(TAG, "DeviceState is null");
            return;
        } else {
            try {
                srcChangeHolder = deviceEntry.getState().getSrcChangeInformation();
            } catch (IllegalStateException e) {
                SpLog.warn(TAG, "SrcChange is not supported !!!");
                return;
            }
        }

        if (isResumed()) {
            srcChangeHolder.removeObserver(srcChangeObserver);
            srcChangeHolder.addObserver(srcChangeObserver);
            FragmentCleaner.removeOutOfBackStackFragments(getChildFragmentManager());
        }
        AndroidThread.getInstance().post(() -> refreshSource());
    }

    /**
     * Detaching the observer here means source changes are not delivered while paused.
     */
    @Override
    public void onPause() {
        if (srcChangeHolder != null) {
            srcChangeHolder.removeObserver(srcChangeObserver);
        }

        super.onPause();
    }

    /**
     * True when either metadata has been seen or the user has selected a play item.
     */
    public boolean hasPlayContent() {
        return lastPlayContentExists.get() || playItemSelected.get();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing lastBtSelected before updateVisibility means a Bluetooth selection changed
        // while paused does not count as a change in shouldAnimate.
        if (deviceEntry != null) {
            lastBtSelected = deviceEntry.getExternalInfo().getLastBtSelected();
        }

        if (srcChangeHolder != null) {
            // This registration is paired with removal in onPause, so an observer is never added twice.
            srcChangeHolder.addObserver(srcChangeObserver);
            final FunctionSource source = toFunctionSource(srcChangeHolder.getInformation());
            updateVisibility(source.getType());
            dispatchSourceChange(source);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the play-content flag is saved; playItemSelected and the recorded source state
        // start over after recreation.
        super.onSaveInstanceState(outState);

        outState
            .putBoolean("KEY_LAST_PLAY_CONTENT_EXISTENCE", lastPlayContentExists.get());
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bus events reach this fragment only between view creation and view destruction.
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onMiniPlayerChange(MiniPlayerChange change) {
        // Reposting puts the handling on the Android thread, whatever thread the bus delivers the
        // event on.
        AndroidThread.getInstance().post(() -> handleMiniPlayerChange(change));
    }

    @Subscribe
    public void onPlayItemSelect(LPPlayItemSelectEvent event) {
        playItemSelected.set(true);
    }

    /**
     * The device entry is loaded only when both services are present, although the
     * FoundationService is kept even if the PlaybackService is missing.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService fs = event.getFoundationService();
        if (fs == null) {
            return;
        }
        foundationService = fs;
        PlaybackService ps = event.getPlaybackService();
        if (ps == null) {
            return;
        }
        playbackService = ps;
        loadDeviceEntry();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves stateListener null, and every
        // notification checks for that.
        if (context instanceof TobLPMiniPlayerFragment.StateListener) {
            this.stateListener = (TobLPMiniPlayerFragment.StateListener) context;
        }
    }
}
