/*
 * Adds nothing to AudioCompExtraInfoMode; equality still compares mode alone.
 */
package com.draratro.songpal.application.functions;

public class AudioCompExtraInfoShuffleMode extends AudioCompExtraInfoMode {

    public AudioCompExtraInfoShuffleMode(int mode) {
        super(mode);
    }
}
