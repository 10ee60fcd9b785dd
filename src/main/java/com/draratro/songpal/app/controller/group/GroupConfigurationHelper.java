/*
 * Powers on devices that are in standby and, if at least one was switched on, blocks the calling
 * thread for five seconds so the devices have time to come up. mergeAndWaitForPowerOn joins two
 * device sets into one and passes it to waitAfterPowerOn. waitAfterPowerOn asks powerOnIfStandby
 * about each device and records whether any of them reported being powered. The sleep is
 * synchronous, so whichever thread calls either public method is held for the whole wait.
 */
package com.draratro.songpal.app.controller.group;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.HashSet;
import java.util.Set;

public class GroupConfigurationHelper {

    private static final String TAG = GroupConfigurationHelper.class.getSimpleName();

    public static void waitAfterPowerOn(@NonNull FoundationService foundationService,
                                        @NonNull Set<Device> standByDevices) {
        boolean needToWait = false;
        for (Device audio : standByDevices) {
            DeviceId id = audio.getId();
            boolean targetPowered = powerOnIfStandby(id, foundationService);
            // The flag latches to true once any device reports being powered, so one sleep covers
            // the whole set; with three devices of which only the second was in standby, the
            // method still sleeps once, for 5 s.
            needToWait = targetPowered ? true : needToWait;
        }

        if (needToWait) {
            try {
                SpLog.debug(TAG, "Sleep 5s after device power-on");
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is only logged; the interrupted flag is not
                // restored and the method returns normally.
                SpLog.debug(TAG, "InterruptedException thrown");
            }
        }
    }

    /**
     * 両方のデバイスを合わせて、スタンバイ中のものを起動する
     * @param foundationService サービス。
     * @param standByMasters 電源OFFのマスターとなるデバイス。
     * @param standByNewMembers 電源OFFの子機デバイス。
     */
    public static void mergeAndWaitForPowerOn(@NonNull FoundationService foundationService,
                                        @NonNull Set<Device> standByMasters,
                                        @NonNull Set<Device> standByNewMembers) {
        // Because this is a HashSet, a device present in both sets, by Device equality, is handled
        // only once.
        Set<Device> union = new HashSet<>();
        union.addAll(standByMasters);
        union.addAll(standByNewMembers);
        waitAfterPowerOn(foundationService, union);
    }

    // Power on if standby
    private static boolean powerOnIfStandby(@NonNull DeviceId id,
                                            @NonNull FoundationService foundationService) {
        boolean targetPowered = false;
        DeviceModel deviceModel = foundationService.findDeviceModel(id);

        // When the model is unknown or the device is not in STANDBY, nothing is called and false
        // is returned.
        if (deviceModel != null
                && deviceModel.getPowerManager().getState() == PowerManager.State.STANDBY) {

            ZoneModel currentZone = foundationService.findZoneModel(id);
            if (currentZone == null) {
                // With no zone model, power is switched on without first choosing a target zone.
                deviceModel.getControllers().getPowerController().setPowerOn(true);
            } else {
                // When a zone model exists, only its first zone is made the power controller's
                // target before power-on. A null first zone leaves the device untouched.
                Zone zone = currentZone.getZones().get(0);
                if (zone != null) {
                    deviceModel.getControllers().getPowerController().setTargetZone(zone);
                    deviceModel.getControllers().getPowerController().setPowerOn(true);
                }
            }

            targetPowered = true;
        }
        return targetPowered;
    }

}
