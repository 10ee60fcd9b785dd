/*
 * Tree node for a phone-side setting, wrapping a MobileDeviceSettingItem and sharing a
 * MobileDeviceTreeUpdater with the rest of the tree. The updater's playback and output state
 * decides which rows are selectable, and the updater applies each change the user makes. The row
 * title comes from the item's value and the row's value text comes from its summary. The item type
 * picks the display type, and isChangeable always returns false.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileDeviceTreeItem extends TreeItem<MobileDeviceTreeItem, TwoFacePresenter> {
    private final MobileDeviceSettingItem settingItem;
    private final MobileDeviceTreeUpdater updater;

    /**
     * Constructor
     * @param updater updater of tree item
     * @param parent parent tree item or null
     * @param settingItem item to handle
     * @param hasChildren true if the item has children
     */
    public MobileDeviceTreeItem(final MobileDeviceTreeUpdater updater,
                                final MobileDeviceTreeItem parent,
                                final MobileDeviceSettingItem settingItem,
                                final boolean hasChildren) {
        super(parent, hasChildren);
        this.settingItem = settingItem;
        this.updater = updater;
    }

    @Override
    public List<TwoFacePresenter> getPresenters() {
        // getOptions returns a copy, so the presenter list cannot alter the item. Options added
        // with addOption map each string to itself, so both parts of each presenter hold the same
        // text.
        List<TwoFacePresenter> presenters = new ArrayList<>();
        for (Map.Entry<String, String> entry : settingItem.getOptions().entrySet()) {
            presenters.add(new TwoFacePresenter(entry.getValue(), entry.getKey()));
        }
        return presenters;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Presenter getValuePresenter() {
        return new DirectPresenter(settingItem.getSummary());
    }

    @Override
    public Presenter getSummaryPresenter() {
        return null;
    }

    @Override
    public Presenter getTitlePresenter() {
        return new DirectPresenter(settingItem.getValue());
    }

    @Override
    public TreeItem.DisplayType getDisplayType() {
        switch (settingItem.getType()) {
            case DIRECTORY:
                return DisplayType.DIRECTORY;
            case BOOLEAN:
                return DisplayType.CHECK_BOX;
            case VPT:
                return DisplayType.X_VPT_MODE;
            case SOUND:
                return DisplayType.X_MOBILE_DEVICE_SOUND_DIRECTORY;
            case EQUALIZER:
                return DisplayType.X_MOBILE_DEVICE_EQUALIZER;
            case CROSSFADE:
                return DisplayType.X_MOBILE_DEVICE_CROSSFADE;
            case SELECTION_LIST:
                return DisplayType.X_SELECTION_LIST;
            case USE_OS_SETTING:
                return DisplayType.X_MOBILE_DEVICE_USE_OS_SETTING;
            case AUDIO_SOURCE_OUTPUT_SETTING:
                return DisplayType.X_MOBILE_DEVICE_AUDIO_SOURCE_OUTPUT;
            case READ_ONLY:
            default:
                return DisplayType.READ_ONLY;
        }
    }

    @Override
    public boolean isSelectable() {
        // Rules keyed on the setting key override the item's enabled flag, which is used only for
        // unlisted keys; a null settingItem counts as selectable. Example for the equalizer: with
        // the device disconnected and source direct off, USB DAC output with pure direct mode on
        // blocks it, while USB DAC output alone does not.
        if (settingItem != null) {
            switch (settingItem.getKey()) {
                case "xxxx_equalizer_md_xxxx": //fall-through
                case "xxxx_vpt_md_xxxx":
                case "xxxx_normalizer_md_xxxx":
                    return !updater.isConnected() && !updater.isSourceDirectOn() && !(updater.isUsbDacOutput() && updater.isPureDirectMode());
                case "xxxx_dsd_usb_output_md_xxxx":
                    return updater.isUsbDacOutput() && updater.isPureDirectMode();
                case "xxxx_audio_source_output_xxxx":
                    return updater.isSourceOutputEnabled();
                case "xxxx_sound_md_root_xxxx":
                    // The sound root stays open when the device is disconnected, or when connected
                    // but the output is not standard.
                    return !updater.isConnected() || !updater.isStandardOutput();
                case "xxxx_crossfade_md_xxxx":
                    return !updater.isSourceDirectOn() && !(updater.isUsbDacOutput() && updater.isPureDirectMode());
                case "xxxx_direct_mode_md_xxxx":
                    return updater.isDsdSettingRestricted();
                case "xxxx_dsee_hx_md_xxxx":
                    return updater.isPureDirectEnabled();
            }
            return this.settingItem.isEnabled();
        }
        return true;
    }

    @Override
    public boolean isChangeable() {
        return false;
    }

    @Override
    public void setChecked(final boolean checked) {
        if (settingItem != null) {
            settingItem.setEnabled(checked);
        }
    }

    @Override
    protected void applyPresenter(Presenter presenter) {
        // The summary is set before applySettingChange so the updater sees the new text. Only the
        // direct-mode key also triggers a sound-root refresh and a state log, after the change is
        // applied. notifyChanged runs last so observers see the final state.
        settingItem.setSummary(presenter.getText());
        updater.applySettingChange(settingItem);
        if ("xxxx_direct_mode_md_xxxx".equals(settingItem.getKey())) {
            updater.refreshSoundRoot();
            updater.logSettingsState();
        }

        notifyChanged();
    }

    public MobileDeviceSettingItem getSettingItem() {
        return settingItem;
    }
}
