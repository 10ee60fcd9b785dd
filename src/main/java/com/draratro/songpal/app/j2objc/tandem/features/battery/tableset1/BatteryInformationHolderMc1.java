/*
 * Tracks battery level, charging and connection state for an Mc device from two sources. refresh
 * pulls the values synchronously through McSyncApiWrapper, while update handles battery-level
 * notifications arriving as PayloadMc1. Both paths replace the whole information object and
 * publish it with updateInformation under one lock, so the stored value and what is published stay
 * in step.
 */
package com.draratro.songpal.app.j2objc.tandem.features.battery.tableset1;

import com.draratro.songpal.app.j2objc.information.BatteryInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.battery.BatteryInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.power.NtfyPowerStatusBatteryLevel;
import com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus;
import com.draratro.songpal.tandemfamily.message.mc1.power.param.ConnectingStatus;
import com.draratro.songpal.util.ThreadAbstraction;

public class BatteryInformationHolderMc1 extends BatteryInformationHolder {

    private final McSyncApiWrapper apiWrapper;


    /**
     * Guards the information field and each updateInformation call so that refresh and update
     * never interleave their store-and-publish steps.
     */
    private final Object lock = new Object();

    private BatteryInformation information;

    public BatteryInformationHolderMc1(final Mc mc, final ThreadAbstraction threadAbstraction) {
        // The value given to super and the field start as two separate empty BatteryInformation
        // objects; the field changes only through refresh or update.
        super(new BatteryInformation(), threadAbstraction);
        this.information = new BatteryInformation();
        this.apiWrapper = McSyncApiWrapper.create(mc);
    }

    @Override
    public void refresh() {
        // The fetch runs outside the lock, so only the store and publish are serialized; a null
        // result keeps the current value and publishes nothing.
        final BatteryInformation batteryInformation = apiWrapper.getBatteryInformation();
        if (batteryInformation != null) {
            synchronized (lock) {
                information = batteryInformation;
                updateInformation(information);
            }
        }
    }

    @Override
    public void update(final PayloadMc1 payloadMc1) {
        // Payloads of any other type are ignored without publishing.
        if(payloadMc1 instanceof NtfyPowerStatusBatteryLevel) {
            synchronized (lock) {
                final NtfyPowerStatusBatteryLevel batteryLevelNtfy = (NtfyPowerStatusBatteryLevel) payloadMc1;
                final int batteryPercentage = batteryLevelNtfy.getBatteryLevel();
                final ChargingStatus chargingStatus = batteryLevelNtfy.getChargingStatus();
                final ConnectingStatus connectingStatus = batteryLevelNtfy.getConnectingStatus();
                // Connected is true only for ConnectingStatus.CONNECTING, and the message's
                // charging status is mapped to the app-level ChargingStatus. For example, level 80
                // with CONNECTING yields percentage 80 and connected true.
                information = new BatteryInformation(
                        batteryPercentage,
                        com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus.fromPowerStatus(chargingStatus),
                        connectingStatus == ConnectingStatus.CONNECTING);

                updateInformation(information);
            }
        }
    }
}
