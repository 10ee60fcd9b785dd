/*
 * Sets the amplifier sound mode by running one amp sound-mode sequence per call. The private
 * setSoundMode does all the work. It registers a listener and enqueues the sequence with the
 * chosen mode number and mode type NORMAL. It then waits on a one-count latch, detaches the
 * listener, clears the executor and reads the latch. The listener sends each command of the
 * sequence to the device and either releases or fails the latch.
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
import com.draratro.songpal.dsappli.sequence.DSAmpSetSoundModeStatusCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sets the amplifier sound mode. Callers choose a mode through the named public methods. Each
 * blocks for up to 5000 ms and returns false on sequence failure, on a send error or on a timed-out
 * or interrupted wait.
 */
public class ChangeSoundSetting
{
    private static final String TAG = ChangeSoundSetting.class.getSimpleName();

    private final DSappli appli;

    private ChangeSoundSetting(final DSappli appli)
    {
        this.appli = appli;
    }

    public static final ChangeSoundSetting create(final DSappli appli)
    {
        return new ChangeSoundSetting(appli);
    }

    /**
     * Shared by the four public setters, which differ only in the SoundModeNumber they pass. The
     * result is true only when the wait returns in time and the latch is not failed.
     */
    private boolean setSoundMode(final SoundModeNumber soundModeNumber)
    {
        boolean result = true;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSAmpSetSoundModeStatusCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSAmpSetSoundModeStatusCommandSequence changeSeq = new DSAmpSetSoundModeStatusCommandSequence(SongPal.getContext());

        changeSeq.setSoundModeNumber(soundModeNumber);

        // The mode type is always NORMAL in this class; only the mode number varies between calls.
        changeSeq.setSoundModeType(SoundModeType.NORMAL);

        executor.enqueueSequence(changeSeq);

        try
        {
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                // A timeout is reported through result, not through the latch.
                result = false;
            }

        } catch (InterruptedException e)
        {
            SpLog.logException(TAG, e);
            latch.fail(e);

        } finally
        {
            executor.removeListener(seqExecListener);
            // Runs on every exit from the wait, so this call's listener is never left attached for
            // the next setter call.
            executor.clear();
        }

        if (latch.isFailed()) //Error case
        {
            result = false;
        }

        return result;
    }

    public boolean setSoundModeOff()
    {
        return setSoundMode(SoundModeNumber.OFF);
    }

    public boolean setMegabass()
    {
        return setSoundMode(SoundModeNumber.MEGABASS);
    }

    public boolean setMegaxpand()
    {
        return setSoundMode(SoundModeNumber.MEGAXPAND);
    }

    /**
     * The combined mode is selected as one SoundModeNumber value, not by calling the two
     * single-mode setters in turn, so only one sequence is sent.
     */
    public boolean setMegabassMegaxpand()
    {
        return setSoundMode(SoundModeNumber.MEGABASS_MEGAXPAND);
    }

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
                        this.appli.sendCommand(cmd);

                    } catch (IOException e)
                    {
                        SpLog.logException(TAG, e);
                        // The send error only marks the latch failed with code 3; the sequence is
                        // not stopped here.
                        this.latch.fail(new DSappliException(3));
                    }
                }

                @Override
                public void onSequenceCompleted(final DSCommandSequence seq)
                {
                    SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFinish()");

                    // Only a sound-mode completion releases the latch; completions of other
                    // sequence types leave it counting.
                    if(seq instanceof DSAmpSetSoundModeStatusCommandSequence)
                    {
                        final DSAmpSetSoundModeStatusCommandSequence changeSeq
                                                        = (DSAmpSetSoundModeStatusCommandSequence) seq;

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
                    // Not filtered by sequence type: any failed sequence reported here marks the
                    // latch failed with code 1.
                    this.latch.fail(new DSappliException(1));
                }
            }
}
