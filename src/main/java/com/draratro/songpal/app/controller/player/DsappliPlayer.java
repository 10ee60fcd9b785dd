/*
 * Controls the tuner of a DSappli device. Preset selection runs as a
 * DSTunerPresetSelectCommandSequence on the executor that DsSequenceExecutorProvider returns for
 * this DSappli, and each command the sequence emits is sent with dsappli.sendCommand. The other
 * tuner keys go out as a single TunerKeyEvent payload queued on the same executor. Both paths
 * queue their work from a ThreadProvider task, and outcomes are only logged.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.browser.DsTunerContent;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTunerPresetSelectCommandSequence;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.dsappli.tandem.command.TunerKeyEvent;
import com.draratro.songpal.dsappli.tandem.param.TunerKeyOperation;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;

class DsappliPlayer extends Player {

    /**
     * Uses Player's simple name, so these logs appear under the Player tag.
     */
    private static final String logTag = Player.class.getSimpleName();
    private final DSappli dsappli;

    /**
     * Set once in the constructor and used by both the sequence path and the payload path.
     */
    DSCommandSequenceExecutor commandExecutor;

    DsappliPlayer(DSappli dsappli) {

        this.dsappli = dsappli;
        this.commandExecutor = DsSequenceExecutorProvider.getExecutor(dsappli);
    }

    @Override
    void playPreset(final String indexTag) {

        // parsePresetId gives the band at index 0 and the preset number at index 1. A null result
        // means the tag could not be parsed, and nothing is sent.
        final int[] bandIndex = DsTunerContent.parsePresetId(indexTag);
        if (bandIndex == null) {
            SpLog.error(logTag, "cannot play");
            return;
        }

        final DSTunerPresetSelectCommandSequence sequence = new DSTunerPresetSelectCommandSequence(SongPal.getInstance());

        // The band is narrowed to a byte before lookup, so only its low 8 bits count; for example,
        // 257 becomes 1.
        sequence.setBand(BandNumber.fromValue((byte) bandIndex[0]));
        sequence.setPresetNumber(bandIndex[1]);

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is attached to this sequence alone, not to the executor by sequence
                // type, so the commands of another queued preset sequence do not reach it and each
                // command is sent once. It is attached before the sequence is queued, so no command
                // from this sequence is missed.
                sequence.addListener(new DSCommandSequence.IDSCommandSequenceListener() {
                    @Override
                    public void onFinished(DSCommandSequence sequence) {
                        SpLog.info(logTag, "select preset sequence finished");
                    }

                    @Override
                    public void onCommandRetryLimit(DSCommandSequence sequence) {
                        SpLog.warn(logTag, "select preset sequence failed");
                    }

                    @Override
                    public void onSequenceRetryLimit(DSCommandSequence sequence) {
                        SpLog.warn(logTag, "select preset sequence failed");
                    }

                    @Override
                    public void onCommand(DSCommandSequence sequence, DsCommand command) {
                        try {
                            DsappliPlayer.this.dsappli.sendCommand(command);
                        } catch (IOException e) {
                            SpLog.error(logTag, "failed to send select preset command: " + e);
                        }
                    }
                });

                DsappliPlayer.this.commandExecutor.enqueueSequence(sequence);
            }
        });
    }

    @Override
    void presetPlus() {
        sendTunerKey(TunerKeyOperation.PRESET_P);
    }

    @Override
    void presetMinus() {
        sendTunerKey(TunerKeyOperation.PRESET_M);
    }

    @Override
    void tuningPlus() {
        sendTunerKey(TunerKeyOperation.SEEK_P);
    }

    @Override
    void tuningMinus() {
        sendTunerKey(TunerKeyOperation.SEEK_M);
    }

    @Override
    void bandPlus() {
        sendTunerKey(TunerKeyOperation.BAND_P);
    }

    @Override
    void autoPreset() {
        sendTunerKey(TunerKeyOperation.AUTO_PRESET);
    }

    /**
     * Every tuner key path goes through here. The event is first filled from the capability's
     * tunerId by parse, then given its operation, then queued as a payload.
     */
    private void sendTunerKey(TunerKeyOperation operation) {
        TunerKeyEvent tunerKeyEvent = new TunerKeyEvent();
        tunerKeyEvent.parse(dsappli.getCapability().tunerId);
        tunerKeyEvent.setOperation(operation);
        sendPayload(tunerKeyEvent);
    }

    /**
     * The payload is queued from a worker thread, so the caller returns before it is enqueued.
     */
    private void sendPayload(final Payload payload) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                commandExecutor.enqueuePayload(payload);
            }
        });
    }
}
