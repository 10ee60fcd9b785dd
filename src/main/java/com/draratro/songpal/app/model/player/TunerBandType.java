/*
 * Radio bands a tuner reports; DefaultPlayerModel starts at UNKNOWN.
 */
package com.draratro.songpal.app.model.player;

public enum TunerBandType {
    FM(),
    AM(),
    MW(),
    LW(),
    SW(),
    DAB(),
    UNKNOWN();
}
