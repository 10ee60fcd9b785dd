/*
 * Reads the amplifier's NORMAL sound mode from the device as a blocking call. readSoundSettings
 * builds a sound-mode status sequence that asks only for NORMAL, registers a local listener on the
 * executor obtained for appli, enqueues the sequence, and then waits up to 5000 ms on a
 * FailSensitiveLatch shared with the listener. The listener sends each command the sequence asks
 * for through appli. When the sequence completes, it fills the caller's list and counts the latch
 * down; send errors or a failed sequence fail the latch instead. After the wait the listener is
 * removed and the executor cleared, and the method returns true only if the latch was never
 * failed.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeNumber;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;
import com.draratro.songpal.dsappli.sequence.DSAmpGetSoundModeStatusCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * In the synchronous method,
 * <pre>
 *     - acquire and return an amplifier, sound setting.
 *     - true  is normal   termination
 *     - false is abnormal termination
 * </pre>
 */
public final class GetSoundSetting {

    /**
     * Static, so the local listener class can log under the same tag as the method.
     */
    private static final String logTag = GetSoundSetting.class.getSimpleName();
    private final DSappli appli;

    private GetSoundSetting(DSappli app) {
        appli = app;
    }

    public static GetSoundSetting create(DSappli app) {
        return new GetSoundSetting(app);
    }

    /**
     * On success the caller's list gets two entries, first MEGABASS on/off and then MEGAXPAND
     * on/off; for example MEGAXPAND gives [false, true]. Entries are appended and the list is
     * never cleared, so a reused list keeps its older values. If the completed sequence does not
     * report NORMAL, nothing is added and the method still returns true.
     */
    public boolean readSoundSettings(List<Boolean> result) {

        // This initial value is always overwritten by the latch.isFailed() check before returning.
        boolean result_error = false;   // true  : normal termination.
                                        // false : abnormal termination.
        // ===================================================================
        // "Smart Latch" will be used to make this in-blocking execution.
        // -------------------------------------------------------------------
        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        // ===================================================================
        // Create sequence executor, it is used to send command to devices.
        // -------------------------------------------------------------------
        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(appli);

        // ===================================================================
        // An listener which catches general sequence events is defined
        // and set to the executor.
        // -------------------------------------------------------------------

        class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
            /**
             * These fields shadow the method's appli and latch but hold the same objects, passed
             * in when the listener is built.
             */
            private final DSappli appli;
            private final FailSensitiveLatch latch;

            public SeqExecListener(DSappli app, FailSensitiveLatch latch) {
                this.appli = app;
                this.latch = latch;
            }

            @Override
            public void onCommand(DsCommand command ) {
                SpLog.debug(logTag, "Listener : onRequestSendCommand()");
                try {
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    // A failed send marks the latch failed with code 2 for an interrupt or code 3
                    // for an IOException, so the method returns false.
                    appli.sendCommand( command );
                } catch (InterruptedException e) {
                    SpLog.logException(logTag, e);
                    latch.fail(new DSappliException(2));
                } catch (IOException e) {
                    SpLog.logException(logTag, e);
                    latch.fail(new DSappliException(3));
                }
            }

            @Override
            public void onSequenceCompleted ( DSCommandSequence sequence ) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFinish()");
                // Only this sequence type counts the latch down, so completion of any other
                // sequence does not end the wait.
                if (sequence instanceof DSAmpGetSoundModeStatusCommandSequence) {
                    DSAmpGetSoundModeStatusCommandSequence soundModeStatusCmd = (DSAmpGetSoundModeStatusCommandSequence) sequence;
                    if (soundModeStatusCmd.getSoundModeTypes().contains(SoundModeType.NORMAL)) {
                        SoundModeNumber soundModeNumber = soundModeStatusCmd.getSoundModeNumber(SoundModeType.NORMAL);
                        // Each number maps to the two flags; any number not listed falls to
                        // default and reads as both off.
                        switch (soundModeNumber) {
                            case OFF:
                                result.add(false);
                                result.add(false);
                                break;
                            case MEGABASS:
                                result.add(true);
                                result.add(false);
                                break;
                            case MEGAXPAND:
                                result.add(false);
                                result.add(true);
                                break;
                            case MEGABASS_MEGAXPAND:
                                result.add(true);
                                result.add(true);
                                break;
                            default:
                                result.add(false);
                                result.add(false);
                                break;
                        }
                    }
                    // Counts down even when NORMAL is missing from the reply, which is why success
                    // can leave the list unchanged.
                    latch.countDown();
                }
            }

            @Override
            public void onSequenceFailed ( DSCommandSequence sequence ) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFailed()");
                // Code 1 marks a failed sequence; this fails the latch whichever sequence reached
                // this callback.
                latch.fail(new DSappliException(1));
            }
        }

        final SeqExecListener listener = new SeqExecListener(appli, latch);
        // The listener is set up and added before the sequence is enqueued, so the callbacks above
        // already have a target once the sequence is queued.
        listener.addSequenceType(DSAmpGetSoundModeStatusCommandSequence.class);
        executor.addListener(listener);

        // ===================================================================
        // Create an instance of DSAmpGetSoundModeStatusCommandSequence.
        // -------------------------------------------------------------------
        // Create Command Sequence Instance
        DSAmpGetSoundModeStatusCommandSequence getSoundModeStatus;
        getSoundModeStatus = new DSAmpGetSoundModeStatusCommandSequence( SongPal.getInstance() );

        // ===================================================================
        // Set parameter to the sound mode status command sequence
        // -------------------------------------------------------------------
        List<SoundModeType> types = new ArrayList<>();
        // Only NORMAL is requested, matching the single type that onSequenceCompleted looks up.
        types.add(SoundModeType.NORMAL);
        getSoundModeStatus.setSoundModeTypes(types);

        // Enqueue the sequence to the sequence executor.
        executor.enqueueSequence (getSoundModeStatus);

        // ===================================================================
        // Wait for finishing the task, to make this a synchronous method.
        // -------------------------------------------------------------------
        try {
            boolean latchRet;
            // A timed-out await marks the latch failed. The outcome below depends solely on
            // latch.isFailed().
            latchRet = latch.await(5000, TimeUnit.MILLISECONDS); // =SYNC METHOD=
            // A false return means the count did not reach zero in 5000 ms, and the else branch
            // records that as a TimeoutException failure.
            if ( latchRet ) SpLog.info(logTag, "-- latch.await( 5000 msec ) return TRUE !!");
            else {
                SpLog.warn(logTag, "-- latch.await( 5000 msec ) return FALSE !!");
                latch.fail(new TimeoutException());
            }
        } catch (InterruptedException e) {
            SpLog.logException(logTag, e);
            // An interrupt during the wait is also recorded as a failure, so the method returns
            // false.
            latch.fail(e);
        }
        finally {
            // Runs on every path, including after an interrupt, so the executor does not keep this
            // listener or any queued work from this call.
            executor.removeListener(listener);
            executor.clear();
        }

        // The result follows only from the latch: any of the send, sequence, timeout or interrupt
        // failures above gives false.
        if ( latch.isFailed() ) result_error = false;
        else                    result_error = true;

        return result_error;
    }
}
