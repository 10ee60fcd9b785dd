package com.draratro.songpal.app.view.overview.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * A default item animator whose settings are applied once, in the constructor.
 */
public class DeviceCardAnimator extends DefaultItemAnimator {

    public DeviceCardAnimator() {
        b(400);
        a(400);
        c(400);
        a(false);
    }
}
