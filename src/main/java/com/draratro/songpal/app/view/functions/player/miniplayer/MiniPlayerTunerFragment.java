/*
 * Shows a compact radio tuner player whose logo and subtitle depend on the band. The title is the
 * preset number, and the subtitle shows the frequency, the FM/SW station name or a DAB label. It
 * has preset next and previous buttons, and tapping the content area opens the band's full tuner
 * screen. The arguments carry the playing function id, an optional content id and the first tuner
 * type. When the services-connected event arrives, the fragment finds the zone or device, observes
 * its player model, derives the tuner type from the model's band and, if a content id was given,
 * starts playing it. Model notifications and active-source events both update tunerType and
 * refresh the view on the UI thread while the fragment is resumed.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.browser.TunerBrowser.Type;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.tuner.FreqUtil;
import com.draratro.songpal.databinding.MiniplayerType2LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MiniPlayerTunerFragment extends PlayerBaseFragment implements OutOfBackStack {
    private static final String TAG = MiniPlayerTunerFragment.class.getSimpleName();

    // Layout

    private MiniplayerType2LayoutBinding binding;
    // preset button state

    private boolean autoPreset = false;
    // whether the text views of the current binding have been scaled
    private boolean textScaled = false;
    // Member
    private String playingFunctionId;
    /**
     * Optional item to play once a controller is available. While it is null, nothing is started
     * on connection.
     */
    private String contentId;

    /**
     * Chooses the logo, the subtitle rule and the destination screen. It starts from the arguments
     * and is later replaced from the model's band type and from source-change events.
     */
    private Type tunerType;

    /**
     * Each key is optional, and an absent key keeps the field's previous value.
     */
    private void readArguments(final Bundle args) {
        if (args != null) {
            if (args.containsKey("playing_function_id")) {
                playingFunctionId = args.getString("playing_function_id");
            }
            if (args.containsKey("play_content_id")) {
                contentId = args.getString("play_content_id");
            }
            if (args.containsKey("player_type")) {
                tunerType = Type.fromCode(args.getString("player_type"));
            }
        }
    }

    /**
     * Undoes font scaling above 1. Example: 14sp at density 2 and fontScale 1.3 is 36.4px; 36.4 /
     * 2.6 / 1.3 ≈ 10.77sp, which draws at 28px, the unscaled size. The textScaled guard keeps it
     * from running twice on one view.
     */
    private void scaleText(TextView info) {
        Configuration conf = getResources().getConfiguration();
        if (conf.fontScale > 1) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            info.setTextSize(info.getTextSize() / metrics.scaledDensity / conf.fontScale);
        }
    }

    /**
     * Non-positive values give an empty string, values below 100 are printed whole, and larger
     * ones keep the last two digits zero-padded: 12 gives prefix+"12", 203 gives prefix+"03".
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
     * Passes a null content id, so connecting to the services does not start any playback.
     */
    public static MiniPlayerTunerFragment newInstance(DeviceId targetUuid, String playingId, Type tunerType) {
        return newInstance(targetUuid, playingId, tunerType, null);
    }

    public static MiniPlayerTunerFragment newInstance(DeviceId targetUuid, String playingId, Type tunerType, String contentId) {
        final MiniPlayerTunerFragment fragment = new MiniPlayerTunerFragment();
        final Bundle argument = new Bundle();

        if (targetUuid != null) {
            argument.putSerializable("KEY_TARGET_UUID", targetUuid.getUuid());
        }
        argument.putString("playing_function_id", playingId);
        // tunerType must be non-null here because its code is read unconditionally.
        argument.putString("player_type", tunerType.getCode());
        // The content id key is written only when present, so readArguments leaves contentId null
        // otherwise.
        if (contentId != null) {
            argument.putString("play_content_id", contentId);
        }
        fragment.setArguments(argument);
        return fragment;
    }

    // PLayer control
    private void onPresetPlusClick(View view) {
        if (playerController != null) {
            playerController.nextTunerPreset();
        }
    }

    private void onPresetMinusClick(View view) {
        if (playerController != null) {
            playerController.previousTunerPreset();
        }
    }

    private void onShortcutClick(final View view) {
        if (playerModel == null) {
            return;
        }
        // The tap is logged only when a model is available; without one it does nothing.
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);
        // Pop the back stack down to its first entry
        for (int i = 1; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        final Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        // Unlike the arguments, the bundle carries no playing function id. The destination is the
        // screen tied to the current tunerType.
        bundle.putString("player_type", tunerType.getCode());
        bundle.putString("KEY_TO_CURRENT_PLAYER", MiniPlayerTunerFragment.class.getName());

        final FunctionSource source = playerModel.getFunctionSource();
        final ParcelableFunctionSource parcelableFunctionSource = new ParcelableFunctionSource(
                source);
        bundle.putParcelable("function_source", parcelableFunctionSource);

        BusProvider.getBus().post(new ScreenTransitionEvent(tunerType.getScreenId(), bundle));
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
        // Missing actions hide the button without freeing its space; present ones show it, with
        // the Boolean deciding whether it is enabled.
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
        // A null preset clears the title, while a non-positive one yields an empty string through
        // formatPresetNumber. In both cases the title stays visible.
        if (playerModel.getTunerPresetNumber() != null) {
            binding.titleText.setText(formatPresetNumber(playerModel.getTunerPresetNumber()));
        } else {
            binding.titleText.setText("");
        }
        binding.titleText.setVisibility(View.VISIBLE);
        binding.subtitleText.setVisibility(View.VISIBLE);
        // tunerType must be non-null for this switch. A type with no case here, such as UNKNOWN,
        // leaves the subtitle's previous text unchanged.
        switch (tunerType) {
            case GENERIC_TUNER:
                if (playerModel.getTunerFrequency() != null) {
                    binding.subtitleText.setText(FreqUtil.formatFrequency(playerModel.getTunerFrequency(), tunerType));
                } else {
                    binding.subtitleText.setText("");
                }
                break;
            case SW:
            case FM:
                // FM and SW prefer the broadcast station name, then fall back to the formatted
                // frequency, then to empty text.
                if (!TextUtils.isEmpty(playerModel.getPsName())) {
                    SpLog.debug(TAG, "Tuner PS name: " + playerModel.getPsName());
                    binding.subtitleText.setText(playerModel.getPsName());
                } else if (playerModel.getTunerFrequency() != null) {
                    binding.subtitleText.setText(FreqUtil.formatFrequency(playerModel.getTunerFrequency(), tunerType));
                } else {
                    binding.subtitleText.setText("");
                }
                break;
            case LW:
            case MW:
            case AM:
                if (playerModel.getTunerFrequency() != null) {
                    binding.subtitleText.setText(FreqUtil.formatFrequency(playerModel.getTunerFrequency(), tunerType));
                } else {
                    binding.subtitleText.setText("");
                }
                break;
            case DAB:
                // DAB tries the service label, then the component label, then the ensemble label,
                // and shows the first non-empty one.
                if (!TextUtils.isEmpty(playerModel.getDabServiceLabel())) {
                    binding.subtitleText.setText(playerModel.getDabServiceLabel());
                } else if (!TextUtils.isEmpty(playerModel.getDabComponentLabel())) {
                    binding.subtitleText.setText(playerModel.getDabComponentLabel());
                } else if (!TextUtils.isEmpty(playerModel.getDabEnsembleLabel())) {
                    binding.subtitleText.setText(playerModel.getDabEnsembleLabel());
                } else {
                    binding.subtitleText.setText("");
                }
                break;
        }
    }

    private void applyActions(Map<Action, Boolean> actionMap) {
        //update preset auto button
        boolean isAutoPreset = playerModel.getAvailableActions().containsKey(Action.AUTO_PRESET);
        if (autoPreset != isAutoPreset) {
            autoPreset = isAutoPreset;
            getActivity().invalidateOptionsMenu();
        }

        // The preset buttons follow the PRESET_PLUS and PRESET_MINUS entries of the passed map.
        updateButton(binding.nextButton, Action.PRESET_PLUS, actionMap);
        updateButton(binding.prevButton, Action.PRESET_MINUS, actionMap);
    }

    /**
     * Fragment Life-Cycle
     **/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate layout
        binding = MiniplayerType2LayoutBinding.inflate(inflater, container, false);
        // read arguments
        readArguments(getArguments());
        // setup UI components
        binding.contentView.setOnClickListener(view -> onShortcutClick(view));
        binding.nextButton.setOnClickListener(view -> onPresetPlusClick(view));
        binding.prevButton.setOnClickListener(view -> onPresetMinusClick(view));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        // unregister for song pal service
        BusProvider.getBus().unregister(this);

        binding = null;
        // Cleared with the binding so the next view's text views are scaled exactly once.
        textScaled = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scaling happens as soon as a binding exists. The band icon and texts need deviceModel, which
     * is set by onSongPalServicesBound.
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
        binding.artworkView.setImageResource(getTunerIconRes(tunerType));
        binding.artworkView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.miniplayer_icon_background));

        updateDisplay();
    }

    /**
     * Takes the notifying object as the current playerModel and recomputes tunerType from its band
     * before refreshing. This way a band switch on the device changes the icon and subtitle rule.
     */
    public final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            playerModel = (PlayerModel) observable;
            tunerType = Type.fromBandType(playerModel.getTunerBandType());
            onModelChanged();
        }
    };

    /**
     * Runs on the UI thread because it touches views. A null activity drops the change.
     */
    public void onModelChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the refresh when the fragment is paused or its view is gone; the
                    // change is not queued.
                    if (!isResumed() || binding == null) {
                        return;
                    }
                    updateDisplay();
                    applyActions(playerModel.getAvailableActions());
                    // Updates the icon here because this path does not call updateLayout.
                    binding.artworkView.setImageResource(getTunerIconRes(tunerType));
                }
            });
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Register for SongPal Service
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        if (isDetached()) {
            return;
        }
        final FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        // Get parameters from the device and the device model
        zoneModel = service.getZoneModel(deviceId);
        if (zoneModel != null) {
            zone = zoneModel.getCurrentZone();
            if (zone == null) {
                return;
            }
            deviceModel = zone.getZoneDeviceModel();
        } else {
            deviceModel = service.getDeviceModel(deviceId);
        }

        if (deviceModel == null) {
            return;
        }
        playerController = deviceModel.getControllers().getPlayerController();
        // Only set when a zone was found, so the controller acts on that zone.
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }
        // Detaches from any previous model so a repeated connection event does not leave two
        // models observed.
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        playerModel = deviceModel.getPlayerModel();
        playerModel.addObserver(modelObserver);
        // The model's band replaces the tuner type given in the arguments.
        tunerType = Type.fromBandType(playerModel.getTunerBandType());

        // contentId is not cleared, so this runs on every connection event while it is set.
        if (contentId != null) {
            playerController.playUri(contentId);
        }

        // Draws the current state now instead of waiting for a model notification.
        updateLayout();
    }

    @Subscribe
    public void onSourceChange(ActiveFunctionSourceEvent event) {
        SpLog.debug(TAG, "onSourceChange");
        // Ignores events for other devices. For zone devices it also requires the event's zone to
        // equal the current zone, so a missing current zone ignores every event.
        if (!deviceId.equals(event.getDeviceId())
                || (zoneModel != null && (zoneModel.getCurrentZone() == null
                        || !(zoneModel.getCurrentZone().equals(event.getZone()))))) {
            return;
        }
        // Re-read the tuner type from the new source and refresh the mini-player
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    // Maps the new source's type to a screen id and then to a tuner type.
                    tunerType = Type.fromScreenId(ScreenId.fromSourceType(event.getFunctionSource().getType()));
                    SpLog.debug(TAG, "New tuner type: " + tunerType);
                    switch (tunerType) {
                        // tunerType has already been set to UNKNOWN, so a later updateDisplay
                        // leaves the subtitle text unchanged.
                        case UNKNOWN:
                            // Ignore footer layout whose type is unknown.
                            return;
                        // A generic tuner source is narrowed to the model's actual band when a
                        // model is present.
                        case GENERIC_TUNER:
                            if (playerModel != null) {
                                tunerType = Type.fromBandType(playerModel.getTunerBandType());
                            }
                            break;
                    }
                    // Redraws the icon and texts for the new type; button states wait for the next
                    // model notification.
                    updateLayout();
                }
            });
        }
    }
}
