package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract interface for Bluetooth Broadcast Group Detection feature.
 */
public interface BtBcDetectionContract {
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Takes a string resource ID plus a device name to show with it.
         */
        void showStatusMessage(int messageResId, String deviceName);

        /**
         * Adds one item. showDeviceList passes a whole list instead.
         */
        void addDeviceItem(SelectSpeakerAdapter.DeviceItem deviceItem);

        void showDeviceDetected(DeviceId deviceId);

        void showDeviceList(List<SelectSpeakerAdapter.DeviceItem> bleDetectedPlayers);

        /**
         * Sets the scanning flag. showScanStarted and showScanStopped are separate calls for the
         * visible start and stop.
         */
        void setScanning(boolean isScanning);

        void showScanStarted();

        void showScanStopped();

        /**
         * Shown when a scan ends with nothing detected.
         */
        void showNoDeviceFound();

        void showProgress();

        void hideProgress();
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Handle device detection
         * 
         * @param deviceId Device ID of the detected device
         */
        boolean onDeviceDetected(DeviceId deviceId, boolean isValid, boolean isDetectedStatus);

        /**
         * startScan and stopScan are separate calls, so each start should be paired with a stop.
         */
        void startScan();

        /**
         * Returns presenter state as a Bundle so the view can save it.
         */
        Bundle getSavedState();
        
        void stopScan();
        
        /**
         * Handle retry button click
         */
        void onRetryClicked();
        
        /**
         * Handle cancel button click
         */
        void onCancelClicked();


        /**
         * Returns ArrayList, not List. Callers get that concrete type.
         */
        ArrayList<BleDetectedPlayerData> getDetectedPlayers();
    }
}
