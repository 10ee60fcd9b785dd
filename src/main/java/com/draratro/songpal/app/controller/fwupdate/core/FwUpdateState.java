package com.draratro.songpal.app.controller.fwupdate.core;

/**
 * State of FW Update.
 */
public enum FwUpdateState {

    /**
     * Update availability is not checked yet.
     */
    NOT_UPDATE_CHECKED,

    /**
     * Checking whether the firmware update is available or not for current source device.
     */
    CHECKING_UPDATE_AVAILABILITY,

    /**
     * Firmware update is unavailable currently.
     */
    UPDATE_UNAVAILABLE,

    /**
     * Firmware update is available for current source device now.
     */
    UPDATE_AVAILABLE_IDLE,

    /**
     * Firmware update is available for current source device now, but it is not ready yet.
     */
    UPDATE_AVAILABLE_NOT_READY,

    /**
     * Firmware update can be executed.
     */
    EXECUTABLE,

    /**
     * Firmware file is being downloaded.
     */
    FIRMWARE_DOWNLOADING,

    /**
     * Now transferring firmware chunks to source device.
     */
    TRANSFERRING,

    /**
     * Firmware update is executed.
     */
    EXECUTED,

    /**
     * Update cancellation is executing.
     */
    CANCELLING,

    /**
     * Some unexpected error occurred.
     */
    ERROR_OCCURRED
}
