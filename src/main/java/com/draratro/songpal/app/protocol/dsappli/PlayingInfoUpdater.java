/*
 * Applies tuner payloads and function-change notifications to the device's DSappli player model.
 * Most tuner fields are converted by TunerConverter. A function change is applied and announced on
 * the event bus only when it differs from the current function.
 */
package com.draratro.songpal.app.protocol.dsappli;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.protocol.DsappliPlayerModel;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliFunction;
import com.draratro.songpal.app.protocol.dsappli.util.TunerConverter;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import com.draratro.songpal.dsappli.command.general.NotifyFunctionChange;
import com.draratro.songpal.dsappli.tandem.command.TunerExtensionName;
import com.draratro.songpal.dsappli.tandem.command.TunerKeyInfo;
import com.draratro.songpal.dsappli.tandem.command.TunerName;
import com.draratro.songpal.dsappli.tandem.command.TunerStatus;
import com.draratro.songpal.dsappli.tandem.param.TunerKeyOperation;

import java.util.HashMap;
import java.util.Map;

class PlayingInfoUpdater {
    private final DeviceModel deviceModel;
    private final DsappliPlayerModel playerModel;

    PlayingInfoUpdater(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        // Fetched once, so every update goes to the player model that existed when this updater
        // was built.
        this.playerModel = deviceModel.getPlayerModels().getDsappliPlayerModel();
    }

    void onFunctionChange(NotifyFunctionChange command) {
        DSappliFunction nextFunction = new DSappliFunction(command.getFunction());
        // Unchanged functions are skipped, so repeated notifications post no duplicate events. The
        // event carries its own new DSappliFunction and the device id.
        if (!FunctionSourceUtil.isSameFunction(nextFunction, playerModel.getFunction())) {
            playerModel.setFunction(nextFunction);
            ActiveFunctionSourceEvent event = new ActiveFunctionSourceEvent(new DSappliFunction(command.getFunction()), deviceModel.getDevice().getId());
            BusProvider.getBus().post(event);
        }
    }

    public void onExtensionName(TunerExtensionName payload) {
        TunerConverter.applyExtensionName(playerModel, payload);
    }

    public void onKeyInfo(TunerKeyInfo payload) {
        // A fresh map replaces the previous one. Listed operations map to true and unlisted
        // actions are absent rather than false; operations that convert to the same Action share
        // one entry.
        Map<Action, Boolean> content = new HashMap<>();
        for (TunerKeyOperation keyOperation : payload.getOperations()) {
            Action action = TunerConverter.convertKeyOperation(keyOperation);
            content.put(action, true);
        }
        playerModel.setAvailableActions(content);
    }

    public void onTunerName(TunerName payload) {
        if (payload.getStatus() == TunerName.TunerNameStatus.EXIST) {
            playerModel.setTunerName(payload.getText());
        } else {
            // Any status other than EXIST clears the name instead of keeping the old one.
            playerModel.setTunerName("");
        }
    }

    void onTunerStatus(TunerStatus payload) {
        // TUNER STATUS
        playerModel.setTunerStatus(TunerConverter.convertStatusType(payload.getStatusType()));
        playerModel.setBand(TunerConverter.convertBandType(payload.getBandType()));
        // decimal becomes 10 to the power of the reported level, the count of decimal digits in
        // the raw frequency.
        int decimal = 1;
        for (int i = 0; i < payload.getLevel(); i++) {
            decimal *= 10;
        }
        int toUnit = (payload.getUnit() == TunerStatus.TunerUnitType.KHZ) ? 1000 : 1000000;
        // Integer division runs before the multiply. For MHz at level 2 with raw 8850: 1000000 /
        // 100 = 10000, times 8850 = 88500000 Hz.
        playerModel.setFrequency(Integer.valueOf(toUnit / decimal * payload.getFrequency()));
        playerModel.setSignalQuality(Integer.valueOf(payload.getQuality()));
        playerModel.setName(payload.getName());
    }
}
