package com.draratro.songpal.app.view.functions.group;

import com.draratro.songpal.foundation.MrGroup;

/**
 * The recreate presenter calls these on the main thread and always calls hideProgress before
 * reporting success or failure.
 */
public interface MrGroupRestoreView {

    /**
     * Hide any progress bar.
     */
    void hideProgress();

    /**
     * Inform device that recreation process fails.
     */
    void onRecreateFailed();

    /**
     * Inform target device that recreation successes and group newly created.
     *
     * @param mrGroup Newly created MrGroup
     */
    void onRecreateSucceeded(MrGroup mrGroup);

    /**
     * Show progress bar
     */
    void showProgress();
}
