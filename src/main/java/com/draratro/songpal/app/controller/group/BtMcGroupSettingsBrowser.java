/*
 * Builds a settings tree for a BT multichannel group that reuses the device's own settings tree
 * and adds one extra entry. The root's children are the children of the device's settings root,
 * plus a volume-dialog item, minus Wi-Fi strength and internet diagnostics entries. When the
 * device has no settings browser, only the extra item is shown. refresh forwards to the device's
 * settings browser, so the merged view follows whatever that browser reloads.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeManager;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.Presenter;

import java.util.ArrayList;
import java.util.List;

public class BtMcGroupSettingsBrowser implements TreeManager {

    /**
     * Created once per browser, so its extra item list is built once and shared by every
     * getChildren call.
     */
    private final BtMcSettingsRoot root;
    private final DeviceModel deviceModel;

    public BtMcGroupSettingsBrowser(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        this.root = new BtMcSettingsRoot(deviceModel);
    }

    @Override
    public TreeItem<? extends TreeItem, ? extends Presenter> getRootItem() {
        return root;
    }

    /**
     * Does nothing when the device has no settings browser; the extra items are fixed, so there is
     * nothing of this class's own to refresh.
     */
    @Override
    public void refresh() {
        if (deviceModel.getControllers().getSettingsBrowser() != null) {
            deviceModel.getControllers().getSettingsBrowser().refresh();
        }
    }

    /**
     * Leaf item with fixed title text and a subtitle that serves as its value; it is selectable
     * but not changeable, and setChecked is ignored.
     */
    private static class BtMcSettingsItem
            extends TreeItem<BtMcSettingsItem, Presenter>{

        private Presenter subtitle;
        private final Presenter title;
        private final TreeItem.DisplayType displayType;

        public BtMcSettingsItem(BtMcSettingsRoot root, boolean isGroupable,
                                TreeItem.DisplayType displayType, final String title, final String subtitle) {
            super(root, isGroupable);
            this.displayType = displayType;
            this.title = new Presenter() {
                @Override
                public String getText() {
                    return title;
                }
            };
            // Wrapped in a Presenter, so applyPresenter can later swap it for another value
            // presenter without touching the title.
            this.subtitle = new Presenter() {
                @Override
                public String getText() {
                    return subtitle;
                }
            };
        }

        @Override
        public List<Presenter> getPresenters() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public Presenter getValuePresenter() {
            return subtitle;
        }

        @Override
        public Presenter getSummaryPresenter() {
            return null;
        }

        @Override
        public Presenter getTitlePresenter() {
            return title;
        }

        @Override
        public DisplayType getDisplayType() {
            return displayType;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isChangeable() {
            return false;
        }

        @Override
        public void setChecked(boolean isChecked) {

        }

        /**
         * Replaces what getValuePresenter returns from then on.
         */
        @Override
        protected void applyPresenter(Presenter valuePresenter) {
            this.subtitle = valuePresenter;
        }
    }

    private static class BtMcSettingsRoot
            extends TreeItem {

        private final DeviceModel deviceModel;
        private final List<BtMcSettingsItem> items = new ArrayList<>();

        BtMcSettingsRoot(DeviceModel deviceModel) {
            // A null parent marks this as the top of the tree.
            super(null, true);

            this.deviceModel = deviceModel;

            addSettingItems();

        }

        private void addSettingItems() {
            // The item starts with an empty subtitle until a value presenter is applied.
            items.add(new BtMcSettingsItem(this, false, DisplayType.VOLUME_DIALOG,
                    SongPal.getContext().getResources().getString(R.string.Lj), ""));
        }

        /**
         * Returns the entries to remove, not the ones to keep: every item whose display type is
         * one of the two diagnostics types. The result is passed to removeAll, which compares
         * entries by equals.
         */
        private List<TreeItem> filterDiagnostics(List<TreeItem> treeItems) {
            List<TreeItem> removeItems = new ArrayList<>();
            for (TreeItem item :
                    treeItems) {
                if (item.getDisplayType() == DisplayType.X_WIFI_STRENGTH_DIAGNOSTICS ||
                        item.getDisplayType() == DisplayType.X_INTERNET_DIAGNOSTICS) {
                    removeItems.add(item);
                }
            }
            return removeItems;
        }

        /**
         * Looked up on each call rather than stored, so a settings browser attached to the device
         * later is picked up.
         */
        private TreeItem getMasterTreeItem() {
            if (deviceModel.getControllers().getSettingsBrowser() == null) {
                return null;
            }
            return deviceModel.getControllers().getSettingsBrowser().getRootItem();
        }

        @Override
        public List<Presenter> getPresenters() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public Presenter getValuePresenter() {
            return null;
        }

        @Override
        public Presenter getSummaryPresenter() {
            return null;
        }

        @Override
        public Presenter getTitlePresenter() {
            return new Presenter() {
                @Override
                public String getText() {
                    // Fixed text, the same for every device.
                    return "__BTMC_SETTINGS_ROOT__";
                }
            };
        }

        @Override
        public DisplayType getDisplayType() {
            return DisplayType.DIRECTORY;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isChangeable() {
            return true;
        }

        @Override
        public void setChecked(boolean isChecked) {

        }

        @Override
        public List<TreeItem> getChildren() {
            // Example: if the device root has children A, a Wi-Fi strength diagnostics entry and
            // B, the result is A, B and then the volume item.
            if (getMasterTreeItem() == null) {
                List<TreeItem> treeItems = new ArrayList<>();
                treeItems.addAll(items);
                return treeItems;
            } else {
                // The add and removeAll below act on the list object that the device root's
                // getChildren returns.
                List<TreeItem> treeItems = getMasterTreeItem().getChildren();
                treeItems.addAll(items);
                // Runs after the add, so the volume item is checked too, though its VOLUME_DIALOG
                // type is never among those removed.
                treeItems.removeAll(filterDiagnostics(treeItems));
                return treeItems;
            }
        }

        @Override
        protected void applyPresenter(Presenter valuePresenter) {

        }
    }
}
