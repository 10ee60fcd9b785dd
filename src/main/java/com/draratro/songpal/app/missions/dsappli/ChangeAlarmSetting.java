/*
 * Changes one alarm option on the device per call and reports success as a boolean. Each setter
 * wraps one option value in a request for the given alarm index: volume, repeat, sound source, or
 * on/off together with a time. It enqueues one alarm-option sequence on the executor obtained for
 * the DSappli and blocks for up to 5000 ms on a one-count latch. A SeqExecListener sends the
 * sequence's commands to the device, then either counts the latch down or marks it failed. Once
 * the listener is detached and the executor cleared, the setter reads the latch to choose its
 * result.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTimerSetAlarmOptionInfoCommandSequence;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoRepeat;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.transfer.DSAlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Instances are made only through create and hold nothing but the DSappli. Each setter builds its
 * own latch and listener, so no call state carries over from one call to the next.
 */
public class ChangeAlarmSetting
{
    private static final String TAG = ChangeAlarmSetting.class.getSimpleName();

    /**
     * Device handle used twice: to look up the sequence executor, and inside the listener to send
     * each command.
     */
    private final DSappli appli;

    private ChangeAlarmSetting(final DSappli appli)
    {
        this.appli = appli;
    }

    public static final ChangeAlarmSetting create(final DSappli appli)
    {
        return new ChangeAlarmSetting(appli);
    }

    /**
     * Returns true only when the sequence completes within 5000 ms. A failed sequence, an
     * IOException on send, a timeout or an interruption each mark the latch failed and give false.
     * The volume is passed to the item without any range check here.
     */
    public boolean setAlarmVolume(
                    final int alarmIndex,
                    final int volume)
    {
        boolean result = true;

        // One count, because the single alarm-option sequence completing is the only countDown the
        // listener makes for this call.
        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        // The listener is registered before the sequence is enqueued, so it is already in place
        // when the executor hands out the sequence's first command.
        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetAlarmOptionInfoCommandSequence.class);
        executor.addListener(seqExecListener);

        // The request is keyed by alarmIndex and carries only the volume item.
        final DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest request
                            = new DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest(alarmIndex);

        final DSAlarmOptionInfoVolume soundInfo = new DSAlarmOptionInfoVolume(volume);

         request.addInfo(soundInfo);

        executor.enqueueSequence(new DSTimerSetAlarmOptionInfoCommandSequence(SongPal.getContext(), request));

