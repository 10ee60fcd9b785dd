/*
 * Abstract base for holders that keep device-setting information and are fed decoded MC1 payloads.
 * It passes the initial value and thread abstraction to InformationHolder and redeclares update as
 * abstract, so each table-set subclass must supply its own payload handling.
 */
package com.draratro.songpal.app.j2objc.tandem.features.devicesetting;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

public abstract class DeviceSettingInformationHolder
        extends InformationHolder<DeviceSettingInformation>
        implements InformationUpdater {

    public DeviceSettingInformationHolder(
            final DeviceSettingInformation deviceSettingInformation,
            final ThreadAbstraction threadAbstraction) {
        super(deviceSettingInformation, threadAbstraction);
    }

    @Override
    public abstract void update(PayloadMc1 payload);
}
