package com.draratro.songpal.app.actionlog.format.action;

public class SongPalReadInformationAction extends SongPalInformationStateActionBase<SongPalReadInformationAction> {
    /**
     * Adds nothing to its base class but the number 8022.
     */
    @Override
    public int getActionTypeId() {
        return 8022;
    }
}
