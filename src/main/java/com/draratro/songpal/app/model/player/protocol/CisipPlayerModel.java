/*
 * Chooses which transport actions the player offers from the type of its current function source:
 * FM and AM sources get preset and seek stepping, and every other type gets an empty map.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class CisipPlayerModel extends DefaultPlayerModel {
    /**
     * One fixed table is returned to every caller for FM and AM sources, and each of its four
     * actions maps to true.
     */
    private static final Map<Action, Boolean> seekPresetActions
            = new EnumMap<Action, Boolean>(Action.class);

    static {
        seekPresetActions.put(Action.PRESET_MINUS, true);
        seekPresetActions.put(Action.PRESET_PLUS, true);
        seekPresetActions.put(Action.SEEK_BWD, true);
        seekPresetActions.put(Action.SEEK_FWD, true);
    }

    public CisipPlayerModel(DeviceModel deviceModel, ChangeListener listener) {
        super(deviceModel, listener);
    }

    @Override
    public Map<Action, Boolean> getAvailableActions() {
        switch (getFunctionSource().getType()) {
            case FM:
            case AM:
                return seekPresetActions;
            default:
                return Collections.emptyMap();
        }
    }
}
