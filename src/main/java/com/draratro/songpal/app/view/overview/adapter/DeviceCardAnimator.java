/*
 * Item animator for device cards: moves, adds and removes take 400 ms each, and change animations
 * are off.
 */
package com.draratro.songpal.app.view.overview.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class DeviceCardAnimator extends DefaultItemAnimator {

    public DeviceCardAnimator() {
        setMoveDuration(400);
        setAddDuration(400);
        setRemoveDuration(400);
        setSupportsChangeAnimations(false);
    }
}
