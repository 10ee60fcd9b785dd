/*
 * Reads one alarm's settings from the device into a DSappliAlarmData supplied by the caller.
 * readAlarmSetting registers a local listener for the alarm option info sequence, queues one
 * request for the given alarm, and waits on a one-count latch. The listener sends each command
 * over the connection and, when the sequence completes, copies the on/off state with its time, the
 * repeat setting, the sound source (plus band and preset for a tuner preset) and the volume from
 * the reply's option map. Only then does it count down. The listener is removed and the executor
 * cleared afterwards.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.dsappli.data.Alarm;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliAlarmData;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTimerGetAlarmOptionInfoCommandSequence;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoRepeat;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The constructor is private, so instances come only from create, one for each DSappli connection.
 */
public final class GetAlarmSetting {

    private final DSappli appli;
    private static final String logTag = GetAlarmSetting.class.getSimpleName();

    private GetAlarmSetting(DSappli appli) {

        this.appli = appli;
    }

    public static GetAlarmSetting create(DSappli appli) {
        return new GetAlarmSetting(appli);
    }

    /**
     * Fills alarm_data in place and blocks for up to 5000 ms. A field whose option is missing from
     * the reply keeps its earlier value. Returns false if a send failed, the sequence failed,
     * the wait timed out or the wait was interrupted.
     */
    public boolean readAlarmSetting(
        final Alarm alarm,
        final DSappliAlarmData alarm_data)
    {

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(appli);

        // A local class that receives the method's latch through its constructor; its fields
        // shadow the outer appli with the same values.
        class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {

            private final DSappli appli;
            private final FailSensitiveLatch latch;

            public SeqExecListener(DSappli appli, FailSensitiveLatch latch) {
                this.appli = appli;
                this.latch = latch;
            }

            @Override
            public void onCommand(DsCommand command) {
                SpLog.debug(logTag, "Listener : onRequestSendCommand()");

                try {
                    appli.sendCommand(command);

                } catch (IOException e) {
                    SpLog.logException(logTag, e);
                    // A send error marks the read failed with code 3.
                    latch.fail(new DSappliException(3));
                }
            }

            @Override
            public void onSequenceCompleted(DSCommandSequence sequence) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFinish()");
                if (sequence instanceof DSTimerGetAlarmOptionInfoCommandSequence) {

                    final DSTimerGetAlarmOptionInfoCommandSequence seq = (DSTimerGetAlarmOptionInfoCommandSequence) sequence;

                    seq.getInfoCount();
                    // The request names a single alarm, so only the option map for the first
                    // requested index is read.
                    final Map<AccessoryAlarmOption, DSAlarmOptionInfo> map = seq.getOptionInfoMap(seq.getRequestedIndexes().get(0));

                    final DSAlarmOptionInfo op_on_off = map.get(AccessoryAlarmOption.ON_OFF);
                    if (op_on_off != null) {
                        // Each cast relies on the reply pairing an option key with its matching
                        // info subtype; a mismatched value would throw ClassCastException.
                        final DSAlarmOptionInfoOnOff on_off = (DSAlarmOptionInfoOnOff) op_on_off;
                        alarm_data.enabled = on_off.isOn();
                        alarm_data.hour = on_off.getHour();
                        alarm_data.minute = on_off.getMinute();
                    }

                    final DSAlarmOptionInfo op_repeat = map.get(AccessoryAlarmOption.REPEAT);
                    if (op_repeat != null) {
                        final DSAlarmOptionInfoRepeat repeat = (DSAlarmOptionInfoRepeat) op_repeat;
                        alarm_data.repeat = repeat.getRepeat();
                    }

                    final DSAlarmOptionInfo op_source = map.get(AccessoryAlarmOption.SOUND_SOURCE);
                    if (op_source != null) {
                        final DSAlarmOptionInfoSoundSource source = (DSAlarmOptionInfoSoundSource) op_source;
                        alarm_data.soundSource = source.getSoundSource();
                        // only a tuner preset source carries band and preset
                        if (alarm_data.soundSource == SoundSource.TUNER_PRESET) {
                            // For any other sound source, band and presetNumber keep whatever
                            // values alarm_data already held.
                            final DSTunerPresetBase tunerPreset = source.getTunerPreset();
                            alarm_data.band = tunerPreset.getBand();
                            alarm_data.presetNumber = tunerPreset.getPresetNumber();
                        }
                    }

                    final DSAlarmOptionInfo op_volume = map.get(AccessoryAlarmOption.VOLUME);
                    if (op_volume != null) {
                        final DSAlarmOptionInfoVolume volume = (DSAlarmOptionInfoVolume) op_volume;
                        alarm_data.volume = volume.getVolume();
                    }

                    // Counting down only after every field is written means the waiting caller is
                    // released after the copy is done.
                    latch.countDown();
                }
            }

            @Override
            public void onSequenceFailed(DSCommandSequence sequence) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFailed()");
                // A failed sequence marks the read failed with code 1.
                latch.fail(new DSappliException(1));
            }
        }

        final SeqExecListener seqListener = new SeqExecListener(appli, latch);
        seqListener.addSequenceType(DSTimerGetAlarmOptionInfoCommandSequence.class);
        executor.addListener( seqListener );

        // The request is built with default options for the given alarm's value.
        executor.enqueueSequence(new DSTimerGetAlarmOptionInfoCommandSequence(
            SongPal.getAppContext(),
            DSTimerGetAlarmOptionInfoCommandSequence.GetAlarmOptionInfoRequest.createWithDefaults(
                alarm.getValue())));
        try {
            if ( latch.await(5000, TimeUnit.MILLISECONDS) ) {
                SpLog.info(logTag, "-- latch.await( 5000 msec ) return TRUE !!");
            } else {
                SpLog.warn(logTag, "-- latch.await( 5000 msec ) return FALSE !!");
                // A timeout is recorded as a TimeoutException, so the method returns false even if
                // the reply arrives later.
                latch.fail( new TimeoutException() );
            }

        } catch ( InterruptedException e ) {
            SpLog.logException(logTag, e);
            latch.fail( e );

        } finally {
            // The listener is removed and the executor cleared on every path, so a late reply no
            // longer writes into alarm_data.
            executor.removeListener( seqListener );
            executor.clear();
        }

        // Returns false if any failure was recorded, including one recorded after the countdown.
        if ( latch.isFailed() ) {
            return false;
        }
        return true;
    }
}
