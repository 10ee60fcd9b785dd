/*
 * Shows the multipoint slots and the pairing history of one audio device, sends the user's choices
 * to it as multipoint commands, and shows and logs the matching dialogs. newInstance stores the
 * device UUID in the arguments, and onCreateView turns it back into the device id and registers on
 * the event bus. When the services-bound event arrives, the fragment loads the device model, reads
 * the slot count, builds the lists and registers its setting listener on the multipoint
 * controller. Controller callbacks and device-change events hop to the UI thread to update cell
 * texts, rebuild the lists or show failure dialogs. onDestroyView removes the listeners and the
 * bus registration again.
 */
package com.draratro.songpal.app.view.multipoint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.multipoint.MultiPointController;
import com.draratro.songpal.app.controller.multipoint.MultiPointControllerSettingListener;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.MultipointDevicesChangedEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.missions.tandem.SendMultiPointSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.MultiPointConnectingDeviceItem;
import com.draratro.songpal.app.model.device.MultiPointHistoryDeviceItem;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.MultipointDeviceSettingsFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Fragment to set Multipoint Connecting devices.
 */
public class MultipointDeviceSettingFragment extends Fragment implements LoggableScreen, KeyConsumer {

    private static final String LOG_TAG = MultipointDeviceSettingFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the device UUID and onCreateView reads it back.
     */
    private static final String TARGET_UUID_KEY = "KEY_TARGET_UUID";

    /**
     * Set in onCreateView and nulled in onDestroyView, so view work checks it first: callbacks and
     * bus events can arrive after the view is gone.
     */
    private MultipointDeviceSettingsFragmentBinding binding;

    /**
     * Stays null when the arguments hold no UUID; showAddDeviceFragment then returns early and no
     * device log is created.
     */
    private DeviceId deviceId;
    /**
     * Set only in onSongPalServicesBound; until then refreshes and every device command are
     * skipped.
     */
    private DeviceModel deviceModel;
    /**
     * One cell per slot, rebuilt in slot order by updateDeviceLists, so index i shows connection
     * id i + 1.
     */
    private final List<MultipointConnectingDeviceCell> connectingCells = new ArrayList<>();

    /**
     * Rebuilt by updateDeviceLists only when the history list is not empty.
     */
    private final List<MultipointHistoryDeviceCell> historyCells = new ArrayList<>();

    /**
     * Null when no device id was given; screen entry and exit are then logged through
     * LoggerWrapper instead.
     */
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * Slot count read from the tandem capability. It stays 0 when no tandem is available; then no
     * slot cells are built, and size() >= 0 holds in startAddDevice and onHistoryDeviceClick, so
     * their "cannot enter pairing mode" dialog is shown.
     */
    private int maxConnectedDevices;

    /**
     * Kept so onDestroyView can remove the setting listener from the same controller.
     */
    private @Nullable MultiPointController multiPointController;
    /**
     * Set just before enterInquiryScanMode is sent and cleared by the next scan-mode callback, so
     * only a change that follows this screen's request opens the add-device flow.
     */
    private boolean awaitingPairing;

