/*
 * Collects nearby speakers found by a BLE scan for a party-connect group, tracks which ones the
 * user has checked, and drives the view's dialogs and list. The constructor registers on the event
 * bus and restores the list and timed-out flag from saved state. When services are bound,
 * onSongPalServicesBound builds a BLEDeviceDetection whose listener feeds addDevice. start()
 * resets the list and queues two handler messages: a 30 s no-device timeout (0) and a cached scan
 * start after 1 s (1). The first device found cancels the timeout, while a timeout with nothing
 * found stops the scan and shows the no-devices dialog. clear() must be called at the end to stop
 * the scan and unregister from the bus.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.group.BLEDeviceDetection;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PartyConnectDetectionPresenter implements PartyConnectDetectionContract.Presenter {

    private static final String TAG = PartyConnectDetectionPresenter.class.getSimpleName();

    private PartyConnectDetectionContract.View view;
    private BLEDeviceDetection detection;

    private DeviceId targetDeviceId;

    private FoundationService service;

    /**
     * Message 0 is the no-device timeout and message 1 starts the cached scan. The handler uses
     * the looper of the thread that creates the presenter.
     */
    protected final TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    /**
     * This list is handed out directly by getDetectedPlayers and saved by getState. addDevice
     * keeps it free of duplicate device ids.
     */
    private ArrayList<BleDetectedPlayerData> detectedPlayers = new ArrayList<>();

    /**
     * While true, start() returns at once so the no-devices dialog stays on screen. onBackground
     * resets it, and it is kept across state saves.
     */
    private boolean timedOut = false;

    PartyConnectDetectionPresenter(PartyConnectDetectionContract.View view,
                                   DeviceId targetDeviceId,
                                   Bundle savedState) {
        this.view = view;
        view.setPresenter(this);

        this.targetDeviceId = targetDeviceId;

        // The keys "playerList" and "istimeout" must match the ones written in getState.
        if (savedState != null) {
            ArrayList<BleDetectedPlayerData> playerList = savedState.getParcelableArrayList("playerList");
            if (playerList != null) this.detectedPlayers = playerList;
            timedOut = savedState.getBoolean("istimeout");
        }
        // Paired with the unregister in clear(); until then, each services-bound event rebuilds
        // the detection.
        BusProvider.getBus().register(this);
    }

    /**
     * Holds the presenter only weakly, so a message still queued after the presenter is gone finds
     * null and does nothing.
     */
    private static final class TimeoutHandler extends Handler {
        private final WeakReference<PartyConnectDetectionPresenter> presenter;

        TimeoutHandler(PartyConnectDetectionPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleTimeout();
                    break;
                case 1:
                    // Message 1 starts the cached scan. It does nothing if services are not bound
                    // yet, because the detection is still null.
                    PartyConnectDetectionPresenter presenter = this.presenter.get();
                    if (presenter != null) {
                        presenter.pauseScanning();
                    }
                    break;
                default:
                    // do nothing
            }
        }

        private void handleTimeout() {
            SpLog.debug(TAG, "handleTimeout");
            PartyConnectDetectionPresenter presenter = this.presenter.get();
            if (presenter != null) {
                presenter.finishDetection();
            }
        }
    }

    private void cancelTimeout() {
        SpLog.debug(TAG, "cancelTimeout");
        // Removes only message 0; a queued scan-start message 1 is left in place.
        timeoutHandler.removeMessages(0);
    }

    private int countSelectedPlayers() {
        int count = 0;
        for (BleDetectedPlayerData data : detectedPlayers) {
            if (data.isChecked()) count++;
        }
        return count;
    }

    /**
     * Matches by DeviceId equality, so the same device reported by two listener callbacks is added
     * only once.
     */
    private boolean containsDevice(Device newDevice) {
        for (BleDetectedPlayerData data : detectedPlayers) {
            if (data.getDeviceId().equals(newDevice.getId())) return true;
        }
        return false;
    }

    /**
     * Synchronized with finishDetection and resetDetection, so a detection and the timeout check
     * do not interleave on the list.
     */
    private synchronized void addDevice(Device newDevice, boolean isAutoSelected) {
        if (containsDevice(newDevice)) return;

        detectedPlayers.add(new BleDetectedPlayerData(newDevice.getId(), isAutoSelected));

        SelectSpeakerAdapter.DeviceItem item =
                new SelectSpeakerAdapter.DeviceItem(newDevice, isAutoSelected, false, false, null);
        view.onDeviceDetected(item);
        // Only the first device, when the size goes from 0 to 1, cancels the timeout and hides the
        // progress dialog. Later devices are only passed to the view.
        if (detectedPlayers.size() == 1) {
            cancelTimeout();
            view.hideDetectingDialog();
        }
    }

    private synchronized void finishDetection() {
        // With at least one device found, the timeout does nothing and scanning continues.
        if (detectedPlayers.size() < 1) {
            if (detection != null) {
                detection.stopBleScan();
            }
            view.hideDetectingDialog();
            view.showNoDevicesFoundDialog();
            timedOut = true;
        }
    }

    private synchronized void resetDetection() {
        SpLog.debug(TAG, "resetDetection");
        detectedPlayers.clear();
        // The view gets an empty list, and the create button is disabled because the checked count
        // is now 0.
        view.onDevicesUpdated(new ArrayList<>());
        updateSelectionState();
    }

    private void pauseScanning() {
        if (detection != null) {
            detection.startCachedScan();
        }
    }

    private void startDeviceDetection() {
        SpLog.debug(TAG, "startDeviceDetection");
        // The timeout and progress are used only while nothing is found; a restored non-empty list
        // skips both. The scan's start (message 1) is always queued, 1000 ms later.
        if (detectedPlayers.size() < 1) {
            timeoutHandler.sendEmptyMessageDelayed(0, 30000);
            view.showDetectingDialog();
        }
        timeoutHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void updateSelectionState() {
        view.setCreateEnabled(countSelectedPlayers() > 0);
    }

    @Override
    public void onBackground() {
        SpLog.debug(TAG, "onBackground");
        if (detection != null) {
            // Only the timeout is cancelled here, so a pending message 1 can still start the
            // cached scan. Clearing timedOut lets the next start() run a fresh detection.
            detection.stopBleScan();
        }
        timedOut = false;
        cancelTimeout();
    }

    @Override
    public void clear() {
        SpLog.debug(TAG, "clear");
        cancelTimeout();
        // Unlike onBackground, this removes both messages. It detaches the listener before
        // stopping the scan, so no late callback reaches addDevice.
        timeoutHandler.removeMessages(1);
        if (detection != null) {
            detection.clearListener();
            detection.stopBleScan();
            detection = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public Bundle getState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("playerList", detectedPlayers);
        bundle.putBoolean("istimeout", timedOut);
        return bundle;
    }

    /**
     * Updates the selection state
     * @return False if the selection state could not be updated
     */
    @Override
    public boolean setPlayerSelected(DeviceId deviceId, boolean isSelected, boolean limitsSelectedSize) {
        // With limitsSelectedSize false, both the 10-device cap and the grouped check are skipped.
        // Example: with 10 already checked, checking an 11th returns false and shows the max
        // dialog, while unchecking is always allowed.
        if (limitsSelectedSize) {
            if (isSelected && countSelectedPlayers() >= 10) {
                view.showMaxDeviceReachedDialog();
                return false;
            }
        }

        for (BleDetectedPlayerData data : detectedPlayers) {
            if (data.getDeviceId().equals(deviceId)) {
                if (limitsSelectedSize) {
                    if (isSelected && data.isGrouped()) {
                        //attempting to select player which is already grouped
                        view.showInOtherGroupConfirmationDialog(deviceId);
                        return false;
                    }
                }
                data.setChecked(isSelected);
                updateSelectionState();
                return true;
            }
        }
        // The id matched no entry, so nothing changes and the caller gets false.
        SpLog.warn(TAG, "indicated player is not discovered");
        return false;
    }

    @Override
    public ArrayList<BleDetectedPlayerData> getDetectedPlayers() {
        return detectedPlayers;
    }

    @Override
    public void clearDetectedList() {
        SpLog.debug(TAG, "clearDetectedList");
        detectedPlayers.clear();
        // Besides emptying the list, clear() also stops the scan and unregisters from the bus, so
        // this presenter gets no further service events.
        clear();
    }

    @Override
    public void cancelTask() {
        SpLog.debug(TAG, "cancelTask");
        cancelTimeout();
        // Removes both queued messages but leaves the detection, the scan and the bus registration
        // as they are.
        timeoutHandler.removeMessages(1);
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent connectionEvent) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        final FoundationService foundationService = connectionEvent.getFoundationService();
        // Each null check below returns before a detection is created, and a later message 1 then
        // finds no detection.
        if (foundationService == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: service is null, return");
            return;
        }
        service = foundationService;
        if (service.getFoundation() == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: getFoundation is null, return");
            return;
        }
        SpeakerDevice mTargetDevice =
                service.getFoundation().getDeviceRegistry().getDevice(targetDeviceId);
        if (mTargetDevice == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: mTargetDevice is null, return");
            return;
        }
        int deviceImageResId = DeviceInfoUtil.getDeviceImageResId(mTargetDevice);
        String deviceName = DeviceUtil.getDeviceName(mTargetDevice);
        view.updateDeviceHeader(deviceImageResId, deviceName);

        // BLEDeviceDetection instance should be created here as it needs FoundationService
        detection = new BLEDeviceDetection(BLEDeviceDetection.ScanGroupType.PARTY_CONNECT, mTargetDevice, service);

        // Multichannel and party-connect devices are added already checked, single devices
        // unchecked. Wireless party chain, master and the detection's own scan timeout are only
        // logged. The scan timeout is separate from the handler's 30 s timeout.
        detection.setListener(new BLEDeviceDetection.DeviceDetectionListener() {
            @Override
            public void onWirelessPartyChainDetected(Device device) {
                SpLog.debug(TAG, "onBTBCGroupedDeviceDetected");
                // nothing to do
            }

            @Override
            public void onBtMultichannelDetected(Device device) {
                SpLog.debug(TAG, "onBTMCGroupedDeviceDetected");
                addDevice(device, true);
            }

            @Override
            public void onPartyConnectDetected(Device device) {
                SpLog.debug(TAG, "onBTBCGroupedDeviceDetected");
                addDevice(device, true);
            }

            @Override
            public void onScanTimeout() {
                SpLog.debug(TAG, "onTimeoutOccurred");
            }

            @Override
            public void onSingleDetected(Device device) {
                SpLog.debug(TAG, "onSingleDeviceDetected");
                addDevice(device, false);
            }

            @Override
            public void onMasterDetected(Device device) {
                SpLog.debug(TAG, "onMasterDeviceDetected");
            }

        });
    }

    @Override
    public void start() {
        SpLog.debug(TAG, "start");
        if (timedOut) return;
        // Clears any restored list, so startDeviceDetection always finds it empty and queues the
        // timeout and progress dialog.
        resetDetection();
        view.hideNoDevicesFoundDialog();
        view.hideDetectingDialog();
        startDeviceDetection();
    }
}
