/*
 * Detects speakers over BLE for a target device and keeps the list of detected players that the
 * view shows and lets the user check. The constructor restores the list and timeout flag from a
 * saved bundle and joins the event bus. Once services are bound, onSongPalServicesBound looks up
 * the target device and creates a BTBC scan whose callbacks feed addDetectedDevice. start() clears
 * the list, arms a 30-second timeout and, one second later, starts the cached scan, both through
 * TimeoutHandler messages. The first detected device cancels the timeout; if none arrives,
 * finishDetection stops the scan and shows the no-devices dialog, and clear() drops the listener,
 * stops the scan and leaves the bus.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * Presenter that detects BTBC speakers over BLE.
 */
public class BtBcDetectionPresenter implements BtBcDetectionContract.Presenter {

    /**
     * Also returned by getTag, so the anonymous listener and the static TimeoutHandler log under
     * the same tag.
     */
    private static final String logTag = "BtBcDetectionPresenter";

    /**
     * Milliseconds to wait for the first device before finishDetection runs: 30 * 1000 = 30000.
     */
    private static final int TIMEOUT_DETECTION_TIME = 30 * 1000;

    /**
     * Message codes for TimeoutHandler; cancelTask and clear remove both, so neither fires after
     * the screen goes to the background.
     */
    private static final int MSG_WHAT_TIMEOUT = 0;

    private static final int MSG_START_DETECT = 1;

    /**
     * Identifies the target speaker, which is looked up in the device registry once services are
     * bound.
     */
    @NonNull
    private DeviceId deviceId;

    @Nullable
    private FoundationService mService;

    /**
     * Null until onSongPalServicesBound finds a service, a foundation and the target device, and
     * set back to null by clear(), so every use checks it first.
     */
    @Nullable
    private BLEDeviceDetection mDetection;

    @NonNull
    private BtBcDetectionContract.View mView;

    /**
     * Holds the presenter only weakly, so queued messages do not keep it alive.
     */
    @SuppressLint("HandlerLeak")
    protected final TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    @Nullable
    private Device mTargetDevice;

    /**
     * Each entry is unique by device id, enforced by containsDevice; the same list object is
     * returned by getDetectedPlayers and written into the saved state.
     */
    @NonNull
    private ArrayList<BleDetectedPlayerData> playerList = new ArrayList<>();

    /**
     * Set when the timeout finds no devices; while it is true start() does nothing, and
     * onBackground sets it back to false.
     */
    private boolean timedOut = false;

    /**
     * Guards clear() so that repeated calls unregister from the bus only once.
     */
    private boolean registered = false;

    static String getTag() {
        return logTag;
    }

    private void cancelTimeout() {
        SpLog.debug(logTag, "cancelTimeout");
        timeoutHandler.removeMessages(MSG_WHAT_TIMEOUT);
    }

    /**
     * Gets number of detected players which are checked.
     * 
     * @return number of detected players which are checked.
     */
    private int countSelectedPlayers() {
        int selectedPlayers = 0;
        for (BleDetectedPlayerData player : playerList) {
            if (player.isChecked()) {
                selectedPlayers++;
            }
        }
        return selectedPlayers;
    }

