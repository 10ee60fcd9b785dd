/*
 * Gathers a device's initial capabilities by queuing six command sequences on the executor for the
 * connection and blocking until the accessory volume sequence finishes, any of them fails, or 5000
 * ms pass. The inner listener sends every command the executor hands it over the DSappli
 * connection. As each sequence completes, the listener turns its results into Callback calls:
 * clock and timer flags, supported bands with their radio ranges, an info message, and the
 * accessory volume. The clock and timer flags are instance fields that the listener writes. Only
 * the volume sequence, which is queued last, counts the latch down, and the listener is always
 * removed afterwards.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.dsappli.data.RadioCapability;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.CapabilityType;
import com.draratro.songpal.dsappli.sequence.DSAmpGetAccVolumeCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSGeneralFunctionControlCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSGeneralRequestStartFunctionCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSGetAccInfoCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSInitialCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSInitialGetBandListCommandSequence;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Being a Callable lets the check run on an executor service; call and execute return the same
 * result, true when no failure was recorded.
 */
public final class ExchangeInitialCapability implements Callable<Boolean> {

    private final DSappli appli_;

    private final Callback callback_;

    private static final String logTag = ExchangeInitialCapability.class.getSimpleName();

    /**
     * Set from bits 0x01, 0x02 and 0x04 of a CLOCK_TIMER capability and passed on as timerSleep,
     * timerWake and timerRepeat in that order; each stays false if the device reports no such
     * capability. For example, a value of 5 (binary 101) gives true, false, true.
     */
    private boolean clockTimerFlag0 = false;
    private boolean clockTimerFlag1 = false;
    private boolean clockTimerFlag2 = false;

    /**
     * One listener serves all six sequences and shares the latch that execute waits on, so a
     * failure in any sequence fails the whole exchange.
     */
    class CommSeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener {
        private final DSappli appli;
        private final FailSensitiveLatch latch;

        public CommSeqExecListener(DSappli appli, FailSensitiveLatch latch) {
            this.appli = appli;
            this.latch = latch;
        }

        @Override
        public void onCommand(DsCommand command) {
            try {
                appli.sendCommand(command);

            } catch (IOException e) {
                SpLog.logException(logTag, e);
                // A send error marks the run failed with code 3, so execute returns false even if
                // later sequences still complete.
                latch.fail(new DSappliException(3));
            }
        }

        @Override
        public void onSequenceCompleted(DSCommandSequence sequence) {
            if (sequence instanceof DSInitialCommandSequence) {
                SpLog.debug(logTag, "* onNotifyCommandSequenceFinish() : DSInitialCommandSequence");

                List<DSInitialCommandSequence.InitialCapability> capabilityList = ((DSInitialCommandSequence) sequence).getCapabilityList();
                // If several CLOCK_TIMER entries arrive, each one overwrites the flags, so the
                // last entry wins.
                for (DSInitialCommandSequence.InitialCapability capability : capabilityList) {
                    if (capability.getType() == CapabilityType.CLOCK_TIMER) {
                        int i = 0;
                        // only the first value carries the clock/timer capability bits
                        for(int value : capability.getValues()) {
                            if (i == 0) {
                                clockTimerFlag0 = (value & 0x01) == 0x01;
                                clockTimerFlag1 = (value & 0x02) == 0x02;
                                clockTimerFlag2 = (value & 0x04) == 0x04;
                            }
                            i++;
                        }
                    }
                }

                // The callback fires even when no CLOCK_TIMER entry was found, and then reports
                // all three flags as false.
                if (callback_ != null) {
                    callback_.onClockTimerCapability(clockTimerFlag0, clockTimerFlag1, clockTimerFlag2);
                }

            } else if (sequence instanceof DSGeneralFunctionControlCommandSequence) {
                SpLog.debug(logTag, "* onNotifyCommandSequenceFinish() : DSGeneralFunctionControlCommandSequence");

            } else if (sequence instanceof DSInitialGetBandListCommandSequence) {
                SpLog.debug(logTag, "* onNotifyCommandSequenceFinish() : DSInitialGetBandListCommandSequence");

                final DSInitialGetBandListCommandSequence seq = (DSInitialGetBandListCommandSequence) sequence;

                // The set keeps only FM, AM and DAB, drops any other band number and collapses
                // duplicates. Its iteration order, not the device's order, decides the order of
                // radioCapabilities.
                Set<BandNumber> bandNumbers = new HashSet<BandNumber>();
                for (BandNumber bandNumber : seq.getBandNumbers()) {
                    if (bandNumber == BandNumber.FM) {
                        bandNumbers.add(BandNumber.FM);
                    } else if (bandNumber == BandNumber.AM) {
                        bandNumbers.add(BandNumber.AM);
                    } else if (bandNumber == BandNumber.DAB) {
                        bandNumbers.add(BandNumber.DAB);
                    }
                }

                List<RadioCapability> radioCapabilities = new ArrayList<RadioCapability>();
                for (BandNumber bandNumber : bandNumbers) {
                    switch (bandNumber) {
                        // AM and FM entries carry a frequency range and step. The DAB entry below
                        // carries a preset count and offset instead and leaves the frequency
                        // fields at their defaults.
                        case AM: {
                            DSInitialGetBandListCommandSequence.BandInfo bandInfo = seq.getBandInfo(bandNumber);
                            RadioCapability radioCapability = new RadioCapability();
                            radioCapability.band = bandNumber;
                            radioCapability.minFrequency = bandInfo.getMinFrequency();
                            radioCapability.maxFrequency = bandInfo.getMaxFrequency();
                            radioCapability.frequencyStep = bandInfo.getFrequencyStep();
                            radioCapabilities.add(radioCapability);
                            break;
                        }

                        case FM: {
                            DSInitialGetBandListCommandSequence.BandInfo bandInfo = seq.getBandInfo(bandNumber);
                            RadioCapability radioCapability = new RadioCapability();
                            radioCapability.band = bandNumber;
                            radioCapability.minFrequency = bandInfo.getMinFrequency();
                            radioCapability.maxFrequency = bandInfo.getMaxFrequency();
                            radioCapability.frequencyStep = bandInfo.getFrequencyStep();
                            radioCapabilities.add(radioCapability);
                            break;
                        }

                        case DAB: {
                            DSInitialGetBandListCommandSequence.BandInfo bandInfo = seq.getBandInfo(bandNumber);
                            RadioCapability radioCapability = new RadioCapability();
                            radioCapability.band = bandNumber;
                            radioCapability.presetNumberMax = bandInfo.getPresetCount();
                            radioCapability.presetNumberOffset = bandInfo.getPresetOffset();
                            radioCapabilities.add(radioCapability);
                            break;
                        }
                    }
                }

                // Band numbers are reported before the per-band capabilities built from them.
                if (callback_ != null) {
                    callback_.onBandNumbers(bandNumbers);
                    callback_.onRadioCapabilities(radioCapabilities);
                }

            } else if (sequence instanceof DSGetAccInfoCommandSequence) {
                SpLog.debug(logTag, "* onNotifyCommandSequenceFinish() : DSGetAccInfoCommandSequence");

                DSGetAccInfoCommandSequence seq = (DSGetAccInfoCommandSequence) sequence;

                if (callback_ != null) {
                    // Only the first info string is passed on, even if the sequence returned more
                    // than one.
                    callback_.onMessage(seq.getFirstInfo());
                }

            } else if (sequence instanceof DSGeneralRequestStartFunctionCommandSequence) {
                SpLog.debug(logTag, "* onNotifyCommandSequenceFinish() : DSGeneralRequestStartFunctionCommandSequence");

            } else if (sequence instanceof DSAmpGetAccVolumeCommandSequence) {
                SpLog.debug(logTag, "* onNotifyCommandSequenceFinish() : DSAmpGetAccVolumeCommandSequence");

                DSAmpGetAccVolumeCommandSequence seq = (DSAmpGetAccVolumeCommandSequence) sequence;

                if (callback_ != null) {
                    callback_.onAccVolume(seq.getAccVolume());
                }

                // This is the only countDown call. Because the latch count is 1, completing the
                // volume sequence is what releases execute; the completion of earlier sequences
                // does not.
                latch.countDown();
            }
        }

