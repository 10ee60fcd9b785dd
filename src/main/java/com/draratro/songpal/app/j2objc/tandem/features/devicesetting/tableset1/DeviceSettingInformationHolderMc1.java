/*
 * Translates MC1 settings notifications into device-setting information objects and publishes each
 * one through updateInformation. Five notification kinds are recognised: directory status, boolean
 * param, boolean status, string status and string param. Each is copied field by field into its
 * matching information class, and any other payload is ignored. No earlier state is read or
 * merged, so every notification is published on its own as it arrives. All handling runs under one
 * private lock, which orders publications from concurrent callers.
 */
package com.draratro.songpal.app.j2objc.tandem.features.devicesetting.tableset1;

import com.draratro.songpal.app.j2objc.device.devicesetting.directory.DirectoryTreeItemInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanParamInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanStatusInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringParamInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringStatusInformation;
import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.features.devicesetting.DeviceSettingInformationHolder;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.NtfySettingsParamBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.NtfySettingsParamString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.NtfySettingsStatusBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.NtfySettingsStatusDirectory;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.NtfySettingsStatusString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.util.ThreadAbstraction;

public class DeviceSettingInformationHolderMc1
        extends DeviceSettingInformationHolder {
    /**
     * Held for each branch, so this holder translates and publishes only one notification at a
     * time.
     */
    private final Object lock = new Object();

    public DeviceSettingInformationHolderMc1(final ThreadAbstraction threadAbstraction) {
        super(new DeviceSettingInformation(), threadAbstraction);
    }

    @Override
    public void update(final PayloadMc1 payload) {
        // Branches are tested with instanceof in a fixed order. If a payload type matched more
        // than one check, it would take the first branch only.
        if (payload instanceof NtfySettingsStatusDirectory) {
            synchronized (lock) {
                NtfySettingsStatusDirectory status =
                        (NtfySettingsStatusDirectory) payload;

                // Directory entries are keyed by item index. Boolean status uses an offset and
                // string status uses an item number instead.
                updateInformation(new DirectoryTreeItemInformation(
                        status.getItemIndex(),
                        status.getStringType(),
                        status.getText(),
                        status.getAvailability(),
                        status.getPreAction()));
            }
        } else if (payload instanceof NtfySettingsParamBoolean) {
            synchronized (lock) {
                NtfySettingsParamBoolean param =
                        (NtfySettingsParamBoolean) payload;

                // The setting is reduced to a boolean: only SettingBoolean.ON gives true, and
                // every other value gives false.
                updateInformation(new BooleanParamInformation(
                        param.getValue(),
                        param.getSetting() == SettingBoolean.ON));
            }
        } else if (payload instanceof NtfySettingsStatusBoolean) {
            synchronized (lock) {
                NtfySettingsStatusBoolean status =
                        (NtfySettingsStatusBoolean) payload;

                // Boolean status carries a post action as well as a pre action, while directory
                // status carries only the pre action.
                updateInformation(new BooleanStatusInformation(
                        status.getOffset(),
                        status.getStringType(),
                        status.getString(),
                        status.getAvailability(),
                        status.getPreAction(),
                        status.getPostAction()));
            }
        } else if (payload instanceof NtfySettingsStatusString) {
            synchronized (lock) {
                NtfySettingsStatusString status =
                        (NtfySettingsStatusString) payload;

                // Arguments must match the StringStatusInformation constructor order, with the item
                // number first and the maximum length last. Swapping the two ints would still compile.
                updateInformation(new StringStatusInformation(
                        status.getItemNumber(),
                        status.getStringType(),
                        status.getText(),
                        status.getAvailability(),
                        status.getPreAction(),
                        status.getPostAction(),
                        status.getInputPattern(),
                        status.getMaxLength()));
            }
        } else if (payload instanceof NtfySettingsParamString) {
            synchronized (lock) {
                NtfySettingsParamString param =
                        (NtfySettingsParamString) payload;

                // Length, type and value are passed straight through in this order, with no check
                // that the length matches the value.
                updateInformation(new StringParamInformation(
                        param.getLength(),
                        param.getType(),
                        param.getValue()));
            }
        }
    }

    /**
     * Does nothing; this holder's information changes only when update receives a notification.
     */
    @Override
    public void refresh() {
    }
}
