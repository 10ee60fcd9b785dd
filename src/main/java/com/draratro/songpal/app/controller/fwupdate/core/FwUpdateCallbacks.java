/*
 * Groups the callback interfaces for the firmware-update steps (checking, entering and leaving
 * update mode, cancelling, running) with the ResultCode values that some of their failure methods
 * carry.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

public class FwUpdateCallbacks {
    public interface CheckFwUpdateCallback {
        void onCheckResult(boolean hasUpdateData, String updateVersion);
        void onCheckError();
    }

    public interface EnterFwUpdateModeCallback {
        void onEntered();
        void onEnterFailed(ResultCode errorCode);
    }

    public interface ExitFwUpdateModeCallback {
        void onExited();
        void onExitFailed();
    }

    public interface CancelCallback {
        void onCancelSucceeded();
        void onCancelFailed();
    }

    public interface ExecuteCallback {
        /** Called once the device has started the update, with the time it says it needs. */
        void onProgress(int progress);
        void onExecuteFailed(ResultCode errorCode);
    }
    /**
     * Passed only to onEnterFailed and onExecuteFailed; the other failure callbacks take no code.
     */
    public enum ResultCode{
        LOW_BATTERY_MOBILE,
        AUDIO_DEVICE_NEED_CHARGE,
        AUDIO_DEVICE_BATTERY_HOT,
        AUDIO_DEVICE_CONDITION_FAILED,
        DATA_ERROR,
        DOWNLOAD_FAILED,
        TIME_OUT,
        TRANSFER_FAILED,
        UPDATE_START_FAILED,
        CANCELED_FROM_AUDIO_DEVICE,
        CANCELED_FROM_USER,
        OTHER_ERROR,
        NONE
    }
}
