package com.draratro.songpal.app.actionlog.format.action;

/**
 * Only getActionTypeId is overridden here, and its 8024 is returned by no other action shown.
 */
public class SongPalDeletedInformationAction extends SongPalInformationStateActionBase<SongPalDeletedInformationAction> {
    @Override
    public int getActionTypeId() {
        return 8024;
    }
}
