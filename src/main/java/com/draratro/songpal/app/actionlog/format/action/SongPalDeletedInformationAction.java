package com.draratro.songpal.app.actionlog.format.action;

/**
 * Only g0 is overridden here, and its 8024 is returned by no other action shown.
 */
public class SongPalDeletedInformationAction extends SongPalInformationStateActionBase<SongPalDeletedInformationAction> {
    @Override
    public int g0() {
        return 8024;
    }
}
