/*
 * Tree node for a directory-like setting that holds child items and keeps its own display
 * information current. refresh queries the device synchronously by capability id, while update
 * receives pushed information; both localize enum-typed text before storing it under a shared
 * lock. Top-level types skip the device query and store an out-of-range placeholder instead.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.directory;

import com.draratro.songpal.app.j2objc.device.devicesetting.SettingsResourceUtilsMc;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemCapability;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemMc;
import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ThreadAbstraction;

public class DirectoryTreeItem extends TreeItemMc {

    private static final String LOG_TAG = DirectoryTreeItem.class.getSimpleName();
    private final McSyncApiWrapper syncApi;
    private final SettingsResourceUtilsMc resourceUtils;

    public DirectoryTreeItem(Mc mc,
                             TreeItemMc parent,
                             TreeItemCapability treeItemCapability,
                             ThreadAbstraction threadAbstraction,
                             SettingsResourceUtilsMc resourceUtils) {
        // Starts from the default out-of-range information until the first refresh or update.
        super(mc, parent, treeItemCapability, new DirectoryTreeItemInformation(), threadAbstraction);
        this.resourceUtils = resourceUtils;
        this.syncApi = McSyncApiWrapper.create(mc);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void refresh() {
        // Top-level entries are never queried; they only receive the placeholder.
        if (getCapability().getType().isTopLevel()) {
            notifyOutOfRange();
            return;
        }
        // Blocking device call made outside the lock; a null result leaves the stored information
        // unchanged.
        DirectoryTreeItemInformation information = syncApi.getDirectoryTreeItemInformation(getCapability().getId());

        if (information == null) {
            return;
        }

        // Enum strings carry a resource key, which is replaced with localized unit text before
        // storing.
        if (information.getStringType() == StringType.ENUM_STRING) {
            information = localizeInformation(information);
        }
        synchronized (lock) {
            updateInformation(information);
        }
    }

    @Override
    public void update(DeviceSettingInformation info) {
        synchronized (lock) {
            // Information of any other class is ignored.
            if (info instanceof DirectoryTreeItemInformation) {
                DirectoryTreeItemInformation destinationInformation = (DirectoryTreeItemInformation) info;
                if (destinationInformation.getStringType() == StringType.ENUM_STRING) {
                    updateInformation(localizeInformation(destinationInformation));
                } else {
                    updateInformation(destinationInformation);
                }
            }
        }
    }


    /**
     * Guards updateInformation so that refresh, update and notifyOutOfRange calls from different
     * threads store one after another.
     */
    private final Object lock = new Object();

    /**
     * Builds a new instance because the fields are final; only the text changes, looked up through
     * getUnitText.
     */
    private DirectoryTreeItemInformation localizeInformation(DirectoryTreeItemInformation destinationInformation) {
        return new DirectoryTreeItemInformation(destinationInformation.getValue(),
                destinationInformation.getStringType(),
                resourceUtils.getUnitText(destinationInformation.getText()),
                destinationInformation.getAvailability(),
                destinationInformation.getPreAction());
    }

    private void notifyOutOfRange() {
        synchronized (lock) {
            // Value is this item's id and text is empty, but availability is AVAILABLE and
            // preAction NONE, unlike the default constructor's out-of-range values.
            updateInformation(new DirectoryTreeItemInformation(getCapability().getId(), StringType.OUT_OF_RANGE, "", Availability.AVAILABLE, SettingPreAction.NONE));
        }
    }

    public int indexOfChild(TreeItemMc item) {
        return getChildren().indexOf(item);
    }

    public void removeChild(TreeItemMc child) {
        getChildren().remove(child);
    }
}
