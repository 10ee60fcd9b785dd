/*
 * Static factory that picks the DAO for an input and the player for an output. Every input gets a
 * LocalPlayItemDao, and LOCAL or any unlisted output gets a PhonePlayer.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;

class Factory {
    static IPlayItemDao createPlayItemDao(Context context, Const.Input input) {
        switch (input) {
            default:
                return new LocalPlayItemDao(context);
        }
    }

    static IMediaPlayer createPlayer(Context context, Const.Output output) {
        switch (output) {
            case USBDAC:
                return new UsbPlayer(context);
            case DACMODE:
                return new DacModePlayer(context);
            case WALKMAN:
                return new WmPlayer(context);
            case STANDARD:
                return new StdMediaPlayer(context);
            case LOCAL:
                return new PhonePlayer(context);
            default:
                return new PhonePlayer(context);
        }
    }

}
