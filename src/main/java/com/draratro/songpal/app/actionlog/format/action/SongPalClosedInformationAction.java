package com.draratro.songpal.app.actionlog.format.action;

/**
 * Only getActionTypeId is overridden here, and its 8023 is returned by no other action shown.
 */
public class SongPalClosedInformationAction extends SongPalInformationStateActionBase<SongPalClosedInformationAction> {
    @Override
    public int getActionTypeId() {
        return 8023;
    }
}
