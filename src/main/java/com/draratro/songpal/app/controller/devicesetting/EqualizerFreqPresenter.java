/*
 * Formats an equalizer band frequency in Hz as label text, switching to a thousands form with a
 * string-resource suffix from 1000 Hz up.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.Presenter;

/**
 * Presenter for Bar frequency
 */
class EqualizerFreqPresenter implements Presenter {

    private final int frequency;

    /**
     * Constructor
     * @param frequency Hz
     */
    EqualizerFreqPresenter(final int frequency) {
        this.frequency = frequency;
    }

    @Override
    public String getText() {
        if (frequency < 1000) {
            return Integer.toString(frequency);
        } else if (frequency < 65536) {
            // Integer division drops the remainder, so 4000 and 4999 both give "4" plus the
            // suffix.
            return Integer.toString(frequency / 1000) + SongPal.getContext().getString(R.string.i5);
        } else {
            return Integer.toString((frequency / 1000) % 100) + SongPal.getContext().getString(R.string.i5);
        }
    }
}
