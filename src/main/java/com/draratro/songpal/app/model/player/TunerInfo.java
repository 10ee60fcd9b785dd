/*
 * Read access to tuner band, tuner play state and enabled actions.
 */
package com.draratro.songpal.app.model.player;

import java.util.Map;

public interface TunerInfo {
    TunerBandType getTunerBandType();
    TunerPlayStatus getTunerPlayStatus();
    Map<Action, Boolean> getAvailableActions();
}
