/*
 * Shows the player's volume area and, once the app's services are bound, connects it to either a
 * multi-room group's volume or a single device's volume. A services-connection event from the bus
 * picks the source: the group model if one exists for deviceId, otherwise the device model or the
 * current zone's device model. Each path builds a VolumeButtonHandler and a VolumeSeekbarHandler
 * over the same layout views. onResume attaches them and onPause detaches them. The first button
 * opens a group volume dialog and is shown only on the group path.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;
import com.draratro.songpal.databinding.PlayCommonVolumeControlAreaLayoutBinding;
import com.draratro.songpal.databinding.VolumeControlFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class VolumeControlFunctionFragment extends PlayerBaseFragment implements OutOfBackStack {
    private FoundationService foundationService;

    private static final String logTag = VolumeControlFunctionFragment.class.getSimpleName();
    private PlaybackService playbackService;

    /**
     * Contents View
     */
    private VolumeControlFragmentBinding binding;

    /**
     * Handlers
     */
    private VolumeButtonHandler buttonHandler;
    private VolumeSeekbarHandler seekbarHandler;

    /**
     * Only logs and returns when the device has no group model at that moment.
     */
    private void showGroupVolumeDialog(final View view) {
        final MrGroupModel groupModel = foundationService.getMrGroupModel(deviceId);
        if (groupModel == null) {
            SpLog.info(logTag, "Group model is null");
            return;
        }

        final MrGroupVolumeControlDialogFragment dialog = new MrGroupVolumeControlDialogFragment();
        dialog.setGroupModel(groupModel);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * deviceId may be null, in which case no target key is stored in the arguments.
     */
    public static VolumeControlFunctionFragment newInstance(final DeviceId deviceId) {
        final VolumeControlFunctionFragment fragment = new VolumeControlFunctionFragment();

        final Bundle bundle = new Bundle();

        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Group path: the controller and model come from the group, and the button handler is built
     * without the playback service, never hides the mute button and gets no click callback.
     */
    private void setupGroupVolume(final MrGroupModel groupModel) {
        volumeControllable = groupModel.getVolumeController();
        volumeModel = groupModel.getVolumeModel();

        final PlayCommonVolumeControlAreaLayoutBinding volumeControlArea = binding.volumeControlArea;
        // The third and second buttons serve as up and down, and the checkable button as mute.
        buttonHandler = new VolumeButtonHandler(
                volumeControlArea.thirdButton,
                volumeControlArea.secondButton,
                volumeControlArea.checkableButton,
                volumeModel,
                volumeControllable,
                false,
                playbackService,
                false, false,
                null
        );
        seekbarHandler = new VolumeSeekbarHandler(
                binding.volumeControlArea.volumeSeekBar,
                volumeModel,
                volumeControllable,
                true,
                playbackService,
                false,
                null
        );

        // The group dialog button is made visible only on this path.
        binding.volumeControlArea.firstButton.setVisibility(View.VISIBLE);
    }

    /**
     * Device path: returns quietly, with no handlers built, when the device model, its zone model
     * or its current zone is missing.
     */
    private void setupDeviceVolume() {
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        // use the device model of the current zone
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            zone = zoneModel.getCurrentZone();
            deviceModel = zone.getZoneDeviceModel();
        }

        volumeControllable = deviceModel.getControllers().getVolumeController(playbackService);
        volumeModel = deviceModel.getVolumeModel(playbackService);

        // set current zone
        if (zone != null && playerController != null) {
            playerController.setCurrentZone(zone);
        }
        this.deviceModel = deviceModel;

        final PlayCommonVolumeControlAreaLayoutBinding volumeControlArea = binding.volumeControlArea;
        // Only mobile devices tie the buttons to the playback service. Long presses are logged
        // like clicks, and mute clicks are not logged.
        buttonHandler = new VolumeButtonHandler(
                volumeControlArea.thirdButton,
                volumeControlArea.secondButton,
                volumeControlArea.checkableButton,
                volumeModel,
                volumeControllable,
                false, playbackService,
                deviceModel.isMobileDevice(),
                false,
                new VolumeButtonHandler.ButtonClickCallback() {
                    @Override
                    public void onUpClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_UP, AlEventName.SELECTED_UI_PLAYER);
                    }
                    @Override
                    public void onDownClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_DOWN, AlEventName.SELECTED_UI_PLAYER);
                    }
                    @Override
                    public void onUpLongClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_UP, AlEventName.SELECTED_UI_PLAYER);
                    }
                    @Override
                    public void onDownLongClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_DOWN, AlEventName.SELECTED_UI_PLAYER);
                    }
                    @Override
                    public void onMuteClick() {
                    }
                }
        );
        seekbarHandler = new VolumeSeekbarHandler(
                binding.volumeControlArea.volumeSeekBar,
                volumeModel,
                volumeControllable,
                false,
                playbackService,
                deviceModel.isMobileDevice(),
                new VolumeSeekbarHandler.SliderClickCallback() {
                    @Override
                    public void onSliderReleased() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_SLIDER, AlEventName.SELECTED_UI_PLAYER);
                    }
                }
        );

        // INVISIBLE rather than GONE keeps the unused group button's space in the layout.
        binding.volumeControlArea.firstButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = VolumeControlFragmentBinding.inflate(inflater, container, false);
        final RlPassTouchView view = binding.getRoot();

        // Registered here and unregistered in onDestroyView, so service events are handled only
        // while a view exists.
        BusProvider.getBus().register(this);

        binding.volumeControlArea.firstButton.setOnClickListener((v -> showGroupVolumeDialog(v)));

        return view;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);

        // Dropped so the destroyed view hierarchy is not kept alive after onDestroyView.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The null checks cover a pause before the services are bound, when no handlers exist yet.
        if (buttonHandler != null) {
            buttonHandler.detachListeners();
        }
        if (seekbarHandler != null) {
            seekbarHandler.detach();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handlers built by a services event that arrives after this call are not attached until
        // the next onResume.
        if (buttonHandler != null) {
            buttonHandler.attachListeners();
        }
        if (seekbarHandler != null) {
            seekbarHandler.attach();
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Ignores the event once the fragment is detached.
        if (isDetached()) {
            return;
        }

        // Both services are stored before the null check, so they reflect the latest event even
        // when setup is skipped.
        foundationService = event.getFoundationService();
        playbackService = event.getPlaybackService();

        if (foundationService == null) {
            return;
        }

        final MrGroupModel mrGroupModel = foundationService.getMrGroupModel(deviceId);
        foundationService.getMcGroupModel(deviceId);

        // A group model takes precedence over the single-device setup.
        if (mrGroupModel != null) {
            setupGroupVolume(mrGroupModel);
        } else {
            setupDeviceVolume();
        }
    }
}
