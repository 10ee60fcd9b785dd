package com.draratro.songpal.app.actionlog.format.action;

/**
 * Name: SongPalFeatureFinished
 * <p>
 * Function: When the feature or activity of music app finishes.
 * </p>
 */
public class SongPalFeatureFinishedAction extends SongPalFeatureActionBase<SongPalFeatureFinishedAction> {

    /** 8013 */
    @Override
    public int getActionTypeId() {
        // Only this value tells this action apart from SongPalFeatureStartedAction; the fields are
        // the same.
        return 8013;
    }
}
