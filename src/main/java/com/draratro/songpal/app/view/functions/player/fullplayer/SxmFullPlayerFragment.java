/*
 * Runs a full-screen SiriusXM tuner player for one device. It wires preset, seek and band buttons
 * plus swipe gestures to the device's player controller, and shows preset, station, channel and
 * reception labels from the player model. onCreateView restores title and subtitle from the
 * arguments, and onViewCreated registers for bus events and installs the volume control.
 * onSongPalServicesBound resolves the device, using the current zone's device for zone devices,
 * then takes its controller and model, attaches playerObserver and starts playback of a passed
 * content id once. Every UI refresh goes through refreshUi, which posts to the main thread and
 * checks that the fragment is resumed and has a view.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.SxmPlayStatus;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.functions.player.volume.VolumeControlFunctionFragment;
import com.draratro.songpal.databinding.FragmentSxmFullPlayerBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Full Player view corresponding to SiriusXM.
 */

public class SxmFullPlayerFragment extends FullPlayerBaseFragment implements LoggableScreen {

    /**
     * Empty string when there is no saved state; never left null after onCreate.
     */
    private String trackName = null;

    /**
     * Set in onCreateView and cleared in onDestroyView; every UI path checks it before use.
     */
    private FragmentSxmFullPlayerBinding binding;

    private ScreenLogHelper logHelper;

    /**
     * Observer for the update of player information.
     */
    public final Observer playerObserver = new Observer() {
        // refreshUi posts to the main looper itself, so this callback may run on any thread.
        @Override
        public void update(Observable observable, Object data) {
            // Do not execute refresh UI when received the update event of Thumbnail.
            if (!(data instanceof ThumbnailInfo)) {
                refreshUi();
            }
        }
    };

    /**
     * These static forwarders let the Runnable inside refreshUi reach private members through the
     * fragment reference.
     */
    private static FragmentSxmFullPlayerBinding getBinding(SxmFullPlayerFragment sxmFullPlayerFragment) {
        return sxmFullPlayerFragment.binding;
    }

    private static void updateButton(SxmFullPlayerFragment sxmFullPlayerFragment, View button, Action action, Map<Action, Boolean> actionMap) {
        sxmFullPlayerFragment.updateButtonState(button, action, actionMap);
    }

    private static void updatePresetStatus(SxmFullPlayerFragment sxmFullPlayerFragment, SxmPlayStatus playMode) {
        sxmFullPlayerFragment.updatePresetLabel(playMode);
    }

    private static void updateReceivingStatus(SxmFullPlayerFragment sxmFullPlayerFragment, SxmPlayStatus playMode) {
        sxmFullPlayerFragment.updateReceivingLabels(playMode);
    }

    private static void updateChannelLabels(SxmFullPlayerFragment sxmFullPlayerFragment) {
        sxmFullPlayerFragment.updateInfoLabels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the Player Control information
        if (savedInstanceState != null) {
            // A missing key in the saved state also yields an empty string, through nullToEmpty.
            trackName = TextUtils.nullToEmpty(savedInstanceState.getString("TRACK_NAME"));
        } else {
            trackName = "";
        }
    }

