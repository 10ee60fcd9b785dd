/*
 * Shows a compact SiriusXM player with a fixed logo, the preset number as the title, and the
 * channel name or id as the subtitle. It also has preset next and previous buttons, and tapping
 * the content area opens the full SXM screen. onCreateView inflates the view and wires the clicks,
 * and onViewCreated registers the fragment on the event bus. When the services-connected event
 * arrives, the fragment finds the device (or the current zone's device), takes its player
 * controller and model, observes the model and fills the layout. Model changes are applied on the
 * UI thread only while the fragment is resumed, and onDestroyView undoes the observer and bus
 * registrations.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.databinding.MiniplayerType2LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.Map;
import java.util.Observer;

public class MiniPlayerSxmFragment extends PlayerBaseFragment implements OutOfBackStack {
    private static final String TAG = MiniPlayerSxmFragment.class.getSimpleName();

    // Layout

    private MiniplayerType2LayoutBinding binding;

    // Member

    private String playingFunctionId;
    // preset button state
    private boolean autoPreset = false;
    // whether the text views of the current binding were already scaled
    private boolean textScaled = false;

    /**
     * Reads only the playing function id. A null bundle or a missing key leaves the previous
     * value, possibly null, in place. The id is passed on unchanged when the shortcut opens the
     * SXM screen.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("playing_function_id")) {
                playingFunctionId = args.getString("playing_function_id");
            }
        }
    }


    /**
     * Prefers the channel name and falls back to the channel id as text. When both are null it
     * returns an empty string, so the subtitle is cleared rather than left with stale text.
     */
    public static String getPlayingText(PlayerModel playerModel) {
        if (playerModel.getSxmChannelName() != null) {
            return playerModel.getSxmChannelName();
        } else if (playerModel.getSxmChannelId() != null) {
            return String.valueOf(playerModel.getSxmChannelId());
        }
        return "";

    }

    /**
     * Cancels the user's font-scale enlargement so the text keeps its designed size. getTextSize
     * is in pixels, and scaledDensity already includes fontScale. Example: 14sp at density 2 and
     * fontScale 1.3 is 36.4px, and 36.4 / 2.6 / 1.3 ≈ 10.77sp, which renders at 28px, the size of
     * 14sp at scale 1. Scales at or below 1 are left alone. Applying it twice would shrink the
     * text again, hence the textScaled guard.
     */
    private void scaleText(TextView info) {
        Configuration conf = getResources().getConfiguration();
        if (conf.fontScale > 1) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            info.setTextSize(info.getTextSize() / metrics.scaledDensity / conf.fontScale);
        }
    }

    /**
     * Zero or negative gives an empty string. Values below 100 follow the prefix as is, and larger
     * values keep only their last two digits, zero-padded: 7 gives prefix+"7", 105 gives
     * prefix+"05", 100 gives prefix+"00". Locale.ENGLISH keeps ASCII digits whatever the device
     * locale.
     */
    private String formatPresetNumber(int presetNumber) {
        if (presetNumber <= 0) {
            return "";
        }

        StringBuilder presetText = new StringBuilder();
        presetText.append(getString(R.string.preset_prefix));
        if (presetNumber < 100) {
            presetText.append(String.format(Locale.ENGLISH, "%d", presetNumber));
        } else {
            presetText.append(String.format(Locale.ENGLISH, "%02d", presetNumber % 100));
        }
        return presetText.toString();
    }

    /**
     * The target uuid is stored only when a device id is given. The playing id is always stored,
     * even when null, under the key readArguments reads back.
     */
    public static MiniPlayerSxmFragment newInstance(DeviceId targetUuid, String playingId) {
        final MiniPlayerSxmFragment fragment = new MiniPlayerSxmFragment();
        final Bundle argument = new Bundle();

        if (targetUuid != null) {
            argument.putSerializable("KEY_TARGET_UUID", targetUuid.getUuid());
        }
        argument.putString("playing_function_id", playingId);

        fragment.setArguments(argument);
        return fragment;
    }

    // PLayer control
    private void onPresetPlusClick(View view) {
        // playerController is set only by onSongPalServicesBound, so taps before the services
        // connect do nothing.
        if (playerController != null) {
            playerController.nextTunerPreset();
        }
    }

    private void onPresetMinusClick(View view) {
        if (playerController != null) {
            playerController.previousTunerPreset();
        }
    }

    // SiriusXM player shortcut
    private void onShortcutClick(View view) {
        // Without a model there is no function source to hand to the full player, so the tap is
        // ignored and not logged.
        if (playerModel == null) {
            return;
        }
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);
        final Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        bundle.putString("playing_function_id", playingFunctionId);
        bundle.putString("KEY_TO_CURRENT_PLAYER", MiniPlayerSxmFragment.class.getName());

        // The current function source is wrapped as a Parcelable so it can travel in the Bundle to
        // the destination screen.
        final FunctionSource source = playerModel.getFunctionSource();
        final ParcelableFunctionSource parcelableFunctionSource = new ParcelableFunctionSource(
                source);
        bundle.putParcelable("function_source", parcelableFunctionSource);

        // The screen change is only requested here; whatever subscribes to ScreenTransitionEvent
        // on the bus carries it out.
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.SXM, bundle));
    }

    //UI State Update

    /**
     * Update specified action UI state
     *
     * @param button    Button to be changed it's UI state
     * @param action    Player action
     * @param actionMap actionMap
     */
    private void updateButton(View button, Action action, Map<Action, Boolean> actionMap) {
        // An action missing from the map hides the button but keeps its space (INVISIBLE, not
        // GONE). A present action shows the button, and its Boolean decides whether it is enabled.
        if (actionMap.keySet().contains(action)) {
            button.setEnabled(actionMap.get(action));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    private void updateDisplay() {
        if (binding == null || playerModel == null) {
            return;
        }
        // A null or non-positive preset hides the title instead of showing an empty one.
        if (playerModel.getPresetNumber() == null || playerModel.getPresetNumber() < 1) {
            binding.titleText.setVisibility(View.INVISIBLE);
        } else {
            binding.titleText.setText(formatPresetNumber(playerModel.getPresetNumber()));
            binding.titleText.setVisibility(View.VISIBLE);
        }
        // The subtitle is always made visible, even when getPlayingText returns an empty string.
        binding.subtitleText.setText(getPlayingText(playerModel));
        binding.subtitleText.setVisibility(View.VISIBLE);
    }

    private void applyActions(Map<Action, Boolean> actionMap) {
        //update preset auto button
        boolean isAutoPreset = playerModel.getAvailableActions().containsKey(Action.AUTO_PRESET);
        // The auto-preset flag is read from the model's own action map, not from actionMap. The
        // options menu is rebuilt only when the flag flips, so repeated notifications with the
        // same state cost nothing.
        if (autoPreset != isAutoPreset) {
            autoPreset = isAutoPreset;
            getActivity().invalidateOptionsMenu();
        }

        updateButton(binding.nextButton, Action.PRESET_PLUS, actionMap);
        updateButton(binding.prevButton, Action.PRESET_MINUS, actionMap);
    }

    /**
     * Fragment Life-Cycle
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        binding = MiniplayerType2LayoutBinding.inflate(inflater, container, false);
        // A new binding holds fresh, unscaled text views, so the flag is reset and updateLayout
        // scales them once.
        textScaled = false;
        RelativeLayout rootView = binding.getRoot();
        // read arguments
        readArguments(getArguments());
        // setup UI components
        binding.contentView.setOnClickListener(view -> onShortcutClick(view));
        binding.nextButton.setOnClickListener(view -> onPresetPlusClick(view));
        binding.prevButton.setOnClickListener(view -> onPresetMinusClick(view));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        // The observer is removed before the binding is dropped, so later model notifications no
        // longer reach this fragment. Unregistering from the bus pairs with the registration in
        // onViewCreated.
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        // unregister for song pal service
        BusProvider.getBus().unregister(this);

        // With binding null, updateDisplay and updateLayout return early until a new view is
        // created.
        binding = null;
        super.onDestroyView();
    }

    /**
     * Text scaling runs as soon as a binding exists, even before any device is known. The logo and
     * texts wait for deviceModel, which only onSongPalServicesBound sets.
     */
    protected void updateLayout() {
        if (binding == null) {
            return;
        }
        if (!textScaled) {
            scaleText(binding.titleText);
            scaleText(binding.subtitleText);
            textScaled = true;
        }
        if (deviceModel == null) {
            return;
        }

        // Update logo icon
        binding.artworkView.setImageResource(R.drawable.miniplayer_sxm_icon);
        binding.artworkView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.miniplayer_icon_background));

        // Fills the preset title and channel subtitle once the logo is set. The button states are
        // left to the model-change path.
        updateDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The observable and its argument are ignored; every notification triggers a full refresh from
     * the current playerModel.
     */
    public final Observer modelObserver = (observable, obj) -> onModelChanged();

    /**
     * The refresh touches views, so it is posted to the UI thread. A null activity means the
     * fragment is not attached, and the change is dropped.
     */
    public void onModelChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Changes arriving while the fragment is not resumed are dropped, not queued.
                    // The screen catches up only on the next notification or services-connected
                    // event.
                    if (!isResumed()) {
                        return;
                    }

                    updateDisplay();
                    applyActions(playerModel.getAvailableActions());
                }
            });
        }
    }

    /**
     * Bus registration here is paired with unregister in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SpLog.debug(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Register for SongPal Service
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        // A detached fragment has no host to show anything in, so the connection event is ignored.
        if (isDetached()) {
            return;
        }
        final FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        // Get parameters from the device and the device model
        DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }
        // For zone devices, the device model is swapped for the current zone's device model.
        // Without a current zone the event is dropped and no state is changed.
        if (deviceModel.isZoneDevice()) {
            final ZoneModel zoneModel = service.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            zone = zoneModel.getCurrentZone();
            deviceModel = zone.getZoneDeviceModel();
        }

        playerController = deviceModel.getControllers().getPlayerController();
        // The zone field is set only on the zone path, and the controller is told to act on that
        // zone.
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }
        // Detaching from the previous model first keeps a repeated connection event from leaving
        // this fragment observing two models.
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        playerModel = deviceModel.getPlayerModel();

        // deviceModel is assigned before updateLayout below, which returns early while it is null.
        this.deviceModel = deviceModel;
        playerModel.addObserver(modelObserver);

        // Draws the current state right away instead of waiting for the model's first change
        // notification.
        updateLayout();
    }
}
