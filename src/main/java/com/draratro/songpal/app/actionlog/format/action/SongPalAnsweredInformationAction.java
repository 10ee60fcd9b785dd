package com.draratro.songpal.app.actionlog.format.action;

/**
 * Only getActionTypeId is overridden here, and its 8021 is returned by no other action in this package.
 */
public class SongPalAnsweredInformationAction extends SongPalInformationStateActionBase<SongPalAnsweredInformationAction> {
    @Override
    public int getActionTypeId() {
        return 8021;
    }
}
