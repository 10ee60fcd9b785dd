/*
 * Adds nothing to AudioCompExtraInfoMode; only its type sets it apart.
 */
package com.draratro.songpal.application.functions;

public class AudioCompExtraInfoPlayMode extends AudioCompExtraInfoMode {

    public AudioCompExtraInfoPlayMode(int mode) {
        super(mode);
    }
}
