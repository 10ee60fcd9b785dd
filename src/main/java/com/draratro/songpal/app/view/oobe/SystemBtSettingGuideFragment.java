/*
 * Guides the user to pair a device through the system Bluetooth settings, and for guide type 0
 * also runs a BLE manual pairing sequence against the target device. The foundation service
 * arrives through the services-connected bus event. That handler stores the service and, when the
 * type and Bluetooth connect permission allow it, starts the sequence once per view. Sequence
 * failures release the sequence and, if the screen is resumed, post a dialog that leads back to
 * the device list. Each resume scans known devices for one that is missing from the registry but
 * tandem-connected, and hands it to AddDeviceActivity.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.McManualPairingSequence;
import com.draratro.songpal.ble.logic.McManualPairingSequenceError;
import com.draratro.songpal.databinding.BtpairingBtsettingsLayoutBinding;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Set;

/**
 * Guide to pair the device from the system Bluetooth settings.
 */
public class SystemBtSettingGuideFragment extends BtParingBlockBaseFragment
        implements LoggableScreen {

    private static final String TAG = SystemBtSettingGuideFragment.class.getSimpleName();

    /**
     * Holds a value only between onCreateView and onDestroyView, and is set before
     * updateLayoutMargins runs.
     */
    private BtpairingBtsettingsLayoutBinding binding;

    private FoundationService foundationService;

    /**
     * Created at most once per view by startPairing. It is released on success, on failure and in
     * onDestroyView, but set back to null only in onDestroyView, so startPairing creates a new one
     * only for a new view.
     */
    private McManualPairingSequence pairingSequence;

    /**
     * Most callbacks only log. The three failure callbacks go to handlePairingFailure, and a
     * written mode releases the sequence.
     */
    private final McManualPairingSequence.EventListener pairingListener = new McManualPairingSequence.EventListener() {
        @Override
        public void onProximityDetected() {
            SpLog.warn(TAG, "McManualPairingSequence onProximityCheckFinishedSuccess");
        }

        @Override
        public void onConnected() {
            SpLog.warn(TAG, "McManualPairingSequence onGattConnectedSuccess");
        }

        @Override
        public void onConnectFailed(GattError error) {
            SpLog.warn(TAG, "McManualPairingSequence onGattConnectedFailure");
        }

        @Override
        public void onModeWritten() {
            SpLog.warn(TAG, "McManualPairingSequence onSequenceFinishedSuccess");
            if (pairingSequence != null) {
                pairingSequence.release();
            }
        }

        @Override
        public void onDisconnected() {
            SpLog.warn(TAG, "McManualPairingSequence onGattDisconnectedSuccess");
        }

        @Override
        public void onDisconnectFailed(GattError error) {
            SpLog.warn(TAG, "McManualPairingSequence onGattDisconnectedFailure");
            handlePairingFailure();
        }

        @Override
        public void onWriteFailed() {
            SpLog.warn(TAG, "McManualPairingSequence onSequenceFinishedFailure");
            handlePairingFailure();
        }

        @Override
        public void onError(McManualPairingSequenceError error) {
            SpLog.warn(TAG, "McManualPairingSequence onErrorOccurred");
            handlePairingFailure();
        }
    };

    /**
     * May run on a callback thread, so the dialog is posted to the main thread. It is shown only
     * when isResumed() returns true.
     */
    private void handlePairingFailure() {
        if (pairingSequence != null) {
            pairingSequence.release();
        }
        if (isResumed()) {
            postToMainThread(this::showBackToDeviceListDialog);
        }
    }

    @Override
    public AlScreen getScreen() {
        // Guide type 0 is logged as the manual pairing execution screen; any other type, or no
        // type, is logged as the add-device pairing screen.
        return isBtGuideSettingsType() ?
               AlScreen.OOBE_BLE_BT_MANUAL_PAIRING_EXECUTION :
               AlScreen.ADD_DEVICE_PAIR_BT_DEVICE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = BtpairingBtsettingsLayoutBinding.inflate(inflater, container, false);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        // Runs after binding is assigned, because updateLayoutMargins changes views only when
        // binding is non-null.
        updateLayoutMargins(binding.getRoot());

        registerKeyConsumer();

        // The button opens the system Bluetooth settings in a new task. When the user comes back,
        // onResume runs again and checks for newly connected devices.
        binding.buttonLayout.getRoot().setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            v.getContext().startActivity(intent);
        });

        return binding.getRoot();
    }

    @Override
    public void onConnectionStatusChanged(DeviceId deviceId, boolean isConnected) {
        super.onConnectionStatusChanged(deviceId, isConnected);
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();

        BusProvider.getBus().unregister(this);

        if (pairingSequence != null) {
            pairingSequence.release();
            pairingSequence = null;
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // foundationService is null until the services-connected event arrives, so a resume before
        // that does nothing. Limited mode also skips the scan.
        if (foundationService == null || SongPal.isLimitedMode()) {
            return;
        }

        final Foundation foundation = foundationService.getFoundation();
        if (foundation == null) {
            return;
        }
        // A device counts as new only when its id is missing from this set of registered ids.
        Set<DeviceId> deviceIds = foundation.getDeviceRegistry().getDeviceIds();
        // First pass, over device models: a model qualifies when it is unregistered, has a tandem,
        // and that tandem's capability is not ready yet.
        for (final DeviceModel deviceModel : foundationService.getDeviceModels().values()) {
            if (deviceModel == null) {
                continue;
            }
            if (!deviceIds.contains(deviceModel.getDevice().getId())) {
                // Not registered in app yet
                if (deviceModel.getDevice().getTandem() == null) {
                    // Not tandem yet
                    continue;
                }
                if (deviceModel.getDevice().getTandem().getCapability().isReady()) {
                    continue;
                }
                if (getContext() == null) {
                    continue;
                }
                // Launch device setup for the tandem-connected device
                startActivity(AddDeviceActivity.createLaunchIntent(getContext(),
                        AddDeviceActivity.LaunchReason.TANDEM_CONNECTED,
                        deviceModel.getDevice().getId()));
                // Only the first qualifying device is launched per resume, and the second pass is
                // skipped.
                return;
            }
        }

        // Second pass, over device entries: an unregistered entry with a non-null state qualifies.
        // This pass runs only when the first pass launched nothing.
        for (final DeviceEntry deviceEntry : foundationService.getDeviceEntries().values()) {
            if (deviceEntry == null) {
                continue;
            }
            if (!deviceIds.contains(deviceEntry.getSpec().getDeviceId())) {
                // Not registered in app yet
                if (deviceEntry.getState() == null) {
                    // Not tandem yet
                    continue;
                }
                if (getContext() == null) {
                    continue;
                }
                // Launch device setup for the tandem-connected device
                startActivity(AddDeviceActivity.createLaunchIntent(getContext(),
                        AddDeviceActivity.LaunchReason.TANDEM_CONNECTED,
                        deviceEntry.getSpec().getDeviceId()));
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Always logged through the generic wrapper, because this screen keeps no per-device
        // logger.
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
        // Registered once the view exists and unregistered in onDestroyView, so events are handled
        // only while the view is alive.
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        // For other guide types, or without Bluetooth connect permission, the service is only
        // stored for the scan in onResume.
        if (isBtGuideSettingsType() && PermissionUtil.isBluetoothConnectGranted()) {
            startPairing();
        }
    }

    private void startPairing() {
        final DeviceId deviceId = getTargetDeviceId();
        // If there is no model or no BLE device for the target id, pairingSequence stays null, so
        // a later services event can try again.
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }
        BleDevice targetBleDevice = deviceModel.getDevice().getBleDevice();
        if (targetBleDevice == null) {
            SpLog.warn(TAG, "targetBleDevice is not obtained");
            return;
        }
        // A non-null sequence means one was already started for this view, so repeated events do
        // not start a second one.
        if (pairingSequence == null) {
            pairingSequence = McManualPairingSequence.create(targetBleDevice, pairingListener);
            pairingSequence.startSequence();
        }
    }

    /**
     * In limited mode this hides textView1 and imageView2 and takes the top margin of textView3
     * from dimen i0; otherwise both views are shown and j0 is used. The float dimension is cast to
     * int, which drops the fraction: 12.75 becomes 12 pixels.
     */
    private void updateLayoutMargins(View v) {
        float margin;
        if (SongPal.isLimitedMode()) {
            if (binding != null) {
                binding.textView1.setVisibility(View.GONE);
                binding.imageView2.setVisibility(View.GONE);
            }
            margin = getResources().getDimension(R.dimen.i0);
        }
        else {
            if (binding != null) {
                binding.textView1.setVisibility(View.VISIBLE);
                binding.imageView2.setVisibility(View.VISIBLE);
            }
            margin = getResources().getDimension(R.dimen.j0);
        }

        if (binding != null) {
            setupTroubleshootingLink(binding.textView3);
            // Only the top margin is replaced; the left, right and bottom margins are kept.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.textView3.getLayoutParams();
            lp.setMargins(lp.leftMargin, (int) margin, lp.rightMargin, lp.bottomMargin);
            binding.textView3.setLayoutParams(lp);
        }
    }

    private boolean isBtGuideSettingsType() {
        Bundle args = getArguments();
        // The key check is needed because getInt returns 0 for a missing key, which would
        // otherwise count as type 0. For example, BT_GUIDE_SETTINGS_TYPE=0 gives true, while a
        // value of 1 or no key gives false.
        return args != null && args.containsKey("BT_GUIDE_SETTINGS_TYPE")
                && args.getInt("BT_GUIDE_SETTINGS_TYPE") == 0;
    }

    private void showBackToDeviceListDialog() {
        // Reached through postToMainThread from handlePairingFailure. The dialog is built with the
        // BACK_TO_DEVICE_LIST type and tagged with the dialog class name.
        final OkDialogFragment dialogFragment = new OkDialogFragment.Builder(R.string.h4)
                .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST).build();
        dialogFragment.show(getActivity().getSupportFragmentManager(), OkDialogFragment.class.getName());
    }
}
