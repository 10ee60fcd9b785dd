/*
 * Runs the Bluetooth auto-pairing step of BLE setup for the device whose id is in the fragment
 * arguments. The fragment registers on the event bus once its view exists. When the service-bound
 * event arrives, it stores the FoundationService and posts startPairingFlow to the main thread. If
 * another device is connected with a BD address, its A2DP link is first dropped on a background
 * task, with up to three attempts. Only then is an McAutoPairingSequence started with the phone's
 * stored Bluetooth address. A failure disposes the sequence and shows a back-to-device-list
 * dialog; onDestroyView unregisters from the bus and disposes the sequence.
 */
package com.draratro.songpal.app.view.oobe;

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
import com.draratro.songpal.app.missions.connection.btaudio.a2dp.A2dpConnectionUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.McAutoPairingSequence;
import com.draratro.songpal.ble.logic.McAutoPairingSequenceError;
import com.draratro.songpal.databinding.BlesetupNotificationLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

/**
 * Connection-status handling and the troubleshooting link come from BtParingBlockBaseFragment.
 */
public class BleSetupNotificationFragment extends BtParingBlockBaseFragment implements LoggableScreen {
    private static final String logTag = BleSetupNotificationFragment.class.getSimpleName();
    /**
     * At most one sequence exists per view, because startAutoPairing creates one only while this
     * is null. abortPairing disposes it but keeps the reference, so pairing is not restarted
     * afterwards; onDestroyView disposes it and clears the reference.
     */
    private McAutoPairingSequence pairingSequence;
    private BlesetupNotificationLayoutBinding binding;
    /**
     * Assigned only in onSongPalServicesBound, so it stays null until the bus event arrives, and
     * startBtPairing returns early before then.
     */
    private FoundationService foundationService;

    /**
     * Only onError and onUnexpectedWrite end the flow. Every other sequence callback is left
     * empty, so those events change nothing on this screen.
     */
    private final McAutoPairingSequence.EventListener eventListener = new McAutoPairingSequence.EventListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onWriteAcknowledged() {

        }

        // Both failure callbacks take the same path: dispose the sequence, then show the
        // back-to-device-list dialog when isResumed() holds.
        @Override
        public void onError(McAutoPairingSequenceError result) {
            SpLog.warn(logTag, "McAutoPairingSequence onErrorOccurredAutoPairing");
            abortPairing();
        }

        @Override
        public void onUnexpectedWrite() {
            SpLog.warn(logTag, "McAutoPairingSequence onSequenceFinishedFailureAutoPairing");
            abortPairing();
        }

        @Override
        public void onConnectFailed(GattError error) {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onProximityReached() {

        }

        @Override
        public void onDisconnectFailed(GattError error) {

        }
    };

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_BLE_BT_AUTO_PAIRING_EXECUTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding lives from here until onDestroyView sets it to null. Background work checks
        // it for null to tell whether the view still exists.
        binding = BlesetupNotificationLayoutBinding.inflate(inflater, container, false);
        binding.prevButton.getRoot().setOnClickListener(this::onBackButtonClicked);
        setupTroubleshootingLink(binding.bodyText);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        registerKeyConsumer();

