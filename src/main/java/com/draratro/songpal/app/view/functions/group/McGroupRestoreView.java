/*
 * Callbacks from McGroupRecreatePresenter: onStart and onComplete bracket a restore attempt, and
 * then onSuccess with the group or onFailure follows.
 */
package com.draratro.songpal.app.view.functions.group;

import androidx.annotation.NonNull;

import com.draratro.songpal.foundation.McGroup;

public interface McGroupRestoreView {
    public void onSuccess(@NonNull McGroup group);

    public void onFailure();

    public void onStart();

    public void onComplete();
}
