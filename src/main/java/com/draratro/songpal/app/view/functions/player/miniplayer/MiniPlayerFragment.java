/*
 * Shows a compact player for one device and swaps in a child fragment that matches the device's
 * active function source. The flow starts when a bus event delivers the foundation and playback
 * services: attachToServices resolves the device, player and volume models, then posts
 * updateForCurrentSource to the main looper. Source changes from the bus, from onResume and from
 * that post all build a SOURCE MiniPlayerChange. handleSourceChange maps it to one show method,
 * and most of these replace a child only when no child with that tag exists. updateViewVisibility
 * switches between containerFrame and contentView and animates the switch into or out of the local
 * player. updateGroupViews decides which of the four volume buttons is visible.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayItemSelectEvent;
import com.draratro.songpal.app.eventbus.event.MiniPlayerChange;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.MiniPlayerAction;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.player.volume.BtMcGroupVolumeControlDialogFragment;
import com.draratro.songpal.app.view.functions.player.volume.McGroupVolumeControlDialogFragment;
import com.draratro.songpal.app.view.functions.player.volume.MrGroupVolumeControlDialogFragment;
import com.draratro.songpal.app.view.functions.player.volume.SingleVolumeControlDialogFragment;
import com.draratro.songpal.databinding.MiniplayerLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mini player that shows a sub-fragment matching the active function source.
 */
public class MiniPlayerFragment extends PlayerBaseFragment implements OutOfBackStack {
    private static final String TAG = MiniPlayerFragment.class.getCanonicalName();

    /**
     * Child fragment tags are the class names. The show methods look these up with
     * findFragmentByTag, so a child that is already attached is not created again.
     */
    private static final String contentFragmentName = MiniPlayerContentFragment.class.getName();
    private static final String dlnaContentFragmentName = MiniPlayerDlnaContentFragment.class.getName();
    private static final String tunerFragmentName = MiniPlayerTunerFragment.class.getName();
    private static final String sxmFragmentName = MiniPlayerSxmFragment.class.getName();
    private static final String audioInFragmentName = MiniPlayerAudioIn.class.getName();
    private static final String audioInContentFragmentName = MiniPlayerAudioInContentFragment.class.getName();
    private static final String unknownFragmentName = MiniPlayerUnknownFragment.class.getName();
    /**
     * This tag also lets updateViewVisibility fetch the attached LPMiniPlayerFragment so it can
     * release that fragment's latch.
     */
    private static final String localPlayerFragmentName = LPMiniPlayerFragment.class.getName();

    private MiniplayerLayoutBinding binding;
    private FoundationService foundationService;
    /**
     * Set only when a services event carries both services. It is passed to the volume controller
     * and volume model lookups and to the single-volume dialog.
     */
    protected PlaybackService playbackService;
    /**
     * Set in onAttach only when the host context implements the listener. It is notified on
     * NO_CONTENT, and on UPDATE_META_INFO while this fragment is hidden.
     */
    private LPMiniPlayerFragment.StateListener stateListener;

    /**
     * Static bridge used by volumeObserver. It always runs from a main-looper post.
     */
    static void refreshFromVolumeChange(MiniPlayerFragment fragment) {
        fragment.updateGroupViews();
    }

    /**
     * Cleared by NO_CONTENT and set by UPDATE_META_INFO. It is kept across instance state and is
     * combined with playItemSelected in isContentAvailable. onPlayItemSelect writes
     * playItemSelected on the posting thread without a runOnUiThread hop.
     */
    private AtomicBoolean hasLastPlayContent = new AtomicBoolean();
    private AtomicBoolean playItemSelected = new AtomicBoolean();
    /**
     * Snapshot of the source type and Bluetooth target last seen by handleSourceChange.
     * shouldAnimateSourceChange compares new values against it, so updateViewVisibility must run
     * before handleSourceChange overwrites it.
     */
    private FunctionSource.Type currentSourceType = FunctionSource.Type.OTHER;
    private LastBtSelected lastBtSelected = LastBtSelected.ADD_APPS;

