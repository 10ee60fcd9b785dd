/*
 * Reports a fixed set of eight tuner, preset and seek actions for this protocol, each taking its
 * availability from the base model. The basic play actions are not part of the result.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class DsappliPlayerModel extends DefaultPlayerModel {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Set<Action> EXTRA_ACTIONS = EnumSet.noneOf(Action.class);
    static {
        EXTRA_ACTIONS.add(Action.AUTO_PRESET);
        EXTRA_ACTIONS.add(Action.PRESET_LIST_EDIT);
        EXTRA_ACTIONS.add(Action.BAND_MINUS);
        EXTRA_ACTIONS.add(Action.BAND_PLUS);
        EXTRA_ACTIONS.add(Action.PRESET_MINUS);
        EXTRA_ACTIONS.add(Action.PRESET_PLUS);
        EXTRA_ACTIONS.add(Action.SEEK_BWD);
        EXTRA_ACTIONS.add(Action.SEEK_FWD);
    }

    public DsappliPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
    }

    @Override
    public Map<Action, Boolean> getAvailableActions() {
        Map<Action, Boolean> ret = new EnumMap<>(Action.class);
        Map<Action, Boolean> availableActions = super.getAvailableActions();
        for (Action action : EXTRA_ACTIONS) {
            Boolean available = availableActions.get(action);
            // An action the base model does not report is given as false, so the result always
            // holds exactly these eight entries.
            ret.put(action, available != null ? available : false);
        }
        return ret;
    }
}
