/*
 * Presents settings for a multichannel group as a tree. The root's children are the grouped
 * device's own settings children, when a device settings browser exists, followed by the group's
 * own items, with Wi-Fi strength and internet diagnostics entries removed. The group items are
 * built once in the constructor from the group type and name. Both refresh and the device children
 * come from the device model's settings browser, which may be null, so each access checks for it
 * first.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeManager;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.upnp.client.multichannel.GroupType;

import java.util.ArrayList;
import java.util.List;

public class McGroupSettingsBrowser implements TreeManager {

    private final McSettingsRoot settingsRoot;
    private final DeviceModel deviceModel;

    public McGroupSettingsBrowser(DeviceModel deviceModel, GroupType type, String groupName) {
        this.deviceModel = deviceModel;
        this.settingsRoot = new McSettingsRoot(deviceModel, type, groupName);
    }

    @Override
    public TreeItem<? extends TreeItem, ? extends Presenter> getRootItem() {
        return settingsRoot;
    }

    @Override
    public void refresh() {
        // With no device settings browser there is nothing to refresh; only the device tree is
        // refreshed, because the group items are fixed.
        if (deviceModel.getControllers().getSettingsBrowser() == null) {
            return;
        }
        deviceModel.getControllers().getSettingsBrowser().refresh();
    }

    private static class McSettingsRoot extends TreeItem {
        private final List<McSettingsItem> items = new ArrayList<>();
        private final DeviceModel deviceModel;

        public McSettingsRoot(DeviceModel deviceModel, GroupType groupType, String groupName) {
            super(null, true);
            this.deviceModel = deviceModel;
            addSettingsItems(groupType, groupName);
        }

        private void addSettingsItems(GroupType groupType, String groupName) {
            // The volume item always comes first. SURROUND_DOUBLE_REAR adds the calibration item
            // before the name editor, while other types get only the name editor. The name
            // editor's value is the group name given at construction.
            items.add(new McSettingsItem(this, false, DisplayType.VOLUME_DIALOG, SongPal.getContext().getResources().getString(R.string.Lj), ""));
            switch (groupType) {
                case SURROUND_DOUBLE_REAR:
                    items.add(new McSettingsItem(this, false, DisplayType.X_CALIBRATION, SongPal.getContext().getResources().getString(R.string.qi), ""));
                    items.add(new McSettingsItem(this, false, DisplayType.X_EDIT_MC_GROUP_NAME, SongPal.getContext().getResources().getString(R.string.O9), groupName));
                    break;
                default:
                    items.add(new McSettingsItem(this, false, DisplayType.X_EDIT_MC_GROUP_NAME, SongPal.getContext().getResources().getString(R.string.O9), groupName));
                    break;
            }
        }

        /**
         * Collects only the children that are Wi-Fi strength or internet diagnostics entries and
         * skips all others, so that getChildren can remove the collected ones.
         */
        private List<TreeItem> filterDiagnostics(List<TreeItem> children) {
            List<TreeItem> result = new ArrayList<>();
            for (TreeItem child : children) {
                if (child.getDisplayType() != DisplayType.X_WIFI_STRENGTH_DIAGNOSTICS
                        && child.getDisplayType() != DisplayType.X_INTERNET_DIAGNOSTICS) {
                    continue;
                }
                result.add(child);
            }
            return result;
        }

        @Override
        public List<Presenter> getPresenters() {
            return null;
        }

        private TreeItem getDeviceSettingsRoot() {
            if (deviceModel.getControllers().getSettingsBrowser() == null) {
                return null;
            }
            return deviceModel.getControllers().getSettingsBrowser().getRootItem();
        }

        @Override
        public List<TreeItem> getChildren() {
            // Without a device tree, only the group items are returned, in a new list.
            if (getDeviceSettingsRoot() == null) {
                List<TreeItem> childList = new ArrayList<>();
                childList.addAll(items);
                return childList;
            }

            // Device children come first, then the group items. For example, device children [A,
            // Wi-Fi diagnostics] plus [volume, name] give [A, volume, name].
            List<TreeItem> childs = getDeviceSettingsRoot().getChildren();
            childs.addAll(items);
            childs.removeAll(filterDiagnostics(childs));
            return childs;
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
            // A new presenter with fixed text is created on each call.
            return new Presenter() {
                @Override
                public String getText() {
                    return "__MC_SETTINGS_ROOT__";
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
        public void setChecked(boolean checked) {

        }

        @Override
        protected void applyPresenter(Presenter presenter) {

        }
    }

    /**
     * Leaf entry whose title stays fixed and whose value starts as the text given at construction.
     * applyPresenter replaces the value presenter, so getValuePresenter returns whichever one was
     * applied last.
     */
    private static class McSettingsItem extends TreeItem<McSettingsItem, Presenter> {

        private final DisplayType displayType;
        private final Presenter titlePresenter;
        private Presenter valuePresenter;

        public McSettingsItem(McSettingsRoot parent, boolean hidden, DisplayType displayType, final String title, final String value) {
            super(parent, hidden);
            this.displayType = displayType;

            this.titlePresenter = new Presenter() {
                @Override
                public String getText() {
                    return title;
                }
            };

            this.valuePresenter = new Presenter() {
                @Override
                public String getText() {
                    return value;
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
            return this.valuePresenter;
        }

        @Override
        public Presenter getSummaryPresenter() {
            return null;
        }

        @Override
        public Presenter getTitlePresenter() {
            return titlePresenter;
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
            // Items report themselves as not changeable, while the root reports itself as
            // changeable.
            return false;
        }

        @Override
        public void setChecked(boolean checked) {

        }

        @Override
        protected void applyPresenter(Presenter presenter) {
            this.valuePresenter = presenter;
        }
    }
}
