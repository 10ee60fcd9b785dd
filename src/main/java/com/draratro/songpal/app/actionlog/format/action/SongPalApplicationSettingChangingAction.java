package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in getActionTypeId, which returns 8011.
 */
public class SongPalApplicationSettingChangingAction extends SongPalApplicationSettingActionBase<SongPalApplicationSettingChangingAction> {
    @Override
    public int getActionTypeId() {
        return 8011;
    }
}