    /**
     * Called with getArguments(), so it reads the keys newInstanceWithContent writes. A missing
     * key leaves title or subtitle unchanged, and subtitle holds the content id later passed to
     * playUri.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("playing_function_id")) {
                title = savedInstanceState.getString("playing_function_id");
            }
            if (savedInstanceState.containsKey("play_content_id")) {
                subtitle = savedInstanceState.getString("play_content_id");
            }
        }
    }

    private void resetSeekBar() {
        if (binding != null) {
            binding.scrollView.reset();
        }
    }

    private void onPresetDownClicked(View view) {
        presetDown();
    }

    private void onPresetUpClicked(View view) {
        presetUp();
    }

    private void onSeekForwardClicked(View view) {
        seekForward();
    }

    private void onSeekBackwardClicked(View view) {
        seekBackward();
    }

    private void onBandToggleClicked(View view) {
        toggleBand();
    }

    public static SxmFullPlayerFragment newInstance(DeviceId deviceId, String title, TunerBrowser.Type playerType) {
        return newInstanceWithContent(deviceId, title, playerType, null);
    }

    /**
     * playerType must be non-null because getCode() is called on it. A null contentId omits
     * play_content_id, so no playback is started on binding.
     */
    public static SxmFullPlayerFragment newInstanceWithContent(DeviceId deviceId, String title, TunerBrowser.Type playerType, String contentId) {
        SxmFullPlayerFragment fragment = new SxmFullPlayerFragment();

        Bundle args = new Bundle();

        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        args.putString("playing_function_id", title);
        args.putString("player_type", playerType.getCode());
        if (contentId != null) {
            args.putString("play_content_id", contentId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds no items to the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The j item is consumed. Any other item returns false so other handlers can process it.
        switch (item.getItemId()) {
            case R.id.j: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSxmFullPlayerBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        restoreArguments(getArguments());
        resetSeekBar();

        // Created here because onStart, which runs after onCreateView, forwards to it.
        logHelper = ScreenLogHelper.ofRemoteDevice(this, deviceId);

        // presetControl can be null for this binding. Its buttons are then left unwired, and
        // refreshUi skips all updates.
        if (binding.presetControl != null) {
            binding.presetControl.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPresetDownClicked(view);
                }
            });
            binding.presetControl.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPresetUpClicked(view);
                }
            });
        }
        // skipButton seeks forward, playButton seeks backward and titleText toggles the band.
        // refreshUi enables these views by SEEK_FWD, SEEK_BWD and BAND_PLUS.
        binding.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSeekForwardClicked(view);
            }
        });
        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSeekBackwardClicked(view);
            }
        });
        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBandToggleClicked(view);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The observer is detached before the binding is cleared, so no later model change reaches
        // this fragment's views.
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The posted refresh checks isResumed when it runs, which is true by then for this resume.
        refreshUi();
    }

    @Override
    public void onStart() {
        super.onStart();

        logHelper.onStart();
    }

    @Override
    public void onStop() {

        logHelper.onStop();

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration happens after the binding exists, and onDestroyView unregisters before the binding is
        // cleared.
        BusProvider.getBus().register(this);

        // Needs the view to exist, because it replaces the j0 container inside it.
        showVolumeControl();
    }

    /**
     * Toggle band.
     */
    void toggleBand() {
        // playerController stays null until services bind, so taps before that do nothing.
        if (playerController != null) {
            playerController.bandPlus();
        }
    }

    /**
     * Preset Up
     */
    void presetUp() {
        if (playerController != null) {
            playerController.nextTunerPreset();
        }
    }

    /**
     * Preset Down
     */
    void presetDown() {
        if (playerController != null) {
            playerController.previousTunerPreset();
        }
    }

    /**
     * Seek Backward
     */
    void seekBackward() {
        if (playerController != null) {
            playerController.seekTunerBackward();
        }
    }

    /**
     * Seek Forward
     */
    void seekForward() {
        if (playerController != null) {
            playerController.seekTunerForward();
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        DeviceModel device = foundationService.getDeviceModel(deviceId);
        if (device == null) {
            return;
        }
        // For zone devices, the controller and model come from the current zone's device, and the
        // zone is stored so the controller can be given it. With no current zone, the method
        // returns before any controller or observer is set.
        if (device.isZoneDevice()) {

            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);

            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }

            zone = zoneModel.getCurrentZone();
            device = zone.getZoneDeviceModel();
        }

        playerController = device.getControllers().getPlayerController();
        if (zone != null)
            playerController.setCurrentZone(zone);

        playerModel = device.getPlayerModel();
        deviceModel = device;

        playerModel.addObserver(playerObserver);

        // Plays the content id only once per arguments bundle. For example, newInstanceWithContent
        // with "x" plays "x" on the first bound event and stores TRACK_NAME "x", so later events
        // skip playback.
        if (getArguments() != null && !getArguments().containsKey("TRACK_NAME") && subtitle != null) {
            playerController.playUri(subtitle);
            getArguments().putString("TRACK_NAME", subtitle);
        }
        refreshUi();
    }

    @Subscribe
    public void onSwipe(GestureTypeControlEvent event) {
        // Gestures are ignored without a view. Top seeks forward, down seeks backward, right goes
        // to the previous preset and left to the next, each only when the action is supported.
        // Scroll is passed to scrollView with its point and distance.
        if (binding != null) {
            switch (event.getGestureType()) {
                case TOP:
                    if (isActionSupported(Action.SEEK_FWD)) {
                        playerController.seekTunerForward();
                    }
                    break;
                case DOWN:
                    if (isActionSupported(Action.SEEK_BWD)) {
                        playerController.seekTunerBackward();
                    }
                    break;
                case RIGHT:
                    if (isActionSupported(Action.PRESET_MINUS)) {
                        playerController.previousTunerPreset();
                    }
                    break;
                case LEFT:
                    if (isActionSupported(Action.PRESET_PLUS)) {
                        playerController.nextTunerPreset();
                    }
                    break;
                case SCROLL:
                    binding.scrollView.handleScroll(event.getPoint(), event.getDistance());
                    break;
            }
        }
    }

    /**
     * Posts to the main looper so observer callbacks from other threads can call it. All checks
     * run at post time, and button states are applied first, then texts, then label visibility and
     * the preset marker by play status.
     */
    public void refreshUi() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isResumed() && playerModel != null && getBinding(SxmFullPlayerFragment.this) != null && getBinding(SxmFullPlayerFragment.this).presetControl != null) {
                    Map<Action, Boolean> actionMap = playerModel.getAvailableActions();
                    updateButton(
                            SxmFullPlayerFragment.this,
                            getBinding(SxmFullPlayerFragment.this).presetControl.button1,
                            Action.PRESET_MINUS,
                            actionMap);
                    updateButton(
                            SxmFullPlayerFragment.this,
                            getBinding(SxmFullPlayerFragment.this).presetControl.button2,
                            Action.PRESET_PLUS,
                            actionMap);
                    updateButton(
                            SxmFullPlayerFragment.this,
                            getBinding(SxmFullPlayerFragment.this).playButton,
                            Action.SEEK_BWD,
                            actionMap);
                    updateButton(
                            SxmFullPlayerFragment.this,
                            getBinding(SxmFullPlayerFragment.this).skipButton,
                            Action.SEEK_FWD,
                            actionMap);
                    updateButton(
                            SxmFullPlayerFragment.this,
                            getBinding(SxmFullPlayerFragment.this).titleText,
                            Action.BAND_PLUS,
                            actionMap);

                    getBinding(SxmFullPlayerFragment.this).artistText.setText(TextUtils.nullToEmpty(playerModel.getPresetName()));
                    getBinding(SxmFullPlayerFragment.this).channelText.setText(TextUtils.nullToEmpty(playerModel.getStationName()));
                    getBinding(SxmFullPlayerFragment.this).elapsedText.setText(TextUtils.nullToEmpty(playerModel.getSxmArtistName()));
                    getBinding(SxmFullPlayerFragment.this).durationText.setText(TextUtils.nullToEmpty(playerModel.getSxmChannelName()));
                    updateChannelLabels(SxmFullPlayerFragment.this);
                    updateReceivingStatus(SxmFullPlayerFragment.this, playerModel.getSxmPlayStatus());
                    // updateReceivingLabels has just set the visibility of the texts filled above,
                    // so the status decides which of them show.
                    updatePresetStatus(SxmFullPlayerFragment.this, playerModel.getSxmPlayStatus());

                }
            }
        });
    }

    /**
     * An action missing from the map hides the button but keeps its space. A present action shows
     * it, enabled or disabled by its Boolean value.
     */
    private void updateButtonState(View button, Action action, Map<Action, Boolean> actionMap) {
        if (actionMap.keySet().contains(action)) {
            button.setEnabled(actionMap.get(action));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only PRESET_MEMORY shows remainingText. Any other status clears and hides it, and a null
     * status leaves it as it was.
     */
    private void updatePresetLabel(SxmPlayStatus playMode) {
        if (binding == null || playMode == null) {
            return;
        }
        switch (playMode) {
            case PRESET_MEMORY:
                binding.remainingText.setText(R.string.jh);
                binding.remainingText.setVisibility(View.VISIBLE);
                break;
            default:
                binding.remainingText.setText("");
                binding.remainingText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * RECEIVING and PRESET_MEMORY show the receiving text and all four info texts.
     * RECEIVING_CHANNEL_0 shows only albumText, with the Kc text followed by the receiving text
     * when there is one. Every other status hides all five, and a null status changes nothing.
     */
    private void updateReceivingLabels(SxmPlayStatus playMode) {
        if (binding == null || playMode == null) {
            return;
        }
        switch (playMode) {
            case RECEIVING:
            case PRESET_MEMORY:
                binding.albumText.setText(TextUtils.nullToEmpty(playerModel.getSxmReceivingText()));
                binding.albumText.setVisibility(View.VISIBLE);
                binding.artistText.setVisibility(View.VISIBLE);
                binding.channelText.setVisibility(View.VISIBLE);
                binding.elapsedText.setVisibility(View.VISIBLE);
                binding.durationText.setVisibility(View.VISIBLE);
                break;
            case RECEIVING_CHANNEL_0:
                if (playerModel.getSxmReceivingText() == null) {
                    binding.albumText.setText(getString(R.string.Kc));
                } else {
                    binding.albumText.setText(getString(R.string.Kc) + playerModel.getSxmReceivingText());
                }
                binding.albumText.setVisibility(View.VISIBLE);
                binding.artistText.setVisibility(View.INVISIBLE);
                binding.channelText.setVisibility(View.INVISIBLE);
                binding.elapsedText.setVisibility(View.INVISIBLE);
                binding.durationText.setVisibility(View.INVISIBLE);
                break;
            default:
                binding.albumText.setVisibility(View.INVISIBLE);
                binding.artistText.setVisibility(View.INVISIBLE);
                binding.channelText.setVisibility(View.INVISIBLE);
                binding.elapsedText.setVisibility(View.INVISIBLE);
                binding.durationText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void updateInfoLabels() {
        if (binding == null || binding.presetControl == null) {
            return;
        }
        // A channel id of 1 or more is appended to the label, e.g. 5 gives the v0 text followed
        // by "5". Null or values below 1 show the label alone.
        if (playerModel.getSxmChannelId() != null && playerModel.getSxmChannelId() >= 1) {
            binding.titleText.setText("" + getText(R.string.v0) + playerModel.getSxmChannelId());
        } else {
            binding.titleText.setText(R.string.v0);
        }
        binding.titleText.setVisibility(View.VISIBLE);
        // A null playlist name hides genreText and leaves its old text in place.
        if (playerModel.getPlaylistName() == null) {
            binding.genreText.setVisibility(View.INVISIBLE);
        } else {
            binding.genreText.setText(String.valueOf(playerModel.getPlaylistName()));
            binding.genreText.setVisibility(View.VISIBLE);
        }
        // A null preset number or one below 1 hides the preset number; a number such as 3 shows
        // "3".
        if (playerModel.getPresetNumber() == null || playerModel.getPresetNumber() < 1) {
            binding.presetControl.textView.setVisibility(View.INVISIBLE);
        } else {
            binding.presetControl.textView.setText(String.valueOf(playerModel.getPresetNumber()));
            binding.presetControl.textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showVolumeControl() {
        // For volume control
        VolumeControlFunctionFragment fragment = VolumeControlFunctionFragment.newInstance(deviceId);
        // Each call replaces whatever fragment is in the j0 container, so repeated calls leave
        // exactly one volume control.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.j0, fragment, null);
        transaction.commit();
    }
}