        return binding.getRoot();
    }

    /**
     * Delegates to the base class, which ignores the change unless the fragment is resumed, and
     * otherwise pushes the WLAN explanation or completion screen.
     */
    @Override
    public void onConnectionStatusChanged(DeviceId id, boolean isConnected) {
        super.onConnectionStatusChanged(id, isConnected);
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        // Unregistering before the sequence is disposed stops a late service event from posting
        // another pairing attempt for a view that is gone.
        BusProvider.getBus().unregister(this);

        if (pairingSequence != null) {
            pairingSequence.dispose();
            pairingSequence = null;
        }

        // Cleared after disposal so that tasks still posted from the A2DP worker see a null
        // binding and skip startAutoPairing.
        binding = null;

        super.onDestroyView();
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

        // Registration happens after the binding is created and is paired with the unregister in
        // onDestroyView.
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
        // Posting moves the pairing start and the title update onto the main thread, whatever
        // thread delivered the event.
        postToMainThread(this::startPairingFlow);
    }

    private void startPairingFlow() {
        // Pairing is started before the title is set; showDeviceName relies on the
        // foundationService field assigned just before this was posted.
        startBtPairing();
        showDeviceName();
    }

    /**
     * The device id put into the arguments here is what getTargetDeviceId later returns.
     */
    public static BleSetupNotificationFragment newInstance(DeviceId deviceId) {
        BleSetupNotificationFragment fragment = new BleSetupNotificationFragment();
        fragment.setArguments(OobeBaseFragment.createArguments(deviceId));
        return fragment;
    }

    /**
     * Each precondition below ends the method quietly, with at most a log line and no dialog: the
     * service must be bound, BLUETOOTH_CONNECT must be granted, and the target must have a model.
     */
    private void startBtPairing() {
        if (foundationService == null) {
            return;
        }
        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.debug(logTag, "btPairingWithA2dpDisconnect BLUETOOTH_CONNECT not granted");
            return;
        }
        DeviceId targetDeviceId = getTargetDeviceId();
        DeviceModel targetDeviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (targetDeviceModel == null) {
            return;
        }
        Device targetDevice = targetDeviceModel.getDevice();
        Device currentConnectedDevice = foundationService.getConnectedDevice();
        // With no connected device, or one that has no BD address, there is no A2DP link to drop,
        // so pairing starts directly.
        if (currentConnectedDevice == null || currentConnectedDevice.getCapability().getFirstBdAddress() == null) {
            startAutoPairing(targetDevice);
            return;
        }

        // The retry count starts at zero, which allows three disconnect attempts before giving up.
        disconnectOtherA2dpAndPair(currentConnectedDevice, targetDevice, 0);
    }

    // Disconnects the other device's A2DP (retrying a few times) before starting auto pairing.
    private void disconnectOtherA2dpAndPair(Device anotherDevice, Device targetDevice, int retryCounter) {
        // The work runs through ThreadProvider because it blocks in Thread.sleep between attempts.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                final BdAddress otherBtAddress = anotherDevice.getCapability().getFirstBdAddress();

                if (otherBtAddress == null) {
                    return;
                }

                // The address is formatted with ':' separators, which is the string form passed to
                // A2dpConnectionUtil.
                final String otherAddress = otherBtAddress.format(':');
                if (!A2dpConnectionUtil.isA2dpConnected(otherAddress) ) {
                    // Once the other link is down, pairing is started on the main thread while the view exists.
                    postToMainThread(() -> {
                        if (binding != null) {
                            startAutoPairing(targetDevice);
                        }
                    });
                    return;
                }

                // Trace: counts 0, 1 and 2 each call disconnectA2dp and sleep 2500 ms, so about
                // 7.5 s pass. At count 3 the link is checked once more; if it is still up, the
                // flow aborts.
                if (retryCounter < 3) {
                    SpLog.debug(logTag, "Another A2DP is still alive, try to disconnect. retryCounter: " + retryCounter);
                    try {
                        A2dpConnectionUtil.disconnectA2dp(otherAddress);
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        // An interrupted sleep ends the retries and takes the same abort path on
                        // the main thread.
                        postToMainThread(BleSetupNotificationFragment.this::abortPairing);
                        return;
                    }

                    // Each retry submits a new task that checks the A2DP state again before
                    // deciding, so a link that dropped during the sleep goes straight to pairing.
                    disconnectOtherA2dpAndPair(anotherDevice, targetDevice, retryCounter + 1);
                    return;
                }

                SpLog.warn(logTag, "Another A2DP is still alive, and failed to disconnect. abort.");
                postToMainThread(BleSetupNotificationFragment.this::abortPairing);
            }
        });
    }

    /**
     * abortPairing is reached from the sequence callbacks and from main-thread posts by the A2DP
     * worker.
     */
    private void abortPairing() {
        if (pairingSequence != null) {
            pairingSequence.dispose();
        }

        // The dialog is shown only while isResumed() holds. It is posted rather than shown inline.
        if (isResumed()) {
            postToMainThread(() -> showBackToDeviceListDialog());
        }
    }

    private void showBackToDeviceListDialog() {
        // The dialog is built with type BACK_TO_DEVICE_LIST and shown with the OkDialogFragment
        // class name as its tag.
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.h4)
                .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST)
                .build();
        // getActivity() is dereferenced here; the caller only posts this while the fragment is
        // resumed.
        dialog.show(getActivity().getSupportFragmentManager(), OkDialogFragment.class.getName());
    }

    /**
     * Pairing needs both the target's BleDevice and the phone's Bluetooth address from
     * BtAddressPreference. If either is missing, the method only logs, and the screen stays
     * without a dialog.
     */
    private void startAutoPairing(Device targetDevice) {
        final BleDevice targetBleDevice = targetDevice.getBleDevice();
        if (targetBleDevice == null) {
            SpLog.warn(logTag, "targetBleDevice is not obtained");
            return;
        }
        String btAddress = BtAddressPreference.getMobileBtAddress();
        if (TextUtils.isEmpty(btAddress)) {
            SpLog.warn(logTag, "btAddress is not obtained.");
            return;
        }

        // The null check keeps a second call, such as a repeated service event, from starting a
        // parallel sequence.
        if (pairingSequence == null) {
            pairingSequence = McAutoPairingSequence.create(targetBleDevice, eventListener, btAddress);
            pairingSequence.startSequence();
        }
    }

    /**
     * The title is filled from the device capability name passed into a formatted string resource.
     * It is skipped if there is no model or the view is already gone.
     */
    private void showDeviceName() {
        final DeviceId targetDeviceId = getTargetDeviceId();
        DeviceModel targetDeviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (targetDeviceModel == null) {
            return;
        }
        if (binding != null) {
            binding.titleText.setText(
                    this.getString(R.string.w6,
                            DeviceUtil.getCapabilityName(targetDeviceModel.getDevice().getCapability())));
        }
    }

}
