/*
 * Controls a tuner over CIS-IP. Each action builds one CisCommand, and sendCommand sends it
 * through CisIpClient on a ThreadProvider task, logging whether the reply was an Ack; results are
 * never returned to the caller. The zone stored by setCurrentZone is used only by requestStatus.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.controller.browser.CisTunerContent;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.amp.StatusRequest;
import com.draratro.songpal.cisip.command.tuner.AutoTuningMinus;
import com.draratro.songpal.cisip.command.tuner.AutoTuningPlus;
import com.draratro.songpal.cisip.command.tuner.PresetMinus;
import com.draratro.songpal.cisip.command.tuner.PresetPlus;
import com.draratro.songpal.cisip.command.tuner.PresetSelect;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

class CisPlayer extends Player {

    private static final String logTag = CisPlayer.class.getSimpleName();

    private final CisIpClient ipClient;

    /**
     * Null until setCurrentZone is called.
     */
    private Zone zone;

    CisPlayer(CisIpClient ipClient) {
        SpLog.info(logTag, "CIS Player created");

        this.ipClient = ipClient;
    }

    @Override
    void requestStatus() {
        StatusRequest command = new StatusRequest();

        // A status request needs a zone that has a CIS zone; otherwise nothing is sent and nothing
        // is logged.
        if (zone != null && zone.getCisZone() != null) {
            command.setZone(zone.getCisZone().getZoneNumber());
            sendCommand(command, "Status Request");
        }
    }

    @Override
    public void setCurrentZone(final Zone zone) {
        this.zone = zone;
    }

    @Override
    void playPreset(final String indexTag) {
        PresetSelect command = new PresetSelect();

        // The index tag carries both the band and the preset number, each parsed from it by
        // CisTunerContent.
        command.setBand(CisTunerContent.parseTypeId(indexTag));
        command.setPresetNum(CisTunerContent.parseIndex(indexTag));

        sendCommand(command, "Tuner preset selection");
    }

    @Override
    void presetPlus() {
        PresetPlus command = new PresetPlus();

        sendCommand(command, "Preset plus");
    }

    @Override
    void presetMinus() {
        PresetMinus command = new PresetMinus();

        sendCommand(command, "Preset minus");
    }

    @Override
    public Zone getCurrentZone() {
        return this.zone;
    }

    @Override
    void tuningPlus() {
        AutoTuningPlus command = new AutoTuningPlus();

        sendCommand(command, "Tuning plus");
    }

    @Override
    void tuningMinus() {
        AutoTuningMinus command = new AutoTuningMinus();

        sendCommand(command, "Tuning minus");
    }

    /**
     * Sends off the caller's thread. Any reply other than Ack is logged as a failure. IO, timeout
     * and interrupt exceptions are logged at debug level and dropped.
     */
    private void sendCommand(final CisCommand command, final String commandName) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ipClient.sendCommand(command) instanceof Ack) {
                        SpLog.debug(logTag, commandName + " success");
                    } else {
                        SpLog.warn(logTag, commandName + " failed");
                    }
                } catch (IOException | TimeoutException | InterruptedException e) {
                    SpLog.debug(logTag, commandName + " failed", e);
                }
            }
        });
    }
}