    /**
     * Picks the child fragment for a SOURCE event. It does nothing until the fragment is added and
     * both models exist. The switch relies on deliberate fall-through from FM, AIR_PLAY, DISC and
     * CD into the next group when their special condition fails.
     */
    private void handleSourceChange(MiniPlayerChange miniPlayerInfo) {
        if (!isAdded()) {
            return;
        }

        if (playerModel == null || deviceModel == null) {
            return;
        }

        // Updates the snapshot only after the null checks, so events that are ignored leave the
        // animation decision unchanged.
        currentSourceType = miniPlayerInfo.getFunctionSource().getType();
        lastBtSelected = deviceModel.getLastBtSelected();

        ScreenId screenId = ScreenId.fromSourceType(miniPlayerInfo.getFunctionSource().getType());
        // The screen id goes into the same bundle that is handed to the tuner, content and DLNA
        // children.
        miniPlayerInfo.getBundle().putSerializable("PLAYER_BROWSER_TYPE", screenId);

        switch (screenId) {
            case FM:
                // FM may be handled as an audio input
                if (Utils.isSourceAvailable(deviceModel.getDevice(), miniPlayerInfo.getFunctionSource())) {
                    showAudioInFragment();
                    return;
                }
            // FM arrives here when its source is not available. Each tuner-style band stores the
            // band code under player_type, and showTunerFragment reads it back.
            case AM:
            case TUNER:
            case DAB:
            case TA:
            case ALARM:
                if (miniPlayerInfo.getBundle() != null) {
                    String playerType = TunerBrowser.Type.fromBandType(playerModel.getTunerBandType()).getCode();
                    miniPlayerInfo.getBundle().putString("player_type", playerType);
                }

                showTunerFragment(miniPlayerInfo.getBundle());
                return;
            // AIR_PLAY uses the content view only when the device scalar exists and reports
            // metadata support. Otherwise it falls through to the audio-in group.
            case AIR_PLAY:
                if (deviceModel.getDevice().getScalar() != null &&
                        deviceModel.getDevice().getScalar().isAirPlayMetaSupported()) {
                    showAudioInContentFragment();
                    return;
                }
            case AUDIO_IN:
            case BT_PHONE:
            case ANALOG:
            case OPTICAL:
            case GAME:
            case HDMI:
            case MEDIA_BOX:
            case TV:
            case VIDEO:
            case S_CAST:
            case ALEXA:
            case SAT_CATV:
            case CAST_FOR_AUDIO:
            case TEL_INTERRUPT:
            case USB_A_INPUT:
            case COAXIAL:
            case USB_DAC:
            case SOURCE:
            case SOURCE_OFF:
                showAudioInFragment();
                return;
            // Bluetooth audio shows the local player only when the device's last Bluetooth
            // selection is LOCAL_PLAYER.
            case BT_AUDIO:
                if (deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                    showLocalPlayerFragment();
                    return;
                }

                showAudioInFragment();
                return;
            // When the function source type itself is AUDIO_IN, audio input is shown. Any other
            // type falls through to the WALKMAN/USB rule.
            case DISC:
            case CD:
                if (miniPlayerInfo.getFunctionSource().getType() == FunctionSource.Type.AUDIO_IN) {
                    showAudioInFragment();
                    return;
                }
            case WALKMAN:
            case USB:
                // Sources that Utils reports as available use the DLNA content child. All others
                // use the plain content child.
                if (Utils.isSourceAvailable(deviceModel.getDevice(), miniPlayerInfo.getFunctionSource())) {
                    showDlnaContentFragment(miniPlayerInfo.getBundle());
                    return;
                }

                showContentFragment(miniPlayerInfo.getBundle());
                return;
            case LOCAL_PLAYER:
                showLocalPlayerFragment();
                return;
            case DLNA_PLAYER:
            case MUSIC_SERVICE:
                showDlnaContentFragment(miniPlayerInfo.getBundle());
                return;
            case SPOTIFY:
                showAudioInContentFragment();
                return;
            case SXM:
                showSxmFragment(miniPlayerInfo.getBundle());
                return;
            case OTHER:
                showUnknownFragment();
                return;
            default:
                // Unmapped screen ids are only logged, and the current child stays in place.
                SpLog.warn(TAG, "Unhandled type: " + miniPlayerInfo.getFunctionSource().getType());
                return;
        }
    }

