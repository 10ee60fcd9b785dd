package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTunerGetDABPresetCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTunerGetSupportAllPresetCommandSequence;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * In the synchronous method,
 * <pre>
 *     - acquire and return SUPT ALL tuner DAB / FM / AM preset data.
 *     - emptyList() is abnormal termination
 *     - returns list is normal  termination
 * </pre>
 */
public class GetTunerPresets {

    /**
     * Blocking preset readers; each call waits up to 8 seconds. On failure they return
     * Collections.emptyList(), which is immutable, so callers must not add to the returned list.
     */
    private static final String logTag = GetTunerPresets.class.getSimpleName();
    private final DSappli appli;

    private GetTunerPresets(DSappli app) {
        appli = app;
    }

    /**
     * FM maps to BandNumber.FM. Every other value, including null, is requested as AM.
     */
    public enum BandType {FM,AM}

    public static GetTunerPresets create(DSappli app) {
        return new GetTunerPresets(app);
    }

    /**
     * Reads the DAB presets with one DSTunerGetDABPresetCommandSequence. Returns an empty list if
     * the send or the sequence failed or the wait timed out or was interrupted.
     */
    public List<DSTunerPresetBase> getDabPresets() {

        List<DSTunerPresetBase> presets = Collections.emptyList();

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

        class DabSeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
            private final DSappli appli;
            private final FailSensitiveLatch latch;

            public DabSeqExecListener(DSappli app, FailSensitiveLatch latch) {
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
                // Only the DAB preset sequence counts down. The latch count is 1, so its
                // completion alone releases the wait.
                if (sequence instanceof DSTunerGetDABPresetCommandSequence) {
                    latch.countDown();
                }
            }

            @Override
            public void onSequenceFailed ( DSCommandSequence sequence ) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFailed()");
                latch.fail(new DSappliException(1));
            }
        }

        final DabSeqExecListener listener = new DabSeqExecListener(appli, latch);
        listener.addSequenceType (DSTunerGetDABPresetCommandSequence.class);
        // Added before enqueue so that completion or failure events raised right after enqueue are
        // not missed.
        executor.addListener (listener);

        // ===================================================================
        // Create an instance of DSTunerGetDABPresetCommandSequence.
        // -------------------------------------------------------------------
        // Create Command Sequence Instance
        DSTunerGetDABPresetCommandSequence getSoundStatus;
        getSoundStatus = new DSTunerGetDABPresetCommandSequence( SongPal.getInstance() );

        // Enqueue the sequence to the sequence executor.
        executor.enqueueSequence (getSoundStatus);

        // ===================================================================
        // Wait for finishing the task, to make this a synchronous method.
        // -------------------------------------------------------------------
        try {
            boolean latchRet;
            // A timed-out await marks the latch failed. Whether presets are read depends solely on
            // latch.isFailed().
            latchRet = latch.await(8000, TimeUnit.MILLISECONDS); // =SYNC METHOD=
            if ( latchRet ) SpLog.info(logTag, "-- latch.await( 8000 msec ) return TRUE !!");
            else {
                SpLog.warn(logTag, "-- latch.await( 8000 msec ) return FALSE !!");
                latch.fail(new TimeoutException());
            }
        } catch (InterruptedException e) {
            SpLog.logException(logTag, e);
            // Marking the latch failed makes the method return the empty list.
            latch.fail(e);
        }
        finally {
            // Runs on timeout and interrupt too, so this call's listener and queued work do not
            // remain on the executor for later calls.
            executor.removeListener(listener);
            executor.clear();
        }

        if ( latch.isFailed() ) {
            presets = Collections.emptyList();
        } else {
            // Presets are read from the sequence object only when the latch was not failed.
            presets = getSoundStatus.getPresets();
        }

        return presets;
    }


    /**
     * Reads the presets for one band with DSTunerGetSupportAllPresetCommandSequence. Returns an
     * empty list if the send or the sequence failed or the wait timed out or was interrupted.
     */
    public List<DSTunerPresetBase> getPresets(BandType bandType) {

        BandNumber bandNo;
        if ( bandType == BandType.FM ) bandNo = BandNumber.FM;
        else                           bandNo = BandNumber.AM;

        List<DSTunerPresetBase> presets = Collections.emptyList();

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
                    // Same failure codes as the DAB listener: 2 interrupted send, 3 IO error, 1
                    // failed sequence.
                    latch.fail(new DSappliException(2));
                } catch (IOException e) {
                    SpLog.logException(logTag, e);
                    latch.fail(new DSappliException(3));
                }
            }

            @Override
            public void onSequenceCompleted ( DSCommandSequence sequence ) {
                SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFinish()");
                // Only the support-all preset sequence counts down. One completion releases the
                // wait.
                if (sequence instanceof DSTunerGetSupportAllPresetCommandSequence) {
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
        listener.addSequenceType (DSTunerGetSupportAllPresetCommandSequence.class);
        executor.addListener (listener);

        // ===================================================================
        // Create an instance of DSTunerGetSupportAllPresetCommandSequence.
        // -------------------------------------------------------------------
        // Create Command Sequence Instance
        DSTunerGetSupportAllPresetCommandSequence getPresetAll;
        // bandNo goes to the constructor here and to getPresets below. Both must name the same
        // band for the read to match the request.
        getPresetAll = new DSTunerGetSupportAllPresetCommandSequence(SongPal.getInstance(), bandNo );

        // Enqueue the sequence to the sequence executor.
        executor.enqueueSequence (getPresetAll);

        // ===================================================================
        // Wait for finishing the task, to make this a synchronous method.
        // -------------------------------------------------------------------
        try {
            boolean latchRet;
            // A timed-out await marks the latch failed. The outcome depends solely on latch.isFailed().
            latchRet = latch.await(8000, TimeUnit.MILLISECONDS); // =SYNC METHOD=
            if ( latchRet ) SpLog.info(logTag, "-- latch.await( 8000 msec ) return TRUE !!");
            else {
                SpLog.warn(logTag, "-- latch.await( 8000 msec ) return FALSE !!");
                latch.fail(new TimeoutException());
            }
        } catch (InterruptedException e) {
            SpLog.logException(logTag, e);
            latch.fail(e);
        }
        finally {
            // Runs on every path so no listener from this call stays on the executor.
            executor.removeListener(listener);
            executor.clear();
        }

        if ( latch.isFailed() ) {
            presets = Collections.emptyList();
        } else {
            presets = getPresetAll.getPresets(bandNo);
        }

        return presets;
    }


}
