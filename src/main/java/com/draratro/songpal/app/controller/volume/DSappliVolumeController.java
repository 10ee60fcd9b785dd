/*
 * Controls a DSappli device's volume by setting absolute volume through a command sequence, with
 * relative steps built on top of it. volumeUp and volumeDown add or subtract the model's step and
 * go through adjustVolume, which, like setVolume, checks the model for ABSOLUTE support before
 * calling applyAbsoluteVolume. That method writes the new value to the shared VolumeModel at once.
 * It then enqueues the sequence on a background thread and waits for SeqExecListener to count down
 * or fail a latch, restoring the old value on failure. The mute, toggle and refresh calls do
 * nothing, and starting or stopping a continuous change throws.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.protocol.dsappli.DSappliVolConverter;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.sequence.DSAmpSetAccVolumeCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class DSappliVolumeController implements VolumeControllable {
    private static final String logTag = DSappliVolumeController.class.getSimpleName();

    private final DSappli dsappli;
    private final VolumeModel volumeModel;

    DSappliVolumeController(DSappli dsappli, VolumeModel volumeModel) {
        this.dsappli = dsappli;
        this.volumeModel = volumeModel;
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void startContinuousChange(Operation op, int ms) {
        throw new UnsupportedOperationException("startContinuousVolumeChange is not supported");
    }

    /**
     * Computes the target from the model's current value: volume 10 and db 3 give 13, with no
     * clamping to the model's range in this method.
     */
    @Override
    public void adjustVolume(int db) {
        if (volumeModel.getAudioVolume().isSupported(AudioVolume.VolumeCtlType.ABSOLUTE)) {
            int vol = volumeModel.getVolume() + db;
            applyAbsoluteVolume(vol);
        } else {
            SpLog.warn(logTag, "volume not supported");
        }
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void volumeUp() {
        // One call moves the volume by the model's step: step 2 from volume 10 targets 12.
        adjustVolume(volumeModel.getAudioVolume().step);
    }

    @Override
    public void setVolume(int vol) {
        if (volumeModel.getAudioVolume().isSupported(AudioVolume.VolumeCtlType.ABSOLUTE)) {
            applyAbsoluteVolume(vol);
        } else {
            SpLog.warn(logTag, "volume not supported");
        }
    }

    @Override
    public void volumeDown() {
        adjustVolume(-volumeModel.getAudioVolume().step);
    }

    @Override
    public void toggleMute() {
    }

    @Override
    public boolean isContinuousChangeSupported() {
        // No method
        return false;
    }

    @Override
    public void stopContinuousChange() {
        // No method
        throw new UnsupportedOperationException("stopContinuousVolumeChange is not supported");
    }

    /**
     * The model is updated before the device answers, so readers of VolumeModel see the target
     * value at once. The device change runs on a NORMAL-priority thread and is rolled back if it
     * fails.
     */
    private void applyAbsoluteVolume(final int vol) {
        // The support check is repeated here; if support is missing at this point, the method
        // throws IllegalStateException instead of logging as its callers do.
        if (volumeModel.getAudioVolume().isSupported(AudioVolume.VolumeCtlType.ABSOLUTE)) {
            final int dspVol = DSappliVolConverter.toDspVolume(vol);
            // Captured before the model is overwritten so that the finally block can restore it:
            // moving from 10 to 12 and then failing sets the model back to 10.
            final int previousValue = volumeModel.getVolume();
            volumeModel.setVolume(vol);

            ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                    new Runnable() {
                        @Override
                        public void run() {
                            FailSensitiveLatch latch = new FailSensitiveLatch(1);
                            DSCommandSequenceExecutor executor
                                    = DsSequenceExecutorProvider.getExecutor(dsappli);
                            // The listener is attached before the sequence is enqueued, so no
                            // callback for this sequence can arrive before it is registered.
                            SeqExecListener listener = new SeqExecListener(dsappli, latch);

                            listener.addSequenceType(DSAmpSetAccVolumeCommandSequence.class);
                            executor.addListener(listener);

                            DSAmpSetAccVolumeCommandSequence setAccVolSeq
                                    = new DSAmpSetAccVolumeCommandSequence(SongPal.getInstance());
                            setAccVolSeq.setAccVolume(dspVol);

                            executor.enqueueSequence(setAccVolSeq);

                            try {
                                // Waits at most one second for the sequence to complete; a timeout
                                // is recorded as a failure, so the finally block rolls the model
                                // back.
                                if (latch.await(1000, TimeUnit.MILLISECONDS)) {
                                    SpLog.info(logTag, "-- latch.await( 1000 msec ) return TRUE !!");
                                } else {
                                    SpLog.warn(logTag, "-- latch.await( 1000 msec ) return FALSE !!");
                                    latch.fail(new DSappliException(4));
                                }
                            } catch (InterruptedException e) {
                                SpLog.error(logTag, e);

                                latch.fail(e);
                            } finally {
                                // Restore the previous value when the change failed
                                if (latch.isFailed()) {
                                    volumeModel.setVolume(previousValue);
                                }
                                // On every path the listener is removed and the executor is
                                // cleared, so this listener receives no callbacks from later
                                // volume changes.
                                executor.removeListener(listener);
                                executor.clear();
                            }
                        }
                    });
        } else {
            throw new IllegalStateException("Absolute volume is not supported");
        }
    }

    /**
     * Bridges executor callbacks to the latch. Each command of the sequence is sent through
     * DSappli, a send error or a failed sequence marks the latch failed, and completion of the
     * volume sequence counts it down.
     */
    static class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
        private final DSappli dsappli;
        private final FailSensitiveLatch latch;

        public SeqExecListener(DSappli dsappli, FailSensitiveLatch latch) {
            this.dsappli = dsappli;
            this.latch = latch;
        }

        @Override
        public void onCommand(DsCommand cmd) {
            try {
                // Keeps the InterruptedException handler below compilable
                if (false) {
                    throw (InterruptedException) null;
                }
                dsappli.sendCommand(cmd);
            } catch (InterruptedException e) {
                SpLog.error(logTag, e);

                // Each failure source marks the latch with its own DSappliException code;
                // applyAbsoluteVolume looks only at isFailed, not at the code.
                latch.fail(
                        new DSappliException(2));
            } catch (IOException e) {
                SpLog.error(logTag, e);

                latch.fail(
                        new DSappliException(3));
            }
        }

        @Override
        public void onSequenceCompleted(DSCommandSequence seq) {
            // Other sequence types that finish on the same executor do not release the waiter,
            // while onSequenceFailed fails the latch for any sequence type.
            if (seq instanceof DSAmpSetAccVolumeCommandSequence) {
                latch.countDown();
            }
        }

        @Override
        public void onSequenceFailed(DSCommandSequence seq) {
            latch.fail(
                    new DSappliException(1));
        }
    }
}
