package com.draratro.songpal.app.actionlog.format.action;

/**
 * Only g0 is overridden here, and its 8021 is returned by no other action in this package.
 */
public class SongPalAnsweredInformationAction extends SongPalInformationStateActionBase<SongPalAnsweredInformationAction> {
    @Override
    public int g0() {
        return 8021;
    }
}
