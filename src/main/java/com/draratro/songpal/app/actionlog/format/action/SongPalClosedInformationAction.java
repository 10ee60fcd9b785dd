package com.draratro.songpal.app.actionlog.format.action;

/**
 * Only g0 is overridden here, and its 8023 is returned by no other action shown.
 */
public class SongPalClosedInformationAction extends SongPalInformationStateActionBase<SongPalClosedInformationAction> {
    @Override
    public int g0() {
        return 8023;
    }
}
