/*
 * Adds nothing to AudioCompExtraInfoMode beyond a distinct type.
 */
package com.draratro.songpal.application.functions;

public class AudioCompExtraInfoReceivingMode extends AudioCompExtraInfoMode {

    public AudioCompExtraInfoReceivingMode(int mode) {
        super(mode);
    }
}
