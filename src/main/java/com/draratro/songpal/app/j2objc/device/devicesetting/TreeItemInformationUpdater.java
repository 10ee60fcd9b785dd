/*
 * Contract for tree items to rebuild their attributes from device setting information through
 * update, or to refresh. TreeItemMc implements it and leaves update abstract.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;

/**
 * ツリー項目のInformationをアップデートする
 */
public interface TreeItemInformationUpdater {
    /**
     * デバイス設定情報から自身の要素の属性値を再構成する。
     *
     * @param deviceSettingInformation デバイス設定情報
     */
    void update(final DeviceSettingInformation deviceSettingInformation);

    void refresh();
}