        try
        {
            // A true return only means the latch was released in time; a failure recorded by the
            // listener is still checked separately below.
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                // Recording the timeout on the latch lets the single isFailed check below turn a
                // timeout into false, just as it does for listener-reported failures.
                latch.fail(new TimeoutException("alarm option sequence did not finish in time"));
            }

        } catch (InterruptedException e)
        {
            SpLog.logException(TAG, e);
            latch.fail(e);

        } finally
        {
            // Runs on every exit from the wait, whether it succeeded, timed out or was
            // interrupted. It detaches this call's listener before the executor is cleared and
            // before any later setter registers its own.
            executor.removeListener(seqExecListener);
            executor.clear();
        }

        if (latch.isFailed()) //Error case
        {
            result = false;
        }

        return result;
    }

    /**
     * Same flow as setAlarmVolume, with a repeat item in place of the volume item. The Repeat
     * value is passed to the item without checks here.
     */
    public boolean setAlarmRepeat(
                    final int alarmIndex,
                    final Repeat repeat)
    {
        boolean result = true;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetAlarmOptionInfoCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest request
                            = new DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest(alarmIndex);

        final DSAlarmOptionInfoRepeat soundInfo = new DSAlarmOptionInfoRepeat(repeat);

         request.addInfo(soundInfo);

        executor.enqueueSequence(new DSTimerSetAlarmOptionInfoCommandSequence(SongPal.getContext(), request));

        try
        {
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                latch.fail(new TimeoutException("alarm option sequence did not finish in time"));
            }

        } catch (InterruptedException e)
        {
            SpLog.logException(TAG, e);
            latch.fail(e);

        } finally
        {
            executor.removeListener(seqExecListener);
            executor.clear();
        }

        if (latch.isFailed()) //Error case
        {
            result = false;
        }

        return result;
    }

    /**
     * Builds the sound-source item either from a tuner preset (band plus preset number) or from
     * the SoundSource alone, then sends and waits like the other setters. Here result starts false
     * and is set from the latch only after the wait, so each early return reports false.
     */
    public boolean setAlarmSoundSource(
                    final int alarmIndex,
                    final SoundSource soundSource,
                    final BandNumber bandNumber, //not necessary in the case of other sound source( SoundSource != tuner preset).
                    final int presetNumber)      //not necessary in the case of other sound source( SoundSource != tuner preset).
    {
        boolean result = false;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetAlarmOptionInfoCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest request
                            = new DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest(alarmIndex);

        final DSAlarmOptionInfoSoundSource soundInfo;

        if(soundSource == SoundSource.TUNER_PRESET)
        {
            // This check must come before the switch, because switching on a null enum throws
            // NullPointerException. On this path the listener is detached and the executor cleared
            // before returning false.
            if(bandNumber == null)
            {
                SpLog.warn(TAG, "soundSource is TUNER_PRESET, but bandNumber is null !");
                executor.removeListener(seqExecListener);
                executor.clear();
                return result;
            }

            // Valid presets are 0 to 20 inclusive, but an out-of-range value only logs a warning.
            // For example, FM with presetNumber 25 still builds and sends an analog preset 25.
            if(presetNumber < 0 || 20 < presetNumber)
            {
                SpLog.warn(TAG, "presetNumber is out of range !");
            }

            switch (bandNumber)
            {
                case FM :
                    // Analog presets take the band, the preset number and 0 as the third argument;
                    // the FM and AM cases differ only in the band passed.
                    final DSTunerPresetAnalog fmTunerPreset = new DSTunerPresetAnalog(bandNumber, presetNumber, 0);
                    soundInfo = new DSAlarmOptionInfoSoundSource(fmTunerPreset);
                    break;

                case AM :
                    final DSTunerPresetAnalog amTunerPreset = new DSTunerPresetAnalog(bandNumber, presetNumber, 0);
                    soundInfo = new DSAlarmOptionInfoSoundSource(amTunerPreset);
                    break;

                case DAB :
                    // For DAB the preset number is used as the frequency index, with ensemble 0
                    // and a one-space reserved string.
                    final int frequencyIndex = presetNumber;
                    final long ensemble = 0;
                    final String reserved = " ";

                    final DSTunerPresetDab dabPreset = new DSTunerPresetDab(frequencyIndex, ensemble, reserved);
                    soundInfo = new DSAlarmOptionInfoSoundSource(dabPreset);
                    break;

                // Reached for any band other than FM, AM and DAB; returns false without enqueueing
                // a sequence.
                default:
                    SpLog.warn(TAG, "bandNumber is unexpected type !");
                    return result;
            }
        }
        else
        {
            // For sources other than TUNER_PRESET, bandNumber and presetNumber are ignored.
            soundInfo = new DSAlarmOptionInfoSoundSource(soundSource);
        }

        request.addInfo(soundInfo);

        executor.enqueueSequence(new DSTimerSetAlarmOptionInfoCommandSequence(SongPal.getContext(), request));

        try
        {
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                latch.fail(new TimeoutException("alarm option sequence did not finish in time"));
            }

        } catch (InterruptedException e)
        {
            SpLog.logException(TAG, e);
            latch.fail(e);

        } finally
        {
            executor.removeListener(seqExecListener);
            executor.clear();
        }

        // True only when neither the listener nor the wait handling marked the latch failed.
        result = !latch.isFailed();

        return result;
    }

    /**
     * The on/off state and the alarm time go in a single item, so turning an alarm on or off
     * always sends hour and minute as well. Neither is range-checked here.
     */
    public boolean setAlarmOnOff(
                    final int alarmIndex,
                    final boolean isOn,
                    final int hour,
                    final int minute)
    {
        boolean result = true;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetAlarmOptionInfoCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest request
                            = new DSTimerSetAlarmOptionInfoCommandSequence.SetAlarmOptionInfoRequest(alarmIndex);

         final DSAlarmOptionInfoOnOff alarm = new DSAlarmOptionInfoOnOff(isOn, hour, minute);

         request.addInfo(alarm);

        executor.enqueueSequence(new DSTimerSetAlarmOptionInfoCommandSequence(SongPal.getContext(), request));

        try
        {
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                latch.fail(new TimeoutException("alarm option sequence did not finish in time"));
            }

        } catch (InterruptedException e)
        {
            SpLog.logException(TAG, e);
            latch.fail(e);

        } finally
        {
            executor.removeListener(seqExecListener);
            executor.clear();
        }

        if (latch.isFailed()) //Error case
        {
            result = false;
        }

        return result;
    }

    /**
     * Links the executor to the device for one setter call. The executor hands it each command to
     * send and reports how the sequence ended, and the listener turns those events into latch
     * updates that the waiting setter reads.
     */
    static class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener
            {
                private final DSappli appli;
                private final FailSensitiveLatch latch;

                public SeqExecListener(final DSappli appliToUse, final FailSensitiveLatch latch)
                {
                    this.appli = appliToUse;
                    this.latch = latch;
                }

                @Override
                public void onCommand(final DsCommand cmd)
                {
                    SpLog.debug(TAG, "Listener : onRequestSendCommand()");

                    try
                    {
                        // An IOException here does not stop the sequence; it only marks the latch
                        // failed with code 3. The setter therefore returns false even if the
                        // sequence later completes.
                        this.appli.sendCommand(cmd);

                    } catch (IOException e)
                    {
                        SpLog.logException(TAG, e);
                        this.latch.fail(new DSappliException(3));
                    }
                }

                @Override
                public void onSequenceCompleted(final DSCommandSequence seq)
                {
                    SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFinish()");

                    // Only a completed alarm-option sequence releases the latch; completions of
                    // other sequence types leave it counting.
                    if(seq instanceof DSTimerSetAlarmOptionInfoCommandSequence)
                    {
                        final DSTimerSetAlarmOptionInfoCommandSequence changeSeq
                                                        = (DSTimerSetAlarmOptionInfoCommandSequence) seq;

                         this.latch.countDown();
                    }
                    else
                    {
                        //Ignore
                    }
                }

                @Override
                public void onSequenceFailed(final DSCommandSequence seq)
                {
                    SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFailed()");
                    // Failure is not filtered by sequence type, so any failed sequence reported to
                    // this listener marks the latch failed with code 1.
                    this.latch.fail(new DSappliException(1));
                }
            }


}
