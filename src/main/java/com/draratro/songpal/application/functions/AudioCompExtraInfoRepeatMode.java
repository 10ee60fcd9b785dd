/*
 * Adds no fields or behaviour; only its type differs from the base mode.
 */
package com.draratro.songpal.application.functions;

public class AudioCompExtraInfoRepeatMode extends AudioCompExtraInfoMode {

    public AudioCompExtraInfoRepeatMode(int mode) {
        super(mode);
    }
}