    /**
     * Controller callbacks; each one returns when the fragment has no activity and posts its UI
     * work with runOnUiThread.
     */
    private final MultiPointControllerSettingListener settingListener = new MultiPointControllerSettingListener() {
        @Override
        public void onSourceSwitchError(String failedTarget) {
            if (getActivity() == null) {
                return;
            }

            // failedTarget is the message text itself: it is shown as the dialog message and
            // matched against the failure strings for logging.
            getActivity().runOnUiThread(() -> showFailureDialogForTarget(failedTarget));
        }

        @Override
        public void onDisconnected(String deviceAddress) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> clearConnectingDescription(deviceAddress));
        }

        @Override
        public void onConnected(String deviceAddress) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> clearHistoryDescription(deviceAddress));
        }

        @Override
        public void onDisconnecting(String deviceAddress) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> setConnectingDescriptionFromResource(deviceAddress));
        }

        @Override
        public void onErrorOccurred(String failureMessage, String deviceAddress) {
            // failureMessage is a format string whose %s is filled with the device name. The
            // connecting devices are searched first, then the history devices; an unknown address
            // shows no dialog. The raw format string is passed on as the log target, because only
            // unformatted text can match the resource strings in the log mappers.
            if (getActivity() == null || deviceModel == null) {
                return;
            }

            for (MultiPointConnectingDeviceItem item : deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices()) {
                if (item.getAddress().equals(deviceAddress)) {
                    postFailureDialog(String.format(failureMessage, item.getName()), failureMessage);
                    return;
                }
            }

            for (MultiPointHistoryDeviceItem item : deviceModel.getMultiPointInformation().getDeviceInformation().getHistoryDevices()) {
                if (item.getAddress().equals(deviceAddress)) {
                    postFailureDialog(String.format(failureMessage, item.getName()), failureMessage);
                    return;
                }
            }
        }

        @Override
        public void onInquiryScanModeChanged(final boolean allowScanning) {
            // The flag is cleared even when the activity is gone, so a later scan-mode change
            // cannot open the add-device screen by surprise.
            if (awaitingPairing) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showPairingModeDialog(allowScanning));
                }
                awaitingPairing = false;
            }
        }

        @Override
        public void onConnecting(String deviceAddress) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(() -> setHistoryDescriptionFromResource(deviceAddress));
        }

        private void clearConnectingDescription(String deviceAddress) {
            setConnectingDescription(deviceAddress, "");
        }

        private void clearHistoryDescription(String deviceAddress) {
            setHistoryCellDescription(deviceAddress, "");
        }

        // Empty slots (null item) are skipped. Only the first cell with this address gets the
        // text, and the text is posted again to the UI thread.
        private void setConnectingDescription(String deviceAddress, final String setMessage) {
            for (MultipointConnectingDeviceCell cell : connectingCells) {
                if (cell.getItem() == null || !cell.getItem().getAddress().equals(deviceAddress)) {
                    continue;
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> cell.setDescription(setMessage));
                }
                break;
            }
        }

        // Marks a slot as disconnecting with the connecting-status text until onDisconnected
        // clears it.
        private void setConnectingDescriptionFromResource(String deviceAddress) {
            setConnectingDescription(deviceAddress, getString(R.string.multipoint_connecting_device_status));
        }


        // Marks a history entry as connecting until onConnected clears its text.
        private void setHistoryDescriptionFromResource(String deviceAddress) {
            setHistoryCellDescription(deviceAddress, getString(R.string.multipoint_history_device_status));
        }


        private void setHistoryCellDescription(String deviceAddress, final String setMessage) {
            for (MultipointHistoryDeviceCell cell : historyCells) {
                if (cell.getItem().getAddress().equals(deviceAddress)) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> cell.setDescription(setMessage));
                    }
                    break;
                }
            }
        }

        // The dialog shows the target text, logs that it was displayed, and logs the OK press by
        // matching the same text.
        private void showFailureDialogForTarget(String targetString) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setMessage(targetString)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> {

                        if (remoteDeviceLog != null) {
                            logFailureDialogOkPart(targetString);
                        }

                    });

            if (remoteDeviceLog != null) {
                logFailureDialogTarget(targetString);
            }

            alert.show();
        }

        // When scanning was allowed, the add-device screen opens; otherwise a dialog reports that
        // pairing mode could not be entered.
        private void showPairingModeDialog(boolean allowScanning) {
            if (allowScanning) {
                showAddDeviceFragment();
                return;
            }

            if (getActivity() == null) {
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setMessage(getString(R.string.multipoint_failed_to_enter_pairing_mode))
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        onFailedToEnterPairingOk(dialog, which);
                    });


            if (remoteDeviceLog != null) {
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_ENTER_PAIRING_MODE);
            }

            alert.show();
        }

        private void onFailedToEnterPairingOk(DialogInterface dialogInterface, int whichButton) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_FAILED_TO_ENTER_PAIRING_MODE_DIALOG_OK);
            }
        }
    };


    @Override
    public boolean consumeKey() {
        return false;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.MULTIPOINT_DEVICE_SETTING;
    }

    /**
     * Only the UUID goes into the arguments, which Android keeps when it recreates the fragment;
     * onCreateView rebuilds the DeviceId from it.
     */
    public static MultipointDeviceSettingFragment newInstance(DeviceId deviceId) {
        SpLog.debug(LOG_TAG, "newInstance");
        MultipointDeviceSettingFragment fragment = new MultipointDeviceSettingFragment();
        Bundle args = new Bundle();

        args.putSerializable(TARGET_UUID_KEY, deviceId.getUuid());
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Replaces the content of fragment_container and adds the transaction to the back stack, so
     * Back returns to this list.
     */
    private void showAddDeviceFragment() {
        if (getFragmentManager() == null || deviceId == null) {
            return;
        }

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        MultipointAddDeviceFragment fragment = MultipointAddDeviceFragment.newInstance(deviceId);
        transaction.replace(R.id.fragment_container, fragment, MultipointAddDeviceFragment.class.getName());
        transaction.addToBackStack(MultipointAddDeviceFragment.class.getName());
        transaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpLog.debug(LOG_TAG, "onCreateView");

        binding = MultipointDeviceSettingsFragmentBinding.inflate(inflater, container, false);

        // Without a UUID argument, deviceId and remoteDeviceLog stay null, and the screen waits
        // with no device.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Serializable deviceUuid = bundle.getSerializable(TARGET_UUID_KEY);
            if (deviceUuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) deviceUuid);
                this.remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }
        }

        // Registered here and unregistered in onDestroyView, so bus subscriptions last exactly as
        // long as the view. The services-bound event that supplies the device model arrives
        // through this registration.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.multipoint_device_setting_title);
        setHasOptionsMenu(true);

        if (this.binding != null) {
            this.binding.floatingActionButton.setOnClickListener(view -> onAddDeviceClick(view));
        }

        return this.binding != null ? this.binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the binding is dropped, so device callbacks cannot reach
        // cells of a destroyed view; binding is nulled last so that late posted refreshes become
        // no-ops.
        if (this.multiPointController != null) {
            this.multiPointController.removeSettingListener(this.settingListener);
        }

        for (MultipointConnectingDeviceCell cell : this.connectingCells) {
            cell.clearListener();
        }

        for (MultipointHistoryDeviceCell cell : this.historyCells) {
            cell.clearListener();
        }

        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Uses the per-device log when a device id is known and the generic logger otherwise;
        // onStop mirrors this choice.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Posts the rebuild so it runs on the UI thread, whatever thread delivered the event.
     */
    private void refreshViewOnUi() {
        if (getActivity() != null && binding != null) {
            getActivity().runOnUiThread(() -> refreshView());
        }
    }

    private void refreshView() {
        if(deviceModel == null || binding == null) {
            return;
        }

        // Sets the list title and rebuilds both lists from the model's current multipoint
        // information.
        binding.titleText.setText(getString(R.string.multipoint_device_list_title));
        updateDeviceLists(deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices(), deviceModel.getMultiPointInformation().getDeviceInformation().getHistoryDevices());
    }

    private void updateDeviceLists(List<MultiPointConnectingDeviceItem> connectingItems, List<MultiPointHistoryDeviceItem> historyItems) {
        if (binding == null) {
            return;
        }

        // Records which slots were fixed before the rebuild, by position, so a slot that has just
        // become fixed can be announced afterwards.
        int prevNum = this.connectingCells.size();

        boolean isFixedArray[] = new boolean[prevNum];
        for (int i = 0; i < this.connectingCells.size(); i++) {
            isFixedArray[i] = this.connectingCells.get(i).isPlayingFixed();
        }


        // Old cells and their views are dropped before new ones are built, so cell lookups by
        // address only see the new cells.
        this.connectingCells.clear();
        binding.contentLayout.removeAllViews();

        // One listener serves every slot cell. Each action logs its UI part and then sends a
        // command through SendMultiPointSetting, and does nothing more when there is no model or
        // tandem.
        MultipointConnectingDeviceCell.MultipointConnectingDeviceCellListener listener = new MultipointConnectingDeviceCell.MultipointConnectingDeviceCellListener() {
            @Override
            public void onCellClicked(String deviceAddress) {
                if(remoteDeviceLog!= null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_PAIRED_DEVICE);
                }

                if (deviceModel != null) {
                    @Nullable Tandem tandem = deviceModel.getDevice().getTandem();
                    if (tandem != null) {
                        SendMultiPointSetting.create(tandem).deleteDevice(deviceAddress);
                    }
                }
            }

            // No cell menu entry leads here: a fixed device's menu offers disconnect and rename.
            public void onUnfixDeviceSelected(String deviceAddress) {
                if(remoteDeviceLog!= null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_UNFIX_DEVICE);
                }

                if (deviceModel != null) {
                    @Nullable Tandem tandem = deviceModel.getDevice().getTandem();
                    if (tandem != null) {
                        SendMultiPointSetting.create(tandem).disableSourceSwitchControl(deviceAddress);
                    }
                }
            }

            @Override
            public void onConnectRequested(String deviceAddress) {
                if(remoteDeviceLog!= null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_FIX_DEVICE);
                }

                if (deviceModel != null) {
                    @Nullable Tandem tandem = deviceModel.getDevice().getTandem();
                    if (tandem != null) {
                        SendMultiPointSetting.create(tandem).enableSourceSwitchControl(deviceAddress);
                    }
                }
            }

            @Override
            public void onRenameRequested(String name, String address) {
                // The device offers no command to rename a connected source, so the entry does
                // nothing here.
                SpLog.debug(LOG_TAG, "onRenameRequested: not supported");
            }

            // When the address equals the phone's own Bluetooth address, the dialog uses the
            // description variant of the confirmation text; any other device gets the plain text.
            // Both formats take the device name.
            @Override
            public void onDisconnectRequested(String deviceAddress) {
                if (getActivity() == null) {
                    return;
                }
                final String deviceName = getConnectingDeviceName(deviceAddress);

                if(remoteDeviceLog!= null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_DISCONNECT_DEVICE);
                }

                String phoneBtMacAddress = BtAddressPreference.getMobileBtAddress();
                final String title;

                if (phoneBtMacAddress != null && phoneBtMacAddress.equals(deviceAddress) ) {
                    title = String.format(getString(R.string.multipoint_confirm_to_disconnect_description), deviceName);
                } else {
                    title = String.format(getString(R.string.multipoint_confirm_to_disconnect), deviceName);
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setMessage(title)
                        .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                            onDisconnectConfirmOk(title, deviceName, deviceAddress, dialog, which);
                        })
                        .setNegativeButton(R.string.common_cancel,(dialog, which) -> {
                            onDisconnectConfirmCancel(title, deviceName, dialog, which);
                        });

                // Log displayed dialog.
                if (title.equals(String.format(getString(R.string.multipoint_confirm_to_disconnect_description), deviceName))) {
                    if (remoteDeviceLog != null) {
                        remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.MULTIPOINT_CONFIRM_TO_DISCONNECT_DESCRIPTION);
                    }
                } else {
                    if (remoteDeviceLog != null) {
                        remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.MULTIPOINT_CONFIRM_TO_DISCONNECT);
                    }
                }

                alert.show();
            }

            // OK logs the button for the shown variant and then sends disconnectDevice for the
            // address.
            private void onDisconnectConfirmOk(String title, String deviceName, String deviceAddress, DialogInterface dialog, int which) {
                if(remoteDeviceLog!= null) {
                    // Log the pressed button.
                    if (title.equals(String.format(getString(R.string.multipoint_confirm_to_disconnect_description), deviceName))) {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CONFIRM_TO_DISCONNECT_DESCRIPTION_DIALOG_OK);
                    } else {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CONFIRM_TO_DISCONNECT_DIALOG_OK);
                    }
                }

                if (deviceModel != null) {
                    @Nullable Tandem tandem = deviceModel.getDevice().getTandem();
                    if (tandem != null) {
                        SendMultiPointSetting.create(tandem).disconnectDevice(deviceAddress);
                    }
                }
            }


            private void onDisconnectConfirmCancel(String title, String deviceName, DialogInterface dialog, int which) {
                if(remoteDeviceLog!= null) {
                    // Log the pressed button.
                    if (title.equals(String.format(getString(R.string.multipoint_confirm_to_disconnect_description), deviceName))) {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CONFIRM_TO_DISCONNECT_DESCRIPTION_DIALOG_CANCEL);
                    } else {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CONFIRM_TO_DISCONNECT_DIALOG_CANCEL);
                    }
                }
            }

        };



        // Slots are numbered from 1 to maxConnectedDevices, and a slot with no item of that
        // connection id gets an empty cell. Example: with 2 slots and one item of id 2, slot 1 is
        // empty and slot 2 shows the item; items with ids outside 1..2 are not shown.
        for (int i = 1; i <= this.maxConnectedDevices; i++) {
            MultiPointConnectingDeviceItem item = null;
            for (MultiPointConnectingDeviceItem connectingItem : connectingItems) {
                if (connectingItem.getConnectionId() == i) {
                    item = connectingItem;
                    break;
                }
            }

            // Cells are only built while attached. With fewer cells than before, the count check
            // below fails and no snackbar is shown.
            if (getActivity() != null) {
                MultipointConnectingDeviceCell cell = MultipointConnectingDeviceCell.create(getActivity(), i, item, listener);
                this.connectingCells.add(cell);
                binding.contentLayout.addView(cell);
            }
        }

        // Positions are compared only when the slot count is unchanged, so index i means the same
        // slot before and after. Example: flags [false, false] before and slot 2 fixed now with a
        // name shows one snackbar naming that device, then the loop stops.
        if (this.connectingCells.size() == prevNum
                && getActivity() != null) {
            for (int i = 0; i < this.connectingCells.size(); i++) {
                MultipointConnectingDeviceCell cell = this.connectingCells.get(i);

                String name = cell.getBtFriendlyName();
                if (name != null && cell.isPlayingFixed() && !isFixedArray[i]) {
                    String message = String.format(getString(R.string.multipoint_device_fixed), name);
                    if(getView() != null) {
                        SnackBarUtil.makeShortMultilineTextSnackBar(getView(), message).show();
                    }
                    break;
                }
            }
        }

        // With an empty history, the description and footer are hidden and the method returns
        // before historyCells and the footer views are cleared.
        if (historyItems.isEmpty()) {
            binding.descriptionText.setVisibility(View.GONE);
            binding.footerLayout.setVisibility(View.GONE);
            return;
        }

        binding.descriptionText.setVisibility(View.VISIBLE);
        binding.footerLayout.setVisibility(View.VISIBLE);

        // All history cells share this listener, which forwards taps to onHistoryDeviceClick.
        MultipointHistoryDeviceCell.MultipointHistoryDeviceCellListener historyDeviceCellListener = deviceAddress -> onHistoryDeviceClick(deviceAddress);

        this.historyCells.clear();

        binding.footerLayout.removeAllViews();

        for (MultiPointHistoryDeviceItem item : historyItems) {
            if (getActivity() == null) {
                continue;
            }

            MultipointHistoryDeviceCell cell = MultipointHistoryDeviceCell.create(getActivity(), item, historyDeviceCellListener);
            binding.footerLayout.addView(cell);
            this.historyCells.add(cell);
        }
    }

    /**
     * A history tap connects the device only while a slot is free. Example: with 2 slots and 2
     * connecting devices, a dialog explains that pairing mode cannot be entered instead.
     */
    private void onHistoryDeviceClick(String deviceAddress) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CONNECTED_DEVICE);
        }

        if (deviceModel != null) {
            if (deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices().size() >= this.maxConnectedDevices) {
                if (getActivity() != null) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.multipoint_can_not_enter_pairing_mode_title));

                    alert.setMessage(getString(R.string.multipoint_can_not_enter_pairing_mode_history_description))
                            .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                                onHistoryDialogOk(dialog, which);
                            });


                    remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.MULTIPOINT_CAN_NOT_ENTER_PAIRING_MODE_HISTORY_DESCRIPTION);

                    alert.show();
                }

            } else {
                @Nullable Tandem tandem = deviceModel.getDevice().getTandem();
                if (tandem != null) {
                    SendMultiPointSetting.create(tandem).connectDevice(deviceAddress);
                }
            }
        }
    }

    private void onHistoryDialogOk(DialogInterface dialog, int index) {
        remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CAN_NOT_ENTER_PAIRING_MODE_HISTORY_DESCRIPTION_DIALOG_OK);
    }

    private void onAddDeviceClick(View view) {
        startAddDevice();
    }

    /**
     * Events for other devices are ignored, and every event is dropped until the model is loaded;
     * the rebuild is posted to the UI thread.
     */
    @Subscribe
    public void onDevicesChanged(MultipointDevicesChangedEvent event) {

        if (getActivity() != null && this.deviceModel != null) {
            if (deviceModel.getDevice().getId().equals(event.getDeviceId())) {
                getActivity().runOnUiThread(() -> refreshDeviceLists());
            }
        }
    }

    /**
     * The name of the connecting device with this address, or null when no cell shows it.
     */
    @Nullable
    private String getConnectingDeviceName(String deviceAddress) {
        for (MultipointConnectingDeviceCell cell : connectingCells) {
            if (cell.getItem() != null && cell.getItem().getAddress().equals(deviceAddress)) {
                return cell.getBtFriendlyName();
            }
        }
        return null;
    }

    /**
     * Reads deviceModel without a null check; its only caller, onDevicesChanged, checks it first.
     * Unlike refreshView, it leaves the title alone.
     */
    private void refreshDeviceLists() {
        updateDeviceLists(deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices(), deviceModel.getMultiPointInformation().getDeviceInformation().getHistoryDevices());
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent connectionEvent) {
        if (this.isDetached()) {
            return;
        }

        if (connectionEvent.getFoundationService() != null) {
            deviceModel = connectionEvent.getFoundationService().getDeviceModel(this.deviceId);
            if (deviceModel != null) {
                @Nullable com.draratro.songpal.tandemfamily.tandem.Tandem tandem = deviceModel.getDevice().getTandem();
                if (tandem != null) {
                    // The capability's sequence value is used as the number of multipoint slots.
                    this.maxConnectedDevices = tandem.getCapability().getSequence();
                }
                refreshViewOnUi();

                this.multiPointController = deviceModel.getControllers().getMultiPointController();
                this.multiPointController.addSettingListener(this.settingListener);
            }
        }
    }

    /**
     * Public entry for adding a device, used by the floating button. When every slot is taken it
     * shows a dialog; otherwise it asks the device to enter inquiry scan mode, and the listener
     * opens the add-device screen once the mode changes.
     */
    public void startAddDevice() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_DEVICE_ADD);
        }

        if (this.deviceModel != null) {
            if (deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices().size() >= this.maxConnectedDevices) {
                if (getActivity() != null) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.multipoint_can_not_enter_pairing_mode_title));

                    alert.setMessage(getString(R.string.multipoint_can_not_enter_pairing_mode_description))
                            .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                                onCannotEnterPairingOk(dialog, which);
                            });


                    if (remoteDeviceLog != null) {
                        remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.MULTIPOINT_CAN_NOT_ENTER_PAIRING_MODE_DESCRIPTION);
                    }

                    alert.show();
                }

            } else {
                @Nullable Tandem tandem = deviceModel.getDevice().getTandem();
                if (tandem != null) {
                    SendMultiPointSetting setting = SendMultiPointSetting.create(tandem);
                    // Set before the command is sent, so a reply that arrives quickly still finds
                    // the flag.
                    this.awaitingPairing = true;
                    setting.enterInquiryScanMode();
                }
            }
        }
    }

    private void onCannotEnterPairingOk(DialogInterface dialogInterface, int index) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_CAN_NOT_ENTER_PAIRING_MODE_DESCRIPTION_DIALOG_OK);
        }

    }

    /**
     * Failure callbacks can come from any thread, so the dialog is posted to the UI thread; it is
     * skipped once the activity is gone.
     */
    private void postFailureDialog(String message, String targetString) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> showFailureDialog(message, targetString));
    }

    /**
     * message is what the user sees; targetString is the unformatted text used only to pick the
     * log entries.
     */
    private void showFailureDialog(String message, final String targetString) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage(message)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                    onFailureDialogOk(targetString, dialog, which);
                });

        if (remoteDeviceLog != null) {
            logFailureDialogTarget(targetString);
        }

        alert.show();
    }

    private void onFailureDialogOk(String targetString, DialogInterface dialogInterface, int whichButton) {
        if (remoteDeviceLog != null) {
            logFailureDialogOkPart(targetString);
        }
    }

    /**
     * Maps the exact failure text to the UI part for its OK button, comparing it with strings from
     * the application context. Text that matches none of them, such as a message already formatted
     * with a device name, logs nothing.
     */
    private void logFailureDialogOkPart(final String targetString) {
        AlUiPart targetPart = null;

        if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_connect))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_CONNECT_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_disconnect))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_DISCONNECT_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio_calling))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_CALLING_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio_a2dp))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_A2DP_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio_voice_assistant))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_VOICE_ASSISTANT_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_FIX_DEVICE_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device_calling))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_FIX_DEVICE_CALLING_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device_a2dp))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_FIX_DEVICE_A2DP_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device_voice_assistant))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_FIX_DEVICE_VOICE_ASSISTANT_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_cancel_fixation_call))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_CANCEL_FIXATION_CALL_DIALOG_OK;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_cancel_fixation_voice_assistant))) {
            targetPart = AlUiPart.MULTIPOINT_FAILED_TO_CANCEL_FIXATION_VOICE_ASSISTANT_DIALOG_OK;
        }

        if (targetPart != null && remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(targetPart);
        }
    }

    /**
     * Same text mapping as logFailureDialogOkPart, but chooses the displayed-dialog log target;
     * unmatched text logs nothing.
     */
    private void logFailureDialogTarget(final String targetString) {
        AlDisplayedDialogTarget target = null;

        if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_connect))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_CONNECT;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_disconnect))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_DISCONNECT;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_SWITCH_AUDIO;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio_calling))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_CALLING;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio_a2dp))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_A2DP;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_switch_audio_voice_assistant))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_SWITCH_AUDIO_VOICE_ASSISTANT;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_FIX_DEVICE;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device_calling))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_FIX_DEVICE_CALLING;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device_a2dp))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_FIX_DEVICE_A2DP;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_fix_device_voice_assistant))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_FIX_DEVICE_VOICE_ASSISTANT;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_cancel_fixation_call))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_CANCEL_FIXATION_CALL;

        } else if (targetString.equals(SongPal.getAppContext().getString(R.string.multipoint_failed_to_cancel_fixation_voice_assistant))) {
            target = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_CANCEL_FIXATION_VOICE_ASSISTANT;
        }

        if (target != null && remoteDeviceLog != null) {
            remoteDeviceLog.displayedDialog(target);
        }
    }
}
