/*
 * Waits for the target device to come near the phone over BLE, then chooses the next setup screen.
 * After the service-bound bus event, an McInitialSequence is created and starts checking
 * proximity, provided BLUETOOTH_CONNECT is granted. Meanwhile a looping animation runs and the
 * title shows the device name. When proximity is reached, the setup action selects Wi-Fi password
 * input, the auto-pairing screen, or the system Bluetooth settings guide. An error or lost
 * proximity disposes the sequence and shows a back-to-device-list dialog.
 */
package com.draratro.songpal.app.view.oobe;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.param.ModelFeature;
import com.draratro.songpal.ble.client.param.NwSetupStatus;
import com.draratro.songpal.ble.client.param.SupportedApp;
import com.draratro.songpal.ble.logic.McInitialSequence;
import com.draratro.songpal.ble.logic.McInitialSequenceError;
import com.draratro.songpal.databinding.BlesetupGuideProximityLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

/**
 * Shares the connection-status handling and troubleshooting link with the auto-pairing screen
 * through BtParingBlockBaseFragment.
 */
public class BleSetupProximityFragment extends BtParingBlockBaseFragment implements LoggableScreen {
    private static final String logTag = BleSetupProximityFragment.class.getSimpleName();

    /**
     * Created once in startInitialSequence, disposed but not cleared on failure, and disposed and
     * cleared in onDestroyView.
     */
    private McInitialSequence initialSequence;
    private BlesetupGuideProximityLayoutBinding binding;
    /**
     * Set only by the service-bound event; the proximity callback uses it without a null check
     * because a sequence exists only after this is set.
     */
    private FoundationService foundationService;