        @Override
        public void onSequenceFailed(DSCommandSequence sequence) {
            SpLog.debug(logTag, "Listener : onNotifyCommandSequenceFailed()");
            // The failure of any registered sequence marks the run failed with code 1.
            latch.fail(new DSappliException(1));
        }
    }

    /**
     * Receives the device results as the sequences complete. Every call is guarded, so a null
     * callback is accepted and the results are simply dropped.
     */
    public interface Callback {
        void onRadioCapabilities(List<RadioCapability> radioCapabilities);
        void onBandNumbers(Set<BandNumber> bandNumbers);
        void onMessage(String message);
        void onAccVolume(int accVolume);
        void onClockTimerCapability(boolean timerSleep, boolean timerWake, boolean timerRepeat);
    }

    public ExchangeInitialCapability(DSappli appli, Callback callback) {
        appli_ = appli;
        callback_ = callback;
    }

    @Override
    public Boolean call() {

        return execute();
    }

    public Boolean execute() {

        // A count of 1 matches the single countDown made when the volume sequence completes.
        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(appli_);
        final DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener seqListener = new CommSeqExecListener(appli_, latch);
        seqListener.addSequenceType(DSInitialCommandSequence.class);
        seqListener.addSequenceType(DSGeneralFunctionControlCommandSequence.class);
        seqListener.addSequenceType(DSInitialGetBandListCommandSequence.class);
        seqListener.addSequenceType(DSGetAccInfoCommandSequence.class);
        seqListener.addSequenceType(DSGeneralRequestStartFunctionCommandSequence.class);
        seqListener.addSequenceType(DSAmpGetAccVolumeCommandSequence.class);
        // The listener is added before anything is queued, so it is in place when the first
        // command is requested.
        executor.addListener(seqListener);

        executor.enqueueSequence( new DSInitialCommandSequence(SongPal.getAppContext()) );

        executor.enqueueSequence( new DSGeneralFunctionControlCommandSequence(SongPal.getAppContext()) );

        executor.enqueueSequence( new DSInitialGetBandListCommandSequence(SongPal.getAppContext()) );

        executor.enqueueSequence( new DSGetAccInfoCommandSequence(SongPal.getAppContext()) );

        executor.enqueueSequence( new DSGeneralRequestStartFunctionCommandSequence(SongPal.getAppContext()) );

        // The volume sequence goes last because its completion is treated as the end of the whole
        // exchange.
        executor.enqueueSequence( new DSAmpGetAccVolumeCommandSequence(SongPal.getAppContext()) );

        try {
            // The 5000 ms limit covers all six sequences together. A timeout is recorded as
            // failure code 4.
            if ( !latch.await(5000, TimeUnit.MILLISECONDS) ) {
                latch.fail( new DSappliException(4) );

                SpLog.info(logTag, "initial sequence failed !!");
            }

        } catch (InterruptedException e) {
            SpLog.logException(logTag, e);
            // An interruption is recorded as a failure, so execute returns false.
            latch.fail( e );

        } finally {
            // Whether the run succeeds, fails or times out, the listener is removed and the
            // executor cleared, so a late completion no longer reaches this listener or the
            // callback.
            executor.removeListener(seqListener);
            executor.clear();
        }

        return !latch.isFailed();
    }
}
