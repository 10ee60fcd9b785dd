/*
 * Builds the tree of DSappliTreeItem nodes from the device model's root setting, then wires two
 * helpers around it. A DSappliTreeUpdater is registered with the device notifier, and a
 * DSappliTreeChanger indexes the finished tree and sends edits. Both share the same updater, so
 * successful alarm changes are reflected through it, and refresh asks it to reload everything.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.dsappli.DSappliSettingPresenter;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingItem;
import com.draratro.songpal.dsappli.DSappli;

class DSappliTreeManager implements TreeManager<DSappliTreeItem, DSappliSettingPresenter> {
    private static final String TAG = DSappliTreeManager.class.getSimpleName();

    private final DSappli appli;
    private DSappliTreeItem rootItem;
    private DSappliTreeChanger changer;
    private DSappliTreeUpdater updater;


    DSappliTreeManager(DeviceModel deviceModel) {
        appli = deviceModel.getDevice().getDSappli();

        // The tree is built first because the changer indexes it only once, at construction; the
        // changer in turn must exist before attachChanger runs.
        rootItem = createTreeItem(null, deviceModel.getSettings().getDSappliRootItem());
        updater = new DSappliTreeUpdater(deviceModel.getDevice().getDSappli(), rootItem);
        deviceModel.getNotifiers().getDSappliNotifier().register(updater);
        changer = new DSappliTreeChanger(deviceModel.getDevice().getDSappli(), rootItem, updater);
        attachChanger(rootItem);
    }

    private DSappliTreeItem createTreeItem(DSappliTreeItem parent, DSappliSettingItem settingItem) {
        // Every setting item, node or leaf, is given the device connection.
        settingItem.setAppli(appli);
        if (settingItem.isExpandable()) {
            DSappliTreeItem result = new DSappliTreeItem(parent, settingItem, true);
            for (DSappliSettingItem child : settingItem.getChildren()) {
                result.addChild(createTreeItem(result, child));
            }
            return result;
        } else {
            return new DSappliTreeItem(parent, settingItem, false);
        }
    }

    private void attachChanger(DSappliTreeItem item) {
        // Both branches set the same changer; only nodes with children recurse.
        if (item.hasChildren()) {
            item.setChanger(changer);
            for (DSappliTreeItem child : item.getChildren()) {
                attachChanger(child);
            }
        } else {
            item.setChanger(changer);
        }
    }

    @Override
    public TreeItem<DSappliTreeItem, DSappliSettingPresenter> getRootItem() {
        return rootItem;
    }

    @Override
    public void refresh() {
        updater.refreshAll();
    }
}