    private final McInitialSequence.EventListener eventListener = new McInitialSequence.EventListener() {
        // onConnected only logs; the proximity result arrives through onProximityReached, and a
        // lost proximity is handled as a failure, on the same error path as onError.
        @Override
        public void onConnected() {
            SpLog.debug(logTag, "McInitialSequence onConnected");
        }

        @Override
        public void onModelFeatures(List<ModelFeature> modelFeatures) {

        }

        @Override
        public void onModelFeaturesError(McInitialSequenceError error) {

        }

        @Override
        public void onNwSettingStatus(Map<SupportedApp, NwSetupStatus> settingStatusMap) {

        }

        @Override
        public void onNwSettingStatusError(McInitialSequenceError error) {

        }

        @Override
        public void onSequenceCompleted() {

        }

        @Override
        public void onError(McInitialSequenceError result) {
            SpLog.warn(logTag, "McInitialSequence onErrorOccurred");
            stopSequenceAndShowError();
        }

        @Override
        public void onProximityReached() {
            // The action from getSetupAction() is used first. When it is NONE, the device model's
            // own action replaces it.
            DeviceModel.SetupAction action = getSetupAction();
            DeviceId deviceId = getTargetDeviceId();
            if (action == DeviceModel.SetupAction.NONE) {
                DeviceModel model = foundationService.getDeviceModel(deviceId);
                if (model == null) {
                    SpLog.warn(logTag, "Target DeviceModel is not foulnd.");
                    return;
                }
                action = model.getSetupAction();
            }

            // Any action that matches no case, such as NONE coming from the model, pushes nothing,
            // and the screen stays as it is.
            switch (action) {
                case BLE_SETUP_WIFI_CONNECTION:
                    // The Wi-Fi screen gets the resolved action, not the original NONE, and is
                    // pushed with a null tag.
                    WlanSetupPasswordInputFragment fragment = WlanSetupPasswordInputFragment.newInstance(deviceId, action);
                    pushFragment(fragment, null);
                    break;
                case BLE_SETUP_BT_AUTO_PAIRING:
                    // Pushed with its class name as the tag.
                    pushFragment(BleSetupNotificationFragment.newInstance(deviceId), BleSetupNotificationFragment.class.getName());
                    break;
                case BLE_SETUP_BT_MANUAL_PAIRING:
                    openSystemBtSettingGuide();
                    break;
            }
        }

        @Override
        public void onProximityLost() {
            SpLog.warn(logTag, "McInitialSequence onProximityCheckFinishedFailure");
            stopSequenceAndShowError();
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnectFailed(GattError error) {

        }

        @Override
        public void onDisconnectFailed(GattError error) {

        }
    };

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_BLE_NEARBY_DETECTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is valid until onDestroyView clears it; setDeviceNameText and
        // startProximityAnimation check it for null.
        binding = BlesetupGuideProximityLayoutBinding.inflate(inflater, container, false);
        setupTroubleshootingLink(binding.bodyText);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        registerKeyConsumer();

        // The animation starts after the binding exists. It casts the image background to
        // AnimationDrawable, so the layout must supply one.
        startProximityAnimation();

        binding.prevButton.getRoot().setOnClickListener(this::onBackButtonClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        // Unregistering first prevents a late service event from creating a sequence after the
        // view is gone.
        BusProvider.getBus().unregister(this);

        if (initialSequence != null) {
            initialSequence.dispose();
            initialSequence = null;
        }

        binding = null;

        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void onStop() {
        LoggerWrapper.logScreenLeft(this);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BusProvider.getBus().register(this);
    }

    private void onBackButtonClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * SongPal Service 接続イベントの購読
     *
     * @param event イベント
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // When isDetached() is true the event is dropped and the service reference stays unset.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        // Without BLUETOOTH_CONNECT no sequence is created, so the screen keeps animating with
        // nothing to advance it, though the device name is still refreshed.
        if(PermissionUtil.isBluetoothConnectGranted()) {
            startInitialSequence();
        } else {
            SpLog.debug(logTag, "onSongPalServicesBound BLUETOOTH_CONNECT not granted");
        }
        // The title update is posted to the main thread and runs whether or not the permission
        // check passed.
        postToMainThread(this::refreshDeviceName);
    }
    private void refreshDeviceName() {
        setDeviceNameText();
    }

    public static BleSetupProximityFragment newInstance(DeviceId deviceId, DeviceModel.SetupAction action) {
        BleSetupProximityFragment fragment = new BleSetupProximityFragment();
        fragment.setArguments(OobeBaseFragment.createArgumentsWithAction(deviceId, action));
        return fragment;
    }

    /**
     * foundationService is dereferenced directly here; the only caller runs after
     * onSongPalServicesBound has assigned it.
     */
    private void setDeviceNameText() {
        final DeviceId targetDeviceId = getTargetDeviceId();
        final DeviceModel targetDeviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (targetDeviceModel == null) {
            return;
        }

        if (binding != null && binding.titleText != null) {
            binding.titleText.setText(
                    this.getString(R.string.M6,
                            DeviceUtil.getCapabilityName(targetDeviceModel.getDevice().getCapability())));
        }
    }

    /**
     * The guide gets the target device id plus the integer 0 under the key BT_GUIDE_SETTINGS_TYPE,
     * and is pushed with its class name as the tag.
     */
    private void openSystemBtSettingGuide() {
        SystemBtSettingGuideFragment fragment = new SystemBtSettingGuideFragment();
        Bundle arguments = OobeBaseFragment.createArguments(getTargetDeviceId());
        arguments.putInt("BT_GUIDE_SETTINGS_TYPE", 0);
        fragment.setArguments(arguments);
        pushFragment(fragment, SystemBtSettingGuideFragment.class.getName());
    }

    /**
     * A missing service, model or BleDevice only logs and returns, leaving the screen without a
     * sequence or a dialog.
     */
    private void startInitialSequence() {
        if (foundationService == null) {
            SpLog.warn(logTag, "Foundation service is not bound");
            return;
        }
        DeviceId targetDeviceId = getTargetDeviceId();
        DeviceModel targetDeviceModel = foundationService.getDeviceModel(targetDeviceId);

        if (targetDeviceModel == null) {
            SpLog.warn(logTag, "targetDeviceModel is not obtained");
            return;
        }

        final BleDevice targetBleDevice = targetDeviceModel.getDevice().getBleDevice();
        if (targetBleDevice == null) {
            SpLog.warn(logTag, "targetBleDevice is not obtained");
            return;
        }

        // The null guard stops a repeated service event from starting a second proximity check.
        if (initialSequence == null) {
            initialSequence = McInitialSequence.create(targetBleDevice, eventListener);
            initialSequence.startCheckingProximity();
        }
    }

    /**
     * The sequence is disposed but the reference is kept, so a later startInitialSequence call
     * does not create another. The dialog is shown only while isResumed() holds.
     */
    private void stopSequenceAndShowError() {
        if (initialSequence != null) {
            initialSequence.dispose();
        }

        if (isResumed()) {
            postToMainThread(() -> showBackToDeviceListDialog());
        }
    }

    private void showBackToDeviceListDialog() {
        // Built with type BACK_TO_DEVICE_LIST and shown with the OkDialogFragment class name as
        // its tag.
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.h4)
                .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST)
                .build();
        dialog.show(getActivity().getSupportFragmentManager(), OkDialogFragment.class.getName());
    }

    /**
     * The null check covers a call made before inflation or after onDestroyView.
     */
    private void startProximityAnimation() {
        if (binding != null) {
            ((AnimationDrawable) binding.imageView.getBackground()).start();
        }
    }
}