    private boolean containsDevice(@NonNull Device device) {
        for (BleDetectedPlayerData player : playerList) {
            if (player.getDeviceId().equals(device.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the presenter's lock, like finishDetection and resetDetection, so adds, clears and the
     * timeout check on playerList run one at a time. A device reported again, for example first as
     * single and then as grouped, is ignored after its first report and keeps its first isGrouped
     * value.
     */
    private synchronized void addDetectedDevice(@NonNull Device device, boolean isGrouped) {
        if (containsDevice(device)) {
            return;
        }

        playerList.add(new BleDetectedPlayerData(device.getId(), isGrouped));

        SelectSpeakerAdapter.DeviceItem deviceItem = new SelectSpeakerAdapter.DeviceItem(device, isGrouped,
                false, false, null);

        mView.onDeviceItemChecked(deviceItem);

        // Only the first device ends the waiting state: it cancels the pending timeout and hides
        // the detecting dialog, while later devices only add items.
        if (playerList.size() == 1) {
            cancelTimeout();
            mView.hideDetectingDialog();
        }
    }

    /**
     * Runs when the 30-second timeout fires; if a device was found in the meantime nothing
     * happens.
     */
    private synchronized void finishDetection() {
        if (playerList.size() < 1) {
            if (mDetection != null) {
                mDetection.stopBleScan();
            }

            mView.hideDetectingDialog();
            mView.showNoDevicesFoundDialog();
            // Makes later start() calls return early, so the no-devices dialog is not replaced by
            // a new scan until onBackground resets the flag.
            timedOut = true;
        }
    }

    private synchronized void resetDetection() {
        SpLog.debug(logTag, "resetDetection");
        playerList.clear();
        // The view gets an empty list and the confirm button is disabled, since no player is left
        // checked.
        mView.updateSpeakerList(new ArrayList<>());
        updateConfirmButton();
    }

    /**
     * Starts the cached scan on the detection object if it exists; it is reached only through the
     * MSG_START_DETECT message, one second after startDeviceDetection.
     */
    private void stopDetection() {
        if (mDetection != null) {
            mDetection.startCachedScan();
        }
    }

    private void startDeviceDetection() {
        SpLog.debug(logTag, "startDeviceDetection");
        // The timeout and the detecting dialog are armed only while no player is known; the
        // delayed scan start is posted either way.
        if (playerList.size() < 1) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT, TIMEOUT_DETECTION_TIME);
            mView.showDetectingDialog();
        }

        timeoutHandler.sendEmptyMessageDelayed(MSG_START_DETECT, 1000);
    }

    private void updateConfirmButton() {
        mView.setConfirmEnabled((countSelectedPlayers() > 0));
    }

    /**
     * The view learns of this presenter first. A bundle produced by getState replaces the empty
     * player list and restores the timeout flag, and the presenter then joins the bus so that it
     * receives onSongPalServicesBound.
     */
    BtBcDetectionPresenter(@NonNull BtBcDetectionContract.View view,
            @NonNull DeviceId deviceId,
            @Nullable Bundle savedInstanceState) {
        mView = view;
        mView.setPresenter(this);
        this.deviceId = deviceId;

        if (savedInstanceState != null) {
            //player list
            ArrayList<BleDetectedPlayerData> deviceList = savedInstanceState.getParcelableArrayList("playerList");
            if (deviceList != null) {
                playerList = deviceList;
            }
            //timeout
            timedOut = savedInstanceState.getBoolean("istimeout");
        }

        BusProvider.getBus().register(this);
        registered = true;
    }

    /**
     * Stops scanning and cancels the pending timeout and scan-start messages; clearing timedOut
     * lets the next start() run a fresh detection.
     */
    @Override
    public void onBackground() {
        SpLog.debug(logTag, "onBackground");
        if (mDetection != null) {
            mDetection.stopBleScan();
        }

        timedOut = false;
        cancelTask();
    }

    @Override
    public void clear() {
        SpLog.debug(logTag, "clear");
        cancelTimeout();
        timeoutHandler.removeMessages(MSG_START_DETECT);

        // The listener is dropped before the scan stops, so no detection callback reaches this
        // presenter after clear. The presenter also leaves the bus, so no later service-bound
        // event recreates mDetection.
        if (mDetection != null) {
            mDetection.clearListener();
            mDetection.stopBleScan();
            mDetection = null;
        }
        if (registered) {
            BusProvider.getBus().unregister(this);
            registered = false;
        }
    }

    @Override
    public Bundle getState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("playerList", playerList);
        bundle.putBoolean("istimeout", timedOut);
        return bundle;
    }

    /**
     * Returns true only when a known player's checked state was changed. With judgeLimit set,
     * checking is refused when 10 players are already checked (the 11th shows the max-devices
     * dialog) or when the player is grouped (shows the in-other-group dialog); unchecking is never
     * limited.
     */
    @Override
    public boolean setPlayerSelected(@NonNull DeviceId deviceId, boolean isChecked, boolean judgeLimit) {
        // Can not select more than 10 devices.
        if (judgeLimit && isChecked && countSelectedPlayers() >= 10) {
            mView.showMaxDeviceReachedDialog();
            return false;
        }

        for (BleDetectedPlayerData player : playerList) {
            if (player.getDeviceId().equals(deviceId)) {
                // Can not select already grouped devices.
                if (judgeLimit && isChecked && player.isGrouped()) {
                    mView.showInOtherGroupConfirmationDialog(deviceId);
                    return false;
                }
                player.setChecked(isChecked);
                updateConfirmButton();
                return true;
            }
        }

        SpLog.warn(logTag, "indicated player is not discovered");
        return false;
    }

    @NonNull
    @Override
    public ArrayList<BleDetectedPlayerData> getDetectedPlayers() {
        return playerList;
    }

    /**
     * Empties the list and then tears down as clear() does, so the presenter also stops scanning
     * and leaves the bus.
     */
    @Override
    public void clearDetectedList() {
        SpLog.debug(logTag, "clearDetectedList");
        playerList.clear();
        clear();
    }

    /**
     * Removes both pending messages without touching the scan; onBackground calls it after
     * stopping the scan.
     */
    @Override
    public void cancelTask() {
        SpLog.debug(logTag, "cancelTask");
        cancelTimeout();
        timeoutHandler.removeMessages(MSG_START_DETECT);
    }

    /**
     * Returns early, leaving mDetection null, when the event has no service, the service has no
     * foundation or the registry has no device for deviceId; otherwise it fills the header and
     * builds the BTBC detection.
     */
    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        SpLog.debug(logTag, "onSongPalServicesBound");
        FoundationService service = event.getFoundationService();
        if (service == null) {
            SpLog.warn(logTag, "onSongPalServicesBound: service is null, return");
            return;
        }

        mService = service;

        if (mService.getFoundation() == null) {
            return;
        }

        SpeakerDevice targetDevice = mService.getFoundation().getDeviceRegistry().getDevice(deviceId);
        mTargetDevice = targetDevice;
        if (targetDevice == null) {
            SpLog.warn(logTag, "onSongPalServicesBound: mTargetDevice is null, return");
            return;
        }

        int imageResId = DeviceInfoUtil.getDeviceImageResId(targetDevice);

        String deviceName = DeviceUtil.getDeviceName(mTargetDevice);

        mView.updateDeviceHeader(imageResId, deviceName);

        mDetection = new BLEDeviceDetection(BLEDeviceDetection.ScanGroupType.BTBC, mTargetDevice, mService);
        // Chain and multichannel devices are added as grouped and single devices as not grouped;
        // the party-connect, master and scan-timeout callbacks only log.
        mDetection.setListener(new BLEDeviceDetection.DeviceDetectionListener() {
            @Override
            public void onPartyConnectDetected(@NonNull Device device) {
                SpLog.debug(getTag(), "onPartyConnectGroupedDeviceDetected");

            }

            @Override
            public void onScanTimeout() {
                SpLog.debug(getTag(), "onTimeoutOccurred");
            }

            @Override
            public void onWirelessPartyChainDetected(@NonNull Device device) {
                SpLog.debug(getTag(), "onBTBCGroupedDeviceDetected");
                addDetectedDevice(device, true);
            }

            @Override
            public void onBtMultichannelDetected(@NonNull Device device) {
                SpLog.debug(getTag(), "onBTMCGroupedDeviceDetected");
                addDetectedDevice(device, true);
            }

            @Override
            public void onMasterDetected(@NonNull Device device) {
                SpLog.debug(getTag(), "onMasterDeviceDetected");
            }

            @Override
            public void onSingleDetected(@NonNull Device device) {
                SpLog.debug(getTag(), "onSingleDeviceDetected");
                addDetectedDevice(device, false);
            }
        });
    }

