/*
 * Drives a full-screen tuner player: it shows band, frequency, preset number, station name and
 * status text, and sends seek, preset, band and auto-preset commands. The arguments supply the
 * function id (kept in title), the content id (kept in subtitle) and the band type; onCreateView
 * reads them and wires the buttons, and onViewCreated registers on the event bus. When the
 * services are bound, onSongPalServicesBound picks the device or zone model, takes its controller
 * and player model, starts observing, plays any requested content and calls refreshUi. Every model
 * change goes through refreshUi on the UI thread, which first recomputes browserType and then runs
 * the individual view updaters. Buttons, swipe gestures and menu items all act through
 * playerController, and the map of available actions decides which of them are visible or enabled.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.GestureTypeControlEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.tuner.ActionBarUtil;
import com.draratro.songpal.app.view.functions.tuner.FreqUtil;
import com.draratro.songpal.databinding.FragmentTunerAnalogPlayerBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AnalogFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, LoggableScreen {

    /**
     * Created in onCreateView; onStart and onStop forward to it.
     */
    private ScreenLogHelper logHelper;

    private FragmentTunerAnalogPlayerBinding binding;

    /**
     * Starts from the argument code and is replaced by each refreshUi from the model's band type.
     * Frequency formatting, the station name and the band icon all read it.
     */
    private TunerBrowser.Type browserType;

    /**
     * onCreateView passes getArguments() here. A null bundle changes nothing, and each absent key
     * leaves its field as it was.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        if (savedInstanceState.containsKey("playing_function_id"))
            title = savedInstanceState.getString("playing_function_id");

        if (savedInstanceState.containsKey("play_content_id"))
            subtitle = savedInstanceState.getString("play_content_id");

        if (savedInstanceState.containsKey("player_type"))
            browserType = TunerBrowser.Type.fromCode(
                    savedInstanceState.getString("player_type"));

    }

    private void resetScrollPosition() {
        if (binding != null && binding.scrollView != null) {
            binding.scrollView.reset();
        }
    }

    /**
     * Whether the station frequency is visible or not.
     * <p>
     * - SEEK_P, SEEK_M and BTM should NOT be visible.
     */
    private boolean isFrequencyVisible() {
        // While seeking in either direction or in BTM the frequency is hidden; every other status
        // shows it.
        switch (playerModel.getTunerPlayStatus()) {
            case SEEK_P:
            case SEEK_M:
            case BTM:
                return false;
            default:
                return true;
        }
    }

    /**
     * The click handlers do nothing until onSongPalServicesBound has set playerController.
     */
    private void onPresetMinusClicked(View v) {
        if (playerController != null)
            playerController.previousTunerPreset();
    }

    private void onPresetPlusClicked(View v) {
        if (playerController != null)
            playerController.nextTunerPreset();
    }

    private void onSeekForwardClicked(View v) {
        if (playerController != null)
            playerController.seekTunerForward();
    }

    private void onSeekBackwardClicked(View v) {
        if (playerController != null)
            playerController.seekTunerBackward();
    }

    /**
     * This is invoked when the band media item is clicked and change the band.
     */
    private void onBandClicked(View v) {
        if (playerController != null)
            playerController.bandPlus();
    }

    /**
     * Instantiate and initialize this object.
     *
     * @param deviceId the device UUID to connect
     * @param fId      the function ID to display
     * @param code     the {@link TunerBrowser.Type} used when initializing.
     * @param bn       the content ID to play, may be null.
     */
    public static AnalogFullPlayerFragment newInstance(@Nullable DeviceId deviceId, String fId,
                                                       @NonNull TunerBrowser.Type code, @Nullable String bn) {
        AnalogFullPlayerFragment fragment = new AnalogFullPlayerFragment();

        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        // The band type is always stored; the content id and function id are stored only when they
        // are non-null.
        bundle.putString("player_type", code.getCode());

        if (bn != null)
            bundle.putString("play_content_id", bn);

        if (fId != null)
            bundle.putString("playing_function_id", fId);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Posts a screen transition carrying the function id held in title and the code of the current
     * band; browserType must already be set.
     */
    private void openTunerBrowser() {
        final Bundle params = new Bundle();
        params.putString("playing_function_id", title);
        params.putString("player_type", browserType.getCode());
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.TUNER_BROWSER, params));
    }

    /**
     * Control the enabled state and visibility of a button view with {@code Action} setting.
     */
    private static void setButtonState(View button, Action action, Map<Action, Boolean> map) {
        // A missing action makes the button INVISIBLE, so it keeps its layout space; a present one
        // is shown, enabled or disabled according to its map value. For example,
        // {PRESET_PLUS=false} leaves the plus button visible but disabled and hides both seek
        // buttons.
        if (map.keySet().contains(action)) {
            button.setEnabled(map.get(action));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the frequency value in the screen.
     */
    private void updateFrequency() {
        if (binding == null) {
            return;
        }
        if (!isFrequencyVisible()) {
            binding.firstLabel.setVisibility(View.INVISIBLE);
            binding.secondLabel.setVisibility(View.INVISIBLE);
            return;
        }
        binding.firstLabel.setVisibility(View.VISIBLE);
        binding.secondLabel.setVisibility(View.VISIBLE);

        // The total-tracks value is the one formatted as the frequency for the current band; when
        // it is null, both labels are hidden even if the status allows a frequency.
        if (playerModel.getTotalTracks() != null) {
            binding.firstLabel.setText(
                    FreqUtil.formatFrequencyNumber(playerModel.getTotalTracks(), browserType));
            binding.secondLabel.setText(
                    FreqUtil.getFrequencyUnit(playerModel.getTotalTracks(), browserType));
        } else {
            binding.firstLabel.setVisibility(View.INVISIBLE);
            binding.secondLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the visibility of the preset indicator.
     */
    private void updatePresetVisibility() {
        if (binding == null || binding.presetControl == null) return;
        Map<Action, Boolean> map = playerModel.getAvailableActions();
        // The preset number label is shown only when PRESET_MINUS is present and mapped to true.
        if (map.containsKey(Action.PRESET_MINUS)) {
            if (playerModel.getAvailableActions().get(Action.PRESET_MINUS))
                binding.presetControl.textView.setVisibility(View.VISIBLE);
            else
                binding.presetControl.textView.setVisibility(View.INVISIBLE);
        } else {
            binding.presetControl.textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The auto-preset availability last seen by updateButtonStates; the menu is invalidated only
     * when this flips.
     */
    private boolean autoPresetShown = false;

    /**
     * Updates the text in the general status message label.
     */
    private void updateStatusText() {
        if (binding == null) {
            return;
        }
        binding.bottomLabel.setVisibility(View.VISIBLE);
        // Each listed tuner status has its own message; any other status clears the label and
        // hides it.
        switch (deviceModel.getPlayerModel().getTunerPlayStatus()) {
            case SEEK_P:
                binding.bottomLabel.setText(R.string.nh);
                break;
            case SEEK_M:
                binding.bottomLabel.setText(R.string.mh);
                break;
            case RECEIVING:
                binding.bottomLabel.setText(R.string.lh);
                break;
            case INITIAL_SCAN:
                binding.bottomLabel.setText(R.string.ah);
                break;
            case AUTO_SCAN:
                binding.bottomLabel.setText(R.string.Wg);
                break;
            case BTM:
                binding.bottomLabel.setText(R.string.Yg);
                break;
            case GENERAL_ERROR:
                binding.bottomLabel.setText(R.string.E4);
                break;
            default:
                binding.bottomLabel.setText("");
                binding.bottomLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the band type icon
     */
    private void updateBandIconImage() {
        if (binding == null) {
            return;
        }
        // AM, MW and LW share one icon, and every other band uses the second.
        switch (browserType) {
            case AM:
            case MW:
            case LW:
                binding.iconView.setImageResource(R.drawable.J1);
                break;
            default:
                binding.iconView.setImageResource(R.drawable.K1);
        }
    }

    /**
     * Updates the channel name information on the screen based on the available
     * information.
     */
    private void updateStationText() {
        if (binding == null || binding.presetControl == null) return;
        String stationName = null;

        // A preset number above zero is appended to the band name. For example, if
        // getLocalizedName returned "FM" and the preset is 3, the title is "FM3"; with a null or
        // zero preset it is just "FM".
        if (playerModel.getTunerPresetNumber() != null && playerModel.getTunerPresetNumber() > 0) {
            stationName = browserType.getLocalizedName() + playerModel.getTunerPresetNumber();
        } else {
            stationName = browserType.getLocalizedName();
        }
        binding.titleText.setText(stationName);

        if (playerModel.getTrackNumber() != null) {
            binding.presetControl.textView.setText(TextUtils.toDisplayString(playerModel.getTrackNumber()));
        } else {
            binding.presetControl.textView.setText("");
        }
        // The frequency name is written only for the five listed bands; for any other type the
        // label is made visible but keeps its previous text.
        if (playerModel.getTunerFrequencyName() != null) {
            binding.fourthLabel.setVisibility(View.VISIBLE);
            switch (browserType) {
                case SW:
                case MW:
                case LW:
                case AM:
                case FM:
                    binding.fourthLabel.setText(playerModel.getTunerFrequencyName());
                    break;
            }
        } else {
            binding.fourthLabel.setVisibility(View.INVISIBLE);
            binding.fourthLabel.setText("");
        }
    }

    /**
     * Updates the enabled states of the UI buttons based on
     * the set of supported actions.
     */
    private void updateButtonStates(final Map<Action, Boolean> map) {
        if (binding == null || binding.presetControl == null) return;

        // Update the options menu
        boolean shouldShowAutoPreset = playerModel.getAvailableActions()
                .containsKey(Action.AUTO_PRESET);

        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which adds or removes the
        // auto-preset item; getActivity() is called without a null check here.
        if (autoPresetShown != shouldShowAutoPreset) {
            autoPresetShown = shouldShowAutoPreset;
            getActivity().invalidateOptionsMenu();
        }

        // The title label doubles as the band button wired to onBandClicked, and it is enabled
        // when BAND_PLUS is present, whatever its value.
        boolean enable = map.containsKey(Action.BAND_PLUS);
        binding.titleText.setEnabled(enable);

        // Prev/next preset and seek buttons
        setButtonState(binding.presetControl.button2, Action.PRESET_PLUS, map);
        setButtonState(binding.presetControl.button1, Action.PRESET_MINUS, map);
        setButtonState(binding.firstButton, Action.SEEK_BWD, map);
        setButtonState(binding.secondButton, Action.SEEK_FWD, map);
        updatePresetVisibility();
    }

    /**
     * Updates the UI Components
     */
    private void refreshUi() {
        // Callers include the bus handler and the observer, so the view work is always posted to
        // the UI thread; with no activity the refresh is skipped.
        final Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (binding == null) {
                    return;
                }
                // Recomputed first because the frequency, station and icon updaters below read
                // browserType.
                browserType = TunerBrowser.Type.fromBandType(playerModel.getTunerBandType());
                ActionBarUtil.updateToolbarTitle(getActivity(), playerModel.getDetectedFunctionSource(), browserType);
                final Map<Action, Boolean> map = playerModel.getAvailableActions();
                updateButtonStates(map);
                updateStatusText();
                updateFunctionStatus();
                updateFrequency();
                updateStationText();
                updateBandIconImage();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.k, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTunerAnalogPlayerBinding.inflate(inflater, container, false);
        // Fills title, subtitle and browserType before anything reads them; refreshUi later
        // replaces browserType.
        restoreArguments(getArguments());
        resetScrollPosition();

        showVolumeControl();
        this.logHelper = ScreenLogHelper.ofAuto(this, deviceId);

        // The preset buttons are wired only when the layout contains the preset control.
        if (binding != null) {
            if (binding.presetControl != null) {
                binding.presetControl.button1.setOnClickListener(this::onPresetMinusClicked);
                binding.presetControl.button2.setOnClickListener(this::onPresetPlusClicked);
            }
            binding.secondButton.setOnClickListener(this::onSeekForwardClicked);
            binding.firstButton.setOnClickListener(this::onSeekBackwardClicked);
            binding.titleText.setOnClickListener(this::onBandClicked);
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Stops model notifications before binding is cleared; any refresh still queued then finds
        // binding null and returns.
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        // unregister the instance not to receive events
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // One item opens the tuner browser; the other asks the controller for an auto preset.
        if (id == R.id.p5) {
            openTunerBrowser();
            return true;
        } else if (id == R.id.j) {
            playerController.autoPreset();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Before the services are bound there is no model, so the menu is left as inflated.
        if (playerModel == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Only the auto-preset item in its group is handled: when AUTO_PRESET is present it is
        // enabled from its map value and put in the overflow, otherwise it is removed from the
        // overflow.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getGroupId() == R.id.K && item.getItemId() == R.id.j) {
                if (playerModel.getAvailableActions().containsKey(Action.AUTO_PRESET)) {
                    item.setEnabled(playerModel.getAvailableActions().get(Action.AUTO_PRESET));
                    OverflowMenuUtil.addOverflowItem(activity, item);
                } else {
                    OverflowMenuUtil.removeOverflowItem(activity, item);
                }
            }
        }

        // For a source with PLAYER_ONLY navigation, the browser item is removed, so
        // openTunerBrowser cannot be reached from the menu.
        if (playerModel.getDetectedFunctionSource().getNavigationType() == FunctionSource.NavigationType.PLAYER_ONLY){
            menu.removeItem(R.id.p5);
        }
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

        // register the instance to receive events
        BusProvider.getBus().register(this);

        // With TalkBack on, the preset control layout is made focusable; the return only skips
        // this step when the layout is missing.
        if(getContext() != null && AccessibilityUtil.isTalkBackEnabled(getContext())) {
            if (binding == null || binding.presetControl == null) return;
            binding.presetControl.layout.setFocusable(true);
        }
    }

    protected void updateFunctionStatus() {
        if (binding == null) {
            return;
        }
        binding.thirdLabel.setVisibility(View.VISIBLE);

        // ON_AIR and every unlisted status hide the label; the listed statuses each show their own
        // message.
        switch (playerModel.getTunerPlayStatus()) {
            case NO_AF:
                binding.thirdLabel.setText(R.string.ch);
                break;
            case NO_TP:
                binding.thirdLabel.setText(R.string.eh);
                break;
            case NO_PI:
                binding.thirdLabel.setText(R.string.dh);
                break;
            case PI_HOLD:
                binding.thirdLabel.setText(R.string.ih);
                break;
            case TA_INTERRUPT:
                binding.thirdLabel.setText(R.string.oh);
                break;
            case ALARM_INTERRUPT:
                binding.thirdLabel.setText(R.string.Vg);
                break;
            case PRESET_MEMORY:
                binding.thirdLabel.setText(R.string.jh);
                break;
            case ON_AIR:
                binding.thirdLabel.setVisibility(View.INVISIBLE);
                break;
            default:
                binding.thirdLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Kept in a public field so the instance added in onSongPalServicesBound is the one removed in
     * onDestroyView.
     */
    public final Observer playerObserver = new Observer() {
        @Override
        public void update(Observable playerModel, Object arg) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Notifications that carry a ThumbnailInfo are ignored because this screen
                    // draws no artwork, and changes while not resumed are dropped. Since this
                    // already runs on the UI thread, the runOnUiThread inside refreshUi runs its
                    // work immediately.
                    if (!isResumed() || arg instanceof ThumbnailInfo) {
                        return;
                    }
                    refreshUi();
                }
            });
        }
    };

    /**
     * This is called by the event bus when the SongPal services are bound.
     *
     * @param event The connection event
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event, so no controller or observer is set.
        if (isDetached()) return;

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        // Get DeviceModel
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        // Grouping
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }

            zone = zoneModel.getCurrentZone();
            deviceModel = zone.getZoneDeviceModel();
        }

        // Get PlayerController
        playerController = deviceModel.getControllers().getPlayerController();
        // Set current Zone
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }

        // Observe models
        playerModel = deviceModel.getPlayerModel();
        this.deviceModel = deviceModel;
        playerModel.addObserver(playerObserver);

        // Play the requested content, if any
        if (subtitle != null) {
            playerController.playUri(subtitle);
        }

        // Draws the initial state at once instead of waiting for the first model change.
        refreshUi();
    }

    @Subscribe
    public void onSwipe(GestureTypeControlEvent event) {
        if (binding == null) {
            return;
        }
        // TOP seeks forward, DOWN seeks backward, LEFT steps to the next preset and RIGHT to the
        // previous one, each only when isActionSupported allows it. SCROLL passes the point and
        // distance to the scroll view.
        switch (event.getGestureType()) {
            case TOP:
                if (isActionSupported(Action.SEEK_FWD)) {
                    playerController.seekTunerForward();
                }
                break;

            case LEFT:
                if (isActionSupported(Action.PRESET_PLUS)) {
                    playerController.nextTunerPreset();
                }
                break;
            case RIGHT:
                if (isActionSupported(Action.PRESET_MINUS)) {
                    playerController.previousTunerPreset();
                }
                break;
            case DOWN:
                if (isActionSupported(Action.SEEK_BWD)) {
                    playerController.seekTunerBackward();
                }
                break;
            case SCROLL:
                if (binding.scrollView != null) {
                    binding.scrollView.handleScroll(event.getPoint(), event.getDistance());
                }
                break;
            default:
                // Other gestures are ignored.
        }
    }
}