    /**
     * On mobile devices only containerFrame is shown. Elsewhere, containerFrame is shown for the
     * local player and contentView for every other source. For example, switching from USB to
     * BT_AUDIO with LOCAL_PLAYER selected gives frame VISIBLE and content GONE, animated only when
     * shouldAnimateSourceChange allows it.
     */
    private void updateViewVisibility(FunctionSource.Type sourceType) {
        if (binding == null) {
            return;
        }

        View mainFrame = binding.containerFrame;
        View contentLayout = binding.contentView;
        if (deviceModel.isMobileDevice()) {
            mainFrame.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            boolean isLocalPlayer = isLocalPlayerSource(sourceType);

            int mainFrameVisibility = isLocalPlayer ? View.VISIBLE : View.GONE;
            int contentVisibility = isLocalPlayer ? View.GONE : View.VISIBLE;

            if (!shouldAnimateSourceChange(sourceType)) {
                mainFrame.setVisibility(mainFrameVisibility);
                contentLayout.setVisibility(contentVisibility);
                return;
            }

            // The view that becomes visible gets animation u and the view being hidden gets v. The
            // later meta-info reveal also uses u.
            int frameAnimation = isLocalPlayer ? R.anim.u : R.anim.v;
            int contentAnimation = isLocalPlayer ? R.anim.v : R.anim.u;
            final LPMiniPlayerFragment lpMiniPlayerFragment = (LPMiniPlayerFragment) getChildFragmentManager().findFragmentByTag(localPlayerFragmentName);
            if (!isLocalPlayer) {
                // Final visibility is applied in onAnimationEnd. contentView is therefore forced
                // VISIBLE at once so its entrance can be seen, while containerFrame stays visible
                // until its exit animation ends.
                contentLayout.startAnimation(createVisibilityAnimation(contentLayout, contentAnimation, contentVisibility, null));
                contentLayout.setVisibility(View.VISIBLE);
                mainFrame.startAnimation(createVisibilityAnimation(mainFrame, frameAnimation, mainFrameVisibility, null));
            } else {
                // Passing the local player child makes the content exit release that child's latch
                // when the animation finishes.
                contentLayout.startAnimation(createVisibilityAnimation(contentLayout, contentAnimation, contentVisibility, lpMiniPlayerFragment));
                // With no local player child yet, or one that is still changing, the frame is
                // parked INVISIBLE. handleMiniPlayerChange reveals it when UPDATE_META_INFO
                // arrives.
                if (lpMiniPlayerFragment == null || lpMiniPlayerFragment.isChanging()) {
                    mainFrame.setVisibility(View.INVISIBLE);
                } else {
                    mainFrame.startAnimation(createVisibilityAnimation(mainFrame, frameAnimation, mainFrameVisibility, null));
                    mainFrame.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads the animation with the application context. It applies the requested visibility only
     * when the animation ends, so callers set any immediate visibility themselves. It then
     * releases the latch of the given local player fragment, if there is one.
     */
    private static Animation createVisibilityAnimation(final View view, int animationID,
                                                int visibility, final LPMiniPlayerFragment LPMiniPlayerFragment) {
        Animation result = AnimationUtils.loadAnimation(SongPal.getAppContext(), animationID);
        result.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
                if (LPMiniPlayerFragment != null) {
                    LPMiniPlayerFragment.releaseLatch();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return result;
    }

    /**
     * True on any mobile device whatever the type. Otherwise it is true only for BT_AUDIO when the
     * last Bluetooth selection is LOCAL_PLAYER.
     */
    private boolean isLocalPlayerSource(FunctionSource.Type sourceType) {
        return (deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER && sourceType == FunctionSource.Type.BT_AUDIO)
                || deviceModel.isMobileDevice();
    }

    /**
     * Each volume button click logs the same MINI_PLAYER_VOLUME UI part and then opens the dialog
     * for its kind of volume control. The listeners are wired in onCreateView.
     */
    private void onSingleVolumeClick(View view) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_VOLUME);
        showSingleVolumeDialog();
    }

    private void onMrGroupVolumeClick(View view) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_VOLUME);
        showMrGroupVolumeDialog();
    }

    private void onMcGroupVolumeClick(View view) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_VOLUME);
        showMcGroupVolumeDialog();
    }

    private void onBtMcGroupVolumeClick(View view) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_VOLUME);
        showBtMcGroupVolumeDialog();
    }

    /**
     * Runs on the UI thread through onMiniPlayerChange. It ignores events once the view binding is
     * gone.
     */
    private void handleMiniPlayerChange(MiniPlayerChange miniPlayerInfo) {
        if (!isAdded() || binding == null) {
            return;
        }

        switch (miniPlayerInfo.getAction()) {
            // Clearing both flags makes isContentAvailable false, which stops source-change
            // animations until content returns.
            case NO_CONTENT:
                hasLastPlayContent.set(false);
                playItemSelected.set(false);

                if (stateListener != null) {
                    stateListener.onStateChanged();
                }
                break;
            case UPDATE_META_INFO:
                hasLastPlayContent.set(true);

                if (isHidden()) {
                    if (stateListener != null) {
                        stateListener.onStateChanged();
                    }
                } else {
                    // Animate the main frame visible when meta info arrives
                    if (binding.containerFrame.getVisibility() == View.INVISIBLE
                            && isLocalPlayerSource(deviceModel.getPlayerModel().getDetectedFunctionSource().getType())) {
                        // Only a frame parked INVISIBLE by updateViewVisibility is revealed here.
                        // Frames that are GONE or already visible are left as they are.
                        final View mainFrame = binding.containerFrame;
                        mainFrame.startAnimation(createVisibilityAnimation(mainFrame, R.anim.u, View.VISIBLE, null));
                        mainFrame.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Bus SOURCE events skip updateViewVisibility and go straight to child selection.
            case SOURCE:
                handleSourceChange(miniPlayerInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Visibility is updated before dispatch because dispatch overwrites the source snapshot that
     * the animation decision compares against.
     */
    private void handleActiveSourceEvent(ActiveFunctionSourceEvent activeSource) {
        if (!isAdded() || deviceModel == null) {
            return;
        }

        updateViewVisibility(activeSource.getFunctionSource().getType());

        dispatchSourceChange(activeSource.getFunctionSource());
    }

    /**
     * Posted by attachToServices, so it runs after the current main-thread message. Unlike the
     * source event path, it also refreshes the group buttons.
     */
    private void updateForCurrentSource() {
        if (!isAdded()) {
            return;
        }

        updateViewVisibility(playerModel.getDetectedFunctionSource().getType());

        dispatchSourceChange(playerModel.getDetectedFunctionSource());

        updateGroupViews();
    }

    /**
     * With the same type, it animates only for BT_AUDIO when the Bluetooth target changed, for
     * example from ADD_APPS to LOCAL_PLAYER. With a different type, it animates when either the
     * old or the new source is the local player. A hidden fragment or missing content never
     * animates.
     */
    private boolean shouldAnimateSourceChange(FunctionSource.Type sourceType) {
        if (isHidden()) {
            return false;
        }
        if (!isContentAvailable()) {
            return false;
        }
        if (sourceType == currentSourceType) {
            return lastBtSelected != deviceModel.getLastBtSelected() && sourceType == FunctionSource.Type.BT_AUDIO;
        }
        if (isLocalPlayerSource(sourceType)) {
            return true;
        }
        if (isLocalPlayerSource(currentSourceType)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the device UUID under KEY_TARGET_UUID. A null id leaves the arguments empty.
     */
    public static MiniPlayerFragment newInstance(DeviceId deviceId) {
        MiniPlayerFragment fragment = new MiniPlayerFragment();

        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The local player child goes into container V7, while every other child goes into Z8.
     */
    private void showLocalPlayerFragment() {
        if (getChildFragmentManager().findFragmentByTag(localPlayerFragmentName) == null) {
            LPMiniPlayerFragment lpMiniPlayerFragment = LPMiniPlayerFragment.newInstance(deviceId, playerModel.getDetectedFunctionSource());

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.V7, lpMiniPlayerFragment, localPlayerFragmentName)
                    .commit();
        }
    }

    private void showAudioInFragment() {
        if (getChildFragmentManager().findFragmentByTag(audioInFragmentName) == null) {
            MiniPlayerAudioIn miniPlayerAudioIn = MiniPlayerAudioIn.newInstance(deviceId, deviceModel.getPlayerModel().getDetectedFunctionSource());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.Z8, miniPlayerAudioIn, audioInFragmentName)
                    .commit();
        }
    }

    private void showAudioInContentFragment() {
        if (getChildFragmentManager().findFragmentByTag(audioInContentFragmentName) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.Z8, MiniPlayerAudioInContentFragment.newInstance(deviceId), audioInContentFragmentName)
                    .commit();
        }
    }

    /**
     * This method has no tag check, so every call replaces the child. Available sources are logged
     * as an error and redirected to the DLNA child.
     */
    private void showContentFragment(Bundle bundle) {
        if (Utils.isSourceAvailable(deviceModel.getDevice(), playerModel.getDetectedFunctionSource())){
            SpLog.error(TAG, new Exception("Wrong Content Fragment! Should be handled in MiniPlayerDlnaContentFragment"));
            showDlnaContentFragment(bundle);
            return;
        }

        MiniPlayerContentFragment contentFragment = MiniPlayerContentFragment.newInstance(deviceId, bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.Z8, contentFragment, contentFragmentName)
                .commit();
    }

    /**
     * A mismatched source is only logged at debug level, and the DLNA child is still shown.
     */
    private void showDlnaContentFragment(Bundle bundle) {
        if (!Utils.isSourceAvailable(deviceModel.getDevice(), playerModel.getDetectedFunctionSource())){
            SpLog.debug(TAG, "Seems Wrong MiniPlayerXxxContentFragment Type, should be MiniPlayerContentFragment?");
        }

        if (getChildFragmentManager().findFragmentByTag(dlnaContentFragmentName) == null) {
            MiniPlayerDlnaContentFragment dlnaFragment = MiniPlayerDlnaContentFragment.newInstance(deviceId, bundle);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.Z8, dlnaFragment, dlnaContentFragmentName)
                    .commit();
        }
    }

    /**
     * Reads playing_function_id straight from the bundle, so it relies on its caller passing a
     * non-null bundle.
     */
    private void showSxmFragment(Bundle bundle) {
        if (getChildFragmentManager().findFragmentByTag(sxmFragmentName) == null) {
            String sxmChannelId = bundle.getString("playing_function_id");
            MiniPlayerSxmFragment sxmFragment = MiniPlayerSxmFragment.newInstance(deviceId, sxmChannelId);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.Z8, sxmFragment, sxmFragmentName)
                    .commit();
        }
    }

    /**
     * Both the band code and the list id come from the bundle. player_type is the value written by
     * handleSourceChange.
     */
    private void showTunerFragment(Bundle bundle) {
        if (getChildFragmentManager().findFragmentByTag(tunerFragmentName) == null) {
            TunerBrowser.Type bandType = TunerBrowser.Type.fromCode(bundle.getString("player_type"));
            String listId = bundle.getString("playing_function_id");

            MiniPlayerTunerFragment tunerFragment = MiniPlayerTunerFragment.newInstance(deviceId, listId, bandType);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.Z8, tunerFragment, tunerFragmentName)
                    .commit();
        }
    }

    private void showUnknownFragment() {
        if (getChildFragmentManager().findFragmentByTag(unknownFragmentName) == null) {
            MiniPlayerUnknownFragment unknownFragment = MiniPlayerUnknownFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.Z8, unknownFragment, unknownFragmentName)
                    .commit();
        }
    }

    /**
     * Button priority is multi-room group, then multi-channel group, then tandem-capable device,
     * then single volume. The single-volume button becomes INVISIBLE rather than GONE, so it keeps
     * its layout space.
     */
    private void updateGroupViews() {
        if (!isAdded() || binding == null) {
            return;
        }

        MrGroupModel mrGroup = foundationService.getMrGroupModel(deviceId);
        McGroupModel mcGroup = foundationService.getMcGroupModel(deviceId);

        if (mrGroup != null) {
            binding.firstButton.setVisibility(View.VISIBLE);
            binding.secondButton.setVisibility(View.GONE);
            binding.fourthButton.setVisibility(View.GONE);
            binding.thirdButton.setVisibility(View.GONE);
        } else if (mcGroup != null) {
            binding.firstButton.setVisibility(View.GONE);
            binding.secondButton.setVisibility(View.VISIBLE);
            binding.fourthButton.setVisibility(View.GONE);
            binding.thirdButton.setVisibility(View.GONE);
        } else if (DeviceUtil.isTandemCapable(deviceModel) || DeviceUtil.isTandemPlusCapable(deviceModel)){
            binding.firstButton.setVisibility(View.GONE);
            binding.secondButton.setVisibility(View.GONE);
            binding.fourthButton.setVisibility(View.GONE);
            binding.thirdButton.setVisibility(View.VISIBLE);
        } else {
            binding.firstButton.setVisibility(View.GONE);
            binding.secondButton.setVisibility(View.GONE);
            binding.thirdButton.setVisibility(View.GONE);

            // A device counts as the main speaker when its audio volume lists volume control
            // types.
            boolean isMainSpeaker = volumeModel.getAudioVolume().hasVolumeCtlTypes();
            if (isMainSpeaker) {
                binding.fourthButton.setVisibility(View.VISIBLE);
            } else {
                binding.fourthButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each group dialog logs a warning and opens nothing when the service has no group model for
     * this device.
     */
    private void showBtMcGroupVolumeDialog() {
        BtMcGroupModel btMcGroupModel = foundationService.getBtMcGroupModel(deviceId);

        if (btMcGroupModel == null) {
            SpLog.warn(TAG, "BtMcGroupModel is null");
            return;
        }

        BtMcGroupVolumeControlDialogFragment volumeControlDialog = new BtMcGroupVolumeControlDialogFragment();
        volumeControlDialog.setGroupModel(btMcGroupModel);
        volumeControlDialog.show(getChildFragmentManager(), null);
    }

    private void showMcGroupVolumeDialog() {
        McGroupModel mcGroupModel = foundationService.getMcGroupModel(deviceId);

        if (mcGroupModel == null) {
            SpLog.warn(TAG, "McGroupModel is null");
            return;
        }

        McGroupVolumeControlDialogFragment volumeControlDialog = new McGroupVolumeControlDialogFragment();
        volumeControlDialog.setGroupModel(mcGroupModel);
        volumeControlDialog.show(getChildFragmentManager(), null);
    }

    private void showMrGroupVolumeDialog() {
        MrGroupModel groupModel = foundationService.getMrGroupModel(deviceId);

        if (groupModel == null) {
            SpLog.warn(TAG, "GroupModel is null");
            return;
        }

        MrGroupVolumeControlDialogFragment volumeControlDialog = new MrGroupVolumeControlDialogFragment();
        volumeControlDialog.setGroupModel(groupModel);
        volumeControlDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Wraps the function source in a fresh bundle under ScreenID and handles it synchronously,
     * without posting to the bus.
     */
    private void dispatchSourceChange(FunctionSource functionSource) {
        MiniPlayerChange miniPlayerInfo = new MiniPlayerChange(MiniPlayerAction.SOURCE, false);

        miniPlayerInfo.setFunctionSource(functionSource);
        Bundle argBundle = new Bundle();
        argBundle.putParcelable("ScreenID", new ParcelableFunctionSource(functionSource));
        miniPlayerInfo.setBundle(argBundle);

        handleSourceChange(miniPlayerInfo);
    }

    /**
     * Observer callbacks may arrive off the main thread, so the refresh is posted to the main
     * looper. Updates from anything other than a VolumeModel are ignored.
     */
    public final Observer volumeObserver = new Observer() {
        private void refreshVolume() {
            MiniPlayerFragment.refreshFromVolumeChange(MiniPlayerFragment.this);
        }

        @Override
        public void update(Observable observable, Object o) {
            if (observable instanceof VolumeModel) {
                new Handler(Looper.getMainLooper()).post(this::refreshVolume);
            }
        }
    };

    /**
     * Only the last-played flag is restored. playItemSelected starts false again after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "";

        if (savedInstanceState != null) {
            hasLastPlayContent.set(savedInstanceState.getBoolean("KEY_LAST_PLAY_CONTENT_EXISTENCE", false));
        }
    }

    /**
     * refreshPlayerState does nothing until the models exist, so on a first creation the child is
     * chosen later by attachToServices.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = MiniplayerLayoutBinding.inflate(inflater, container, false);

        if (binding != null) {
            binding.fourthButton.setOnClickListener(this::onSingleVolumeClick);
            binding.firstButton.setOnClickListener(this::onMrGroupVolumeClick);
            binding.secondButton.setOnClickListener(this::onMcGroupVolumeClick);
            binding.thirdButton.setOnClickListener(this::onBtMcGroupVolumeClick);
        }
        refreshPlayerState();

        return binding != null ? binding.getRoot() : null;
    }

    /**
     * Unregistering from the bus and the volume observer first, then clearing the binding, makes
     * the late handlers that check the binding return early.
     */
    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        if (volumeModel != null) {
            volumeModel.deleteObserver(volumeObserver);
        }
        binding = null;
        super.onDestroyView();
    }

    /**
     * The Bluetooth snapshot is refreshed before updateViewVisibility, so a resume never animates
     * a Bluetooth target change for an unchanged source type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (deviceModel != null) {
            lastBtSelected = deviceModel.getLastBtSelected();
        }
        if (playerModel != null) {
            updateViewVisibility(playerModel.getDetectedFunctionSource().getType());
            dispatchSourceChange(playerModel.getDetectedFunctionSource());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_LAST_PLAY_CONTENT_EXISTENCE", hasLastPlayContent.get());
    }

    /**
     * Registration here pairs with the unregister in onDestroyView, so bus events are handled only
     * while the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BusProvider.getBus().register(this);
    }

    /**
     * When a zone model exists, the device model comes from its current zone, and the method stops
     * if there is no current zone. Otherwise the device model is looked up by id.
     * Out-of-back-stack children are removed only while the fragment is added.
     */
    public void attachToServices() {
        if (foundationService == null) {
            return;
        }

        zoneModel = foundationService.getZoneModel(deviceId);
        if (zoneModel != null) {
            zone = zoneModel.getCurrentZone();
            if (zone == null) {
                return;
            }
            deviceModel = zone.getZoneDeviceModel();
        } else {
            deviceModel = foundationService.getDeviceModel(deviceId);
        }

        if (deviceModel == null) {
            return;
        }

        playerController = deviceModel.getControllers().getPlayerController();
        volumeControllable = deviceModel.getControllers().getVolumeController(playbackService);

        if (zone != null) {
            playerController.setCurrentZone(zone);
        }

        playerModel = deviceModel.getPlayerModel();

        volumeModel = deviceModel.getVolumeModel(playbackService);
        volumeModel.addObserver(volumeObserver);

        if (isAdded()) {
            FragmentCleaner.removeOutOfBackStackFragments(getChildFragmentManager());
        }

        new Handler(Looper.getMainLooper()).post(this::updateForCurrentSource);
    }

    /**
     * Shows an initial child without a bundle: DLNA when the source is available, plain content
     * for any type other than OTHER, and the unknown child otherwise.
     */
    protected void refreshPlayerState() {
        if (deviceModel == null || playerModel == null) {
            return;
        }

        if (Utils.isSourceAvailable(deviceModel.getDevice(), playerModel.getDetectedFunctionSource())) {
            showDlnaContentFragment(null);
        } else if (playerModel.getDetectedFunctionSource().getType() != FunctionSource.Type.OTHER) {
            showContentFragment(null);
        } else {
            showUnknownFragment();
        }

        updateGroupViews();
    }

    /**
     * Indicates whether there is content to show in the mini player.
     *
     * @return true if last played content exists or, on non-mobile devices, a play item was selected
     */
    public boolean isContentAvailable() {
        // Without a device model nothing counts as available, which also disables source-change
        // animations.
        if (deviceModel == null) {
            return false;
        }

        if (deviceModel.isMobileDevice()) {
            // Do not care PLAY_ITEM_SELECTED for mobile phones
            return hasLastPlayContent.get();
        } else {
            return hasLastPlayContent.get() || playItemSelected.get();
        }
    }

    /**
     * Events are moved to the UI thread, and they are dropped while no activity is attached.
     */
    @Subscribe
    public void onMiniPlayerChange(@SuppressWarnings("unused") final MiniPlayerChange event) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> handleMiniPlayerChange(event));
    }

    @Subscribe
    public void onPlayItemSelect(@SuppressWarnings("unused") LPPlayItemSelectEvent event) {
        playItemSelected.set(true);
    }

    /**
     * The foundation service is kept even when the playback service is missing. attachToServices
     * runs only once both are present.
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService foundationServiceTemp = event.getFoundationService();
        if (foundationServiceTemp == null) {
            return;
        }
        foundationService = foundationServiceTemp;

        PlaybackService playbackServiceTemp = event.getPlaybackService();
        if (playbackServiceTemp == null) {
            return;
        }
        playbackService = playbackServiceTemp;

        attachToServices();
    }

    /**
     * Events are ignored when they are for another device or, when a zone model exists, for a zone
     * other than the current one.
     */
    @Subscribe
    public void onSourceChange(@SuppressWarnings("unused") final ActiveFunctionSourceEvent event) {
        if (!deviceId.equals(event.getDeviceId())) {
            // Do nothing if select other device
            return;
        }

        if (zoneModel != null && (zoneModel.getCurrentZone() == null || !zoneModel.getCurrentZone().equals(event.getZone()))) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> handleActiveSourceEvent(event));
    }


    /**
     * Unlike the group dialogs, this dialog is shown on the parent fragment manager.
     */
    public void showSingleVolumeDialog() {
        SingleVolumeControlDialogFragment volumeControlDialogFragment =
                SingleVolumeControlDialogFragment.newInstance(MiniPlayerFragment.this, deviceModel, playbackService);
        volumeControlDialogFragment.show(getParentFragmentManager(), null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LPMiniPlayerFragment.StateListener) {
            this.stateListener = (LPMiniPlayerFragment.StateListener) context;
        }
    }
}