    /**
     * Skipped while timedOut is set; otherwise each call discards earlier results, hides both
     * dialogs and begins a new round of detection.
     */
    @Override
    public void start() {
        SpLog.debug(logTag, "start");
        if (timedOut) {
            return;
        }
        resetDetection();
        mView.hideNoDevicesFoundDialog();
        mView.hideDetectingDialog();
        startDeviceDetection();
    }

    /**
     * A {@link Handler} that handles the detection timeout and the delayed scan start.
     */
    @SuppressLint("HandlerLeak")
    private static final class TimeoutHandler extends Handler {

        private final WeakReference<BtBcDetectionPresenter> presenterRef;

        TimeoutHandler(BtBcDetectionPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        /**
         * Does nothing once the presenter has been collected.
         */
        private void handleTimeout() {
            SpLog.debug(getTag(), "handleTimeout");
            BtBcDetectionPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.finishDetection();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_WHAT_TIMEOUT ends a round that found no devices, MSG_START_DETECT starts the
            // cached scan, and other codes are ignored.
            switch (msg.what) {
                case MSG_WHAT_TIMEOUT:
                    handleTimeout();
                    break;
                case MSG_START_DETECT:
                    BtBcDetectionPresenter presenter = presenterRef.get();
                    if (presenter != null) {
                        presenter.stopDetection();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
