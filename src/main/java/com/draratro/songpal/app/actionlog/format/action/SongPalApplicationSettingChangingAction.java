package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in g0, which returns 8011.
 */
public class SongPalApplicationSettingChangingAction extends SongPalApplicationSettingActionBase<SongPalApplicationSettingChangingAction> {
    @Override
    public int g0() {
        return 8011;
    }
}
