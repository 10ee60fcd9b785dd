/*
 * Builds the list of information holders for a device from its capability. Each supported
 * FunctionType adds one holder, tested in the fixed order below, so that order also decides the
 * order in which DeviceStateContents refreshes and updates them. The tests are independent: for
 * example, a device reporting both MUTE_DIRECT and MUTE_CYCLICAL gets both mute holders. If no
 * listed function is supported, the list comes back empty.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.tandem.features.battery.tableset1.BatteryInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.tableset1.EciaBtInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.devicesetting.tableset1.DeviceSettingInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.tableset1.PowerOffInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.tableset1.SrcChangeInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectRearCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectSwCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolUpDownCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolUpDownRearCtrlInformationHolderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolUpDownSwCtrlInformationHolderMc1;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.ArrayList;
import java.util.List;

public final class InformationHolderListMc {

    /**
     * Returns a new mutable ArrayList on each call. The Mc is passed only to the holders whose
     * constructors take it, and mcLogger only to the source-change holder.
     */
    public static List<InformationHolder> createHolders(DeviceCapability deviceCapability,
                                                        Mc mc,
                                                        ThreadAbstraction threadAbstraction,
                                                        McLogger mcLogger) {
        List<InformationHolder> holders = new ArrayList<>();
        // The power-off holder is the only one built from threadAbstraction alone at the head of
        // the list. It is added first whenever POWER_OFF is supported.
        if (deviceCapability.supportsFunction(FunctionType.POWER_OFF)) {
            holders.add(new PowerOffInformationHolderMc1(threadAbstraction));
        }
        // There are three direct and three up/down volume variants (main, subwoofer, rear). Each
        // depends only on its own FunctionType.
        if (deviceCapability.supportsFunction(FunctionType.DIRECT_VOLUME_CTRL)) {
            holders.add(new VolDirectCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL)) {
            holders.add(new VolDirectSwCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.DIRECT_REAR_VOLUME_CTRL)) {
            holders.add(new VolDirectRearCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.UPDOWN_VOLUME_CTRL)) {
            holders.add(new VolUpDownCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL)) {
            holders.add(new VolUpDownSwCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.UPDOWN_REAR_VOLUME_CTRL)) {
            holders.add(new VolUpDownRearCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        // The mute holders come after all volume holders. Which one exists decides the information
        // holder type available to the volume presenter's mute control.
        if (deviceCapability.supportsFunction(FunctionType.MUTE_DIRECT)) {
            holders.add(new MuteDirectCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.MUTE_CYCLICAL)) {
            holders.add(new MuteCyclicalCtrlInformationHolderMc1(mc, threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.SOURCE_CHANGE)) {
            holders.add(new SrcChangeInformationHolderMc1(mc, threadAbstraction, mcLogger));
        }
        // Like the power-off holder, the ECIA BT and device-settings holders get no Mc.
        if (deviceCapability.supportsFunction(FunctionType.ECIA_BT)) {
            holders.add(new EciaBtInformationHolderMc1(threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.DEVICE_SETTINGS)) {
            holders.add(new DeviceSettingInformationHolderMc1(threadAbstraction));
        }
        if (deviceCapability.supportsFunction(FunctionType.BATTERY_LEVEL)) {
            holders.add(new BatteryInformationHolderMc1(mc, threadAbstraction));
        }
        // The caller receives only holders for supported functions, so
        // DeviceStateContents.getHolder throws for any unsupported one.
        return holders;
    }
}
