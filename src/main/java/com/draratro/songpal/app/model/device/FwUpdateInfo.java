/*
 * Collects firmware update state for one device from either of two sources: Scalar SW update info
 * or a Tandem setup system info message. Each update method sets the network-download flag and
 * turns the first entry's time from seconds into whole minutes. The estimate stays at -1 until
 * some entry arrives. Versions and the required and available flags are set separately through
 * setters.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.EnableDisableId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.util.SpLog;

import java.util.List;

public class FwUpdateInfo {

    private static final String TAG = FwUpdateInfo.class.getSimpleName();

    // Estimated Time, to be shown to user, -1 if cannot get data
    private int estimatedTimeMinutes = -1;

    private String currentVersion;
    private String targetVersion;
    // If true, Network Download is available
    private boolean updatableViaNw;
    private boolean updateRequired;
    private boolean updateAvailable;
    // If true, the Bluetooth update prompt is still to be shown once
    private boolean btUpdateNotificationNeeded;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public int getEstimatedTimeMinutes() {
        return estimatedTimeMinutes;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isUpdatableViaNw() {
        return updatableViaNw;
    }

    public boolean isBtUpdateNotificationNeeded() {
        return btUpdateNotificationNeeded;
    }

    public void setBtUpdateNotificationNeeded(boolean btUpdateNotificationNeeded) {
        this.btUpdateNotificationNeeded = btUpdateNotificationNeeded;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    /**
     * Null is ignored. Only the exact string "true" enables network download, so "TRUE" or null
     * gives false. Only the first entry counts, and integer division truncates: 150 s gives 2, 59
     * s gives 0. With no entries, the earlier estimate is kept.
     */
    public void updateFromSwInfo(SWUpdateInfo swUpdateInfo) {
        if (swUpdateInfo == null) {
            return;
        }

        SpLog.debug(TAG, "isUpdatableViaNw: " + swUpdateInfo.isUpdatable);
        updatableViaNw = "true".equals(swUpdateInfo.isUpdatable);

        SWInfo[] swInfo = swUpdateInfo.swInfo;
        if (swInfo != null && swInfo.length > 0) {
            int time = swInfo[0].estimatedTimeSec;
            SpLog.debug(TAG, "estimatedTimeSec: " + swUpdateInfo.swInfo[0].estimatedTimeSec);
            estimatedTimeMinutes = time / 60;
        }
    }

    public void updateFromSetupInfo(SetupSystemInfo setupSystemInfo) {
        if (setupSystemInfo == null) {
            return;
        }

        // Only the SYSTEM data type with value 0xFF is used; any other message leaves every field
        // unchanged.
        if (!(setupSystemInfo.getSystemInfoDataType() == SystemInfoDataType.SYSTEM &&
                setupSystemInfo.getValue() == 0xFF)) {
            return;
        }

        // Any id other than ENABLE_ID turns network download off.
        updatableViaNw = setupSystemInfo.getEnableDisableId() == EnableDisableId.ENABLE_ID;
        SpLog.debug(TAG, "isUpdatableViaNw: " + updatableViaNw);

        List<SetupSystemInfo.SetupSystemInfoBase.DependentInfo> dependentInfos = setupSystemInfo.getDependentInfos();
        if (dependentInfos != null && dependentInfos.size() > 0) {
            SpLog.debug(TAG, "dependentInfo  num: " + dependentInfos.size());
            SpLog.debug(TAG, "dependentInfo  requiredTime: " +
                    dependentInfos.get(0).getCode() + ", target: " +  dependentInfos.get(0).getName());
            // The first dependent info's code is divided by 60 like the seconds above, e.g. 600
            // gives 10; with no dependent info, the earlier estimate is kept.
            estimatedTimeMinutes = dependentInfos.get(0).getCode() / 60;
        }
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }


    /**
     * Neither the device's SW update info nor its setup info carries a countdown: 0, so the
     * screen keeps its own.
     */
    public int getCountdownSeconds() {
        return 0;
    }

    /**
     * Neither the device's SW update info nor its setup info names a required app version: null.
     */
    public String getRequiredAppVersionCode() {
        return null;
    }
}
