/*
 * Changes the play list's shuffle mode on a background thread, stores it through ResumeInfo, and
 * announces any resulting change of the current index.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

/**
 * Request to change the shuffle mode.
 */
class SetShuffleModeRequest extends Request<SetShuffleModeResponse> {
    private Const.ShuffleMode mode;

    SetShuffleModeRequest(PlaybackService service, PlaybackService.SetShuffleModeListener l, Const.ShuffleMode mode) {
        super(service);
        this.mode = mode;
    }

    @Override protected void onCompleted(SetShuffleModeResponse response) {}

    @Override protected SetShuffleModeResponse executeInBackground() {
        SpLog.debug("SetShuffleModeRequest", "execute");

        // Nothing happens when the mode is unchanged or Custom.Exclusive is enabled; a response is
        // still returned.
        if (service.getShuffleMode() == mode || Custom.Exclusive.isEnabled()) {
            return new SetShuffleModeResponse();
        }

        PlayItemList pl = service.getPlayItemList();
        int oldId = pl.getIndex();
        pl.setShuffleMode(mode);

        ResumeInfo.setShuffleMode(service.getApplicationContext(), mode);

        int newId = pl.getIndex();
        // Changing shuffle can give the current item another index, for example 2 becoming 0; only
        // then are the new index and the current item's sourceId sent.
        if (newId != oldId) {
            PlayItemInfo newItem = pl.getCurrentInfo();
            service.sendPlayItemListIndexChangedMessage(newId, newItem.sourceId);
        }

        return new SetShuffleModeResponse();
    }
}
