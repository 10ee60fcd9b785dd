/*
 * Mutable holder for a source screen's image resource and label. The package-private constructor
 * starts them at drawable U4 and an empty string, and callers write the public fields directly.
 */
package com.draratro.songpal.app.view.functions.player;

import com.draratro.songpal.R;

public class SourceScreenViewData {

    public int imageRes;
    public String label;

    SourceScreenViewData () {
        imageRes = R.drawable.U4;
        label = "";
    }

    public enum ImageSize {
        NORMAL,
        SMALL,
    }
}
