package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTimerClockSyncCommandSequence;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * In the synchronous method,
 * <pre>
 *     - set clock as system clock.
 *     - true  is normal   termination
 *     - false is abnormal termination
 * </pre>
 */
public class SynchronizeDateClock {

    /**
     * Blocking clock setter; each call waits up to 5 seconds for the device.
     */
    private static final String logTag = SynchronizeDateClock.class.getSimpleName();
    private final DSappli appli;

    private SynchronizeDateClock(DSappli app) {
        appli = app;
    }

    public final static SynchronizeDateClock create(DSappli app) {
        return new SynchronizeDateClock(app);
    }

    /**
     * Sends the phone's current date and time to the device. Returns true unless the latch was
     * failed by a send error, a failed sequence, a timeout or an interrupt.
     */
    public boolean syncClock() {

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
                    appli.sendCommand( command );
                } catch (InterruptedException e) {
                    SpLog.logException(logTag, e);
                    // Code 2 marks an interrupted send, 3 an IO error while sending, and 1 (in
                    // onSequenceFailed) a failed sequence.
                    latch.fail(new DSappliException(2));
                } catch (IOException e) {
                    SpLog.logException(logTag, e);
                    latch.fail(new DSappliException(3));
                }
            }

            @Override
            public void onSequenceCompleted ( DSCommandSequence sequence ) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFinish()");
                // Only the clock sync sequence counts down. The latch count is 1, so one
                // completion releases the wait.
                if (sequence instanceof DSTimerClockSyncCommandSequence) {
                    DSTimerClockSyncCommandSequence syncClockCmd = (DSTimerClockSyncCommandSequence) sequence;
                    latch.countDown();
                }
            }

            @Override
            public void onSequenceFailed ( DSCommandSequence sequence ) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFailed()");
                latch.fail(new DSappliException(1));
            }
        }

        final SeqExecListener listener = new SeqExecListener(appli, latch);
        listener.addSequenceType(DSTimerClockSyncCommandSequence.class);
        // Added before enqueue so that events raised right after enqueue reach the listener.
        executor.addListener(listener);

        // ===================================================================
        // Create an instance of DSTimerClockSyncCommandSequence.
        // -------------------------------------------------------------------
        // Create Command Sequence Instance
        DSTimerClockSyncCommandSequence syncClockCmd;
        syncClockCmd = new DSTimerClockSyncCommandSequence( SongPal.getInstance() );

        // ===================================================================
        // Set parameters to the clock sync command sequence
        // -------------------------------------------------------------------
        syncClockCmd.setClockFlag(true);
        // Set clock with system date/time.
        Calendar systemClock = Calendar.getInstance();
        // Calendar.getInstance() takes the current time in the default time zone. The value sent
        // is the time read here, before the sequence is enqueued.
        syncClockCmd.setClock(systemClock);

        // Enqueue the sequence to the sequence executor.
        executor.enqueueSequence (syncClockCmd);

        // ===================================================================
        // Wait for finishing the task, to make this a synchronous method.
        // -------------------------------------------------------------------
        try {
            boolean latchRet;
            // A timed-out await marks the latch failed. The return value depends solely on
            // latch.isFailed().
            latchRet = latch.await(5000, TimeUnit.MILLISECONDS); // =SYNC METHOD=
            if ( latchRet ) SpLog.info(logTag, "-- latch.await( 5000 msec ) return TRUE !!");
            else {
                SpLog.warn(logTag, "-- latch.await( 5000 msec ) return FALSE !!");
                latch.fail(new TimeoutException());
            }
        } catch (InterruptedException e) {
            SpLog.logException(logTag, e);
            // The interrupt is recorded as a latch failure, so the method returns false.
            latch.fail(e);
        }
        finally {
            // Runs on timeout and interrupt too, so this call's listener does not remain on the
            // executor.
            executor.removeListener(listener);
            executor.clear();
        }

        if ( latch.isFailed() ) result_error = false;
        else                    result_error = true;

        return result_error;
    }
}
