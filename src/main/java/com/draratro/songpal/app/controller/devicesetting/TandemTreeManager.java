/*
 * Mirrors a device's TdmSettingItem hierarchy into a tree of TandemTreeItem nodes, and adds extra
 * app-side leaves to both structures. The constructor first prunes network and diagnostics
 * children from the root setting item and then builds the tree recursively. Next it hands a
 * TandemTreeUpdater to the device's notification listener and requests all values. Last, it
 * appends leaves chosen from capability flags and connected protocols. Every node built or added
 * here shares one ChangeSetting made from the device's tandem handle, and refresh repeats the full
 * sync through the same updater.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.missions.tandem.ChangeSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.tandem.TandemNotificationListener;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier.Assortment;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.tandem.Capability;
import com.draratro.songpal.util.SpLog;

import java.util.List;

class TandemTreeManager implements TreeManager<TandemTreeItem, TandemSettingPresenter> {
    private static final String logTag = "TandemTreeManager";

    /**
     * The root's children line up with the root setting item's children, and extra leaves go into
     * both at matching positions.
     */
    private final TandemTreeItem rootItem;
    /**
     * A single instance is handed to every node built in buildTreeItem or added in
     * addExtraSettingItem.
     */
    private final ChangeSetting changeSetting;
    /**
     * Created after the tree exists because it takes the root item; the listener and refresh use
     * this same instance.
     */
    private final TandemTreeUpdater updater;

    TandemTreeManager(DeviceModel deviceModel) {
        changeSetting = new ChangeSetting(deviceModel.getDevice().getTandem());

        final Capability capability = deviceModel.getDevice().getTandem().getCapability();

        final TdmSettingItem settingItem = deviceModel.getSettingsTree().getTdmSettingItem();
        // Pruning must come before buildTreeItem, or the removed entries would still get tree
        // nodes; only the root's direct children are examined.
        removeUnsupportedItems(settingItem, capability.protocolVersion);

        // The root has no parent, so null is passed.
        this.rootItem = buildTreeItem(null, settingItem);

        updater = new TandemTreeUpdater(deviceModel.getDevice().getTandem(), rootItem, new RemoteDeviceLog(deviceModel.getDevice()));

        TandemNotificationListener notificationListener = deviceModel.getNotificationListeners().getTandemListener();
        // Without a listener the updater is not attached, but the sync below still runs.
        if (notificationListener != null) {
            notificationListener.setTreeUpdater(updater);
        }
        // The values live in this tree's items alone: ask the device for them once the listener
        // hands its answers to this updater.
        updater.syncAllItems();

        // Show Alexa speaker setting if supported
        if (capability.supportsNightMode) {
            // Passed false, so this entry starts unchecked; unlike the others, it is placed before
            // the first network entry rather than appended.
            addExtraSettingItem(settingItem,
                    TdmSettingItemIdentifier.Assortment.SP_ALEXA_SPEAKER_SETTING,
                    false);
        }

        // Show network setting if connected with BLE or Classic Bluetooth
        if (capability.protocolVersion < 0x5090) {
            // Reached only below the same version threshold at which removeUnsupportedItems
            // dropped the device's own SP_NETWORK child, so this app-side leaf is the only network
            // entry in that case.
            if (shouldShowNetworkSetting(deviceModel, capability)) {
                addExtraSettingItem(settingItem, Assortment.SP_NETWORK, true);
            }
        }

        // Show internet and Wi-Fi Strength diagnostics.
        if (capability.supportsStandby && capability.supportsVolumeSync) {
            // Both diagnostics children were pruned from the device tree at every version, so
            // these two appended leaves are the only diagnostics entries.
            addExtraSettingItem(settingItem, Assortment.SP_INTERNET_DIAGNOSTICS, true);
            addExtraSettingItem(settingItem, Assortment.SP_WIFI_STRENGTH_DIAGNOSTICS, true);
        }

        // Show volume dialog setting if supported
        if (capability.isVolumeSettingSupported() || capability.isMuteSettingSupported() || capability.isSoundSettingSupported()) {
            // Support for any one of volume, mute or sound is enough for this entry.
            addExtraSettingItem(settingItem, Assortment.SP_VOLUME_DIALOG, true);
        }
    }

    @Override
    public TreeItem<TandemTreeItem, TandemSettingPresenter> getRootItem() {
        // Returns the node built in the constructor; the field is final, so it is never replaced.
        return rootItem;
    }

    @Override
    public void refresh() {
        // Re-requests every value through the updater that the listener was given, if there was
        // one.
        updater.syncAllItems();
    }

    /**
     * Creates a leaf for one app-side entry and attaches it to both the setting item and the tree.
     * The identifier uses zero for both its byte and int parts, the element uses the OUT_OF_RANGE
     * display type, and flag becomes the node's checked state. Assortments outside the five
     * handled cases are logged and dropped before anything is added.
     */
    private void addExtraSettingItem(final TdmSettingItem rootSettingItem,
                                     final Assortment assortment,
                                     boolean flag) {
        SpLog.debug(logTag, "addExtraSettingItem: " + assortment.name());
        final TdmSettingItemIdentifier identifier
                = new TdmSettingItemIdentifier(assortment, (byte) 0, 0);

        final SettingItemElement element = new SettingItemElement(SettingItemElement.DisplayingType.OUT_OF_RANGE);
        ResourcePresenter presenter = null;
        switch (assortment) {
            case SP_NETWORK:
                presenter = new ResourcePresenter(R.string.fa);
                break;
            case SP_INTERNET_DIAGNOSTICS:
                presenter = new ResourcePresenter(R.string.l6);
                break;
            case SP_WIFI_STRENGTH_DIAGNOSTICS:
                presenter = new ResourcePresenter(R.string.m6);
                break;
            case SP_VOLUME_DIALOG:
                presenter = new ResourcePresenter(R.string.Lj);
                break;
            case SP_ALEXA_SPEAKER_SETTING:
                presenter = new ResourcePresenter(R.string.L);
                break;
            default:
                SpLog.warn(logTag, "unexpected assortment.");
                return;
        }

        final TdmSettingItem newTdmItem
                = TdmSettingItem.createLeaf(identifier, element, presenter);

        // The node's parent is rootItem, which matches rootSettingItem as the setting parent; it
        // is built as a leaf.
        TandemTreeItem treeItem
                = new TandemTreeItem(rootItem, newTdmItem.getPresenter(), false, newTdmItem, changeSetting);
        treeItem.setChecked(flag);

        // Only the Alexa entry is positioned, while the others are appended, so their order
        // follows the call order in the constructor.
        if (assortment ==  TdmSettingItemIdentifier.Assortment.SP_ALEXA_SPEAKER_SETTING) {
            // Insert before network setting item if contains.
            insertSettingItem(rootSettingItem, newTdmItem, treeItem);
        } else {
            rootItem.addChild(treeItem);
            rootSettingItem.addChild(newTdmItem);
        }
    }

    /**
     * Recursively converts a setting item into a tree node. An item that reports children becomes
     * a node with a child list, even if getChildren returns null. A childless item becomes a leaf,
     * and TreeItem ignores addChild calls on a leaf.
     */
    private TandemTreeItem buildTreeItem(TandemTreeItem parent,
                                       TdmSettingItem settingItem) {
        if (settingItem.hasChildren()) {
            TandemTreeItem treeItem =
                    new TandemTreeItem(parent, settingItem.getPresenter(), true, settingItem, changeSetting);
            List<TdmSettingItem> children = settingItem.getChildren();
            if (children != null) {
                for (TdmSettingItem child : children) {
                    // Children are built depth-first, keep the setting item's order, and each
                    // receives this node as its parent.
                    treeItem.addChild(buildTreeItem(treeItem, child));
                }
            }
            return treeItem;
        }
        return new TandemTreeItem(parent, settingItem.getPresenter(), false, settingItem, changeSetting);
    }

    /**
     * Inserts the new entry before the first network-assortment child, separately in the setting
     * item's list and in the tree's list, and appends in either list where no such child is found.
     * For example, root children [A, NET, B] become [A, NEW, NET, B], with the new item at index
     * 1.
     */
    private void insertSettingItem(final TdmSettingItem rootSettingItem,
                                   final TdmSettingItem newTdmItem,
                                   final TandemTreeItem newTreeItem) {
        boolean alreadyInserted = false;
        final List<TdmSettingItem> children = rootSettingItem.getChildren();
        if (children != null) {
            for (final TdmSettingItem settingItem : children) {
                final Assortment assortment = settingItem.getIdentifier().getAssortment();
                if (TdmSettingItemIdentifier.isNetworkAssortment(assortment)) {
                    // If the lookup returns -1, the loop goes on to later network children.
                    int index = rootSettingItem.indexOfChild(settingItem);
                    if (index != -1) {
                        rootSettingItem.addChildAt(index, newTdmItem);
                        alreadyInserted = true;
                        break;
                    }
                }
            }
        }

        boolean alreadyInsertedTree = false;
        // rootItem.getChildren returns a copy, so inserting into rootItem inside this loop does
        // not disturb the iteration, which breaks right after.
        for (final TandemTreeItem treeItem : rootItem.getChildren()) {
            final Assortment assortment = treeItem.getSettingItem().getIdentifier().getAssortment();
            if (TdmSettingItemIdentifier.isNetworkAssortment(assortment)) {
                int index = rootItem.indexOfChild(treeItem);
                if (index != -1) {
                    rootItem.addChildAt(index, newTreeItem);
                    alreadyInsertedTree = true;
                    break;
                }
            }
        }

        // The two fallbacks are independent, so one list can get an insertion while the other gets
        // an append.
        if (!alreadyInserted) {
            rootSettingItem.addChild(newTdmItem);
        }

        if (!alreadyInsertedTree) {
            rootItem.addChild(newTreeItem);
        }
    }

    /**
     * Returns true as soon as any protocol in Protocol.ipProtocols is reported connected, and
     * false when none is, including for an empty list.
     */
    private boolean hasAnyProtocol(DeviceModel deviceModel) {
        for (final Protocol protocol : Protocol.ipProtocols) {
            if (deviceModel.isProtocolConnected(protocol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a tandem Bluetooth or BLE link, no connected IP protocol, and model info that
     * reports network support.
     */
    private boolean shouldShowNetworkSetting(DeviceModel deviceModel,
                                             Capability capability) {
        final boolean onTandem = deviceModel.isProtocolConnected(Protocol.TANDEM_BT)
                || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE);
        return onTandem
                && !hasAnyProtocol(deviceModel)
                && capability.modelInfo.isWithNetwork();
    }

    /**
     * Strips children that the constructor may re-add as app-side leaves: SP_NETWORK only when
     * ptVersion is below 0x5090, and both diagnostics kinds at every version. Only direct children
     * are visited, and other assortments match no case and are left alone. At 0x5090 or above, the
     * device's own SP_NETWORK child stays.
     */
    private void removeUnsupportedItems(TdmSettingItem settingItem, int ptVersion) {
        List<TdmSettingItem> children = settingItem.getChildren();
        if (children != null) {
            for (TdmSettingItem child : children) {
                Assortment assortment = child.getIdentifier().getAssortment();
                switch (assortment) {
                    case SP_NETWORK:
                        if (ptVersion < 0x5090) {
                            settingItem.removeChild(child);
                        }
                        break;
                    case SP_INTERNET_DIAGNOSTICS:
                    case SP_WIFI_STRENGTH_DIAGNOSTICS:
                        settingItem.removeChild(child);
                        break;
                }
            }
        }
    }
}
