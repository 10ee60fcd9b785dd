package com.draratro.songpal.app.actionlog.format.action;

/**
 * Name: SongPalFeatureStarted
 * <p>
 * Function: When the feature or activity of music app starts.
 * </p>
 */
public class SongPalFeatureStartedAction extends SongPalFeatureActionBase<SongPalFeatureStartedAction> {

    /** 8012 */
    @Override
    public int getActionTypeId() {
        // Fixed per class; the finished counterpart returns 8013 with the same fields.
        return 8012;
    }
}
