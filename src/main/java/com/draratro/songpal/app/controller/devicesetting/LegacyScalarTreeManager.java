/*
 * Builds a LegacyScalarTreeItem tree that mirrors the device model's legacy setting tree and hands
 * it to a LegacyScalarTreeUpdater, which refresh uses to request current values from the device.
 * The constructor order matters: the Scalar must be stored before buildTree because leaves capture
 * it, and the tree must exist before the updater indexes it.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.data.LegacySettingItem;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.scalar.Scalar;

class LegacyScalarTreeManager implements TreeManager<LegacyScalarTreeItem, TwoFacePresenter> {
    private final DeviceModel deviceModel;

    private final LegacyScalarTreeItem rootItem;
    private final LegacyScalarTreeUpdater updater;

    private final Scalar scalar;

    LegacyScalarTreeManager(DeviceModel deviceModel, RemoteDeviceLog log) {
        this.deviceModel = deviceModel;
        this.scalar = deviceModel.getDevice().getScalar();
        this.rootItem = buildTree(null, deviceModel.getSettingsTree().getLegacySettingItem());
        this.updater = new LegacyScalarTreeUpdater(rootItem, log);
    }

    private LegacyScalarTreeItem buildTree(LegacyScalarTreeItem parent, LegacySettingItem settingItem) {
        // Directories recurse depth-first. Each child is created with the directory as its parent
        // and then added, so child order follows getChildren(). Only leaves receive the Scalar
        // they need to send changes.
        if (settingItem.isDirectory()) {
            final LegacyScalarTreeItem dirItem = new LegacyScalarTreeItem(parent, settingItem);
            for (LegacySettingItem child : settingItem.getChildren()) {
                final LegacyScalarTreeItem childItem = buildTree(dirItem, child);
                dirItem.addChild(childItem);
            }
            return dirItem;
        } else {
            return new LegacyScalarTreeItem(parent, settingItem, scalar);
        }
    }

    @Override
    public TreeItem<LegacyScalarTreeItem, TwoFacePresenter> getRootItem() {
        return rootItem;
    }

    @Override
    public void refresh() {
        updater.requestSettings(scalar);
    }
}
