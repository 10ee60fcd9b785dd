/*
 * Hooks that McBaseCalibrationFragment calls while building its view and after the device is
 * resolved, plus the side enum.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;

interface McCalibrationView {
    enum Position {LEFT, RIGHT}

    void setDefaultIcon();
    void updateTitle();
    void updateUnitLabels();

    void bindButtons(View root);

    void onPositionClicked(Position position);

    void refreshOffsets();

}
