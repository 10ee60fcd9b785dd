/*
 * Switches the device to a given function by running one function-change sequence and waiting up
 * to 5000 ms for it. The function type is fixed at creation, so an instance can be handed to an
 * executor as a Callable whose result is the Boolean from execute. execute first registers a
 * listener and enqueues the sequence. It then waits on a one-count latch, detaches the listener
 * and clears the executor, and only then reads the latch.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.FunctionType;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSGeneralFunctionChangeCommandSequence;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Implements the raw Callable type, so call is declared to return Object; callers receive a
 * Boolean and must cast it.
 */
public final class ChangeFunction implements Callable
{
	private static final String TAG = ChangeFunction.class.getSimpleName();

    private final DSappli appli;

    private final FunctionType functionType;

    private ChangeFunction(final DSappli appli, final FunctionType type)
    {
        this.appli = appli;

        this.functionType = type;
    }

    public static ChangeFunction create(final DSappli appli, final FunctionType type)
    {
        return new ChangeFunction(appli, type);
    }

	/**
	 * Returns false when the sequence fails, a send throws, or the wait times out or is interrupted.
	 */
	public Boolean execute()
	{
        boolean result = true;

		final FailSensitiveLatch latch = new FailSensitiveLatch(1);

		final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

		final SeqExecListener seqExecListener = new SeqExecListener(this.appli, executor, latch);
        seqExecListener.addSequenceType(DSGeneralFunctionChangeCommandSequence.class);
        executor.addListener(seqExecListener);

		final DSGeneralFunctionChangeCommandSequence changeSequence
                                        = new DSGeneralFunctionChangeCommandSequence(SongPal.getContext());
        // The type stored at creation is set on the sequence before it is enqueued; it is not
        // checked here.
        changeSequence.setFunctionType(this.functionType);

		executor.enqueueSequence(changeSequence);

		try
		{
			if (latch.await(5000L, TimeUnit.MILLISECONDS))
			{
				SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

			} else
			{
				SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
				// A timeout sets result to false directly; the latch is not marked failed in this
				// case.
				result = false;
			}

		}
		catch (InterruptedException e)
		{
			SpLog.logException(TAG, e);
			latch.fail(e);

		}
		finally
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

	@Override
	public Object call()
	{
		// Boxes the result of execute. Each call builds a new latch, listener and sequence, so one
		// instance can be called more than once.
		return execute();
	}

    /**
     * Inner listener that sends each command to the device. It counts the latch down only on a
     * function-change completion and fails it with code 1 on any sequence failure; a send
     * IOException fails it with code 3.
     */
    private class SeqExecListener extends DSCommandSequenceExecutor.IDSCommandSequenceExecutorListener
    {
        private final DSappli appli;
        private final DSCommandSequenceExecutor executor;
        private final FailSensitiveLatch latch;

        public SeqExecListener(final DSappli appliToUse,
        					   final DSCommandSequenceExecutor executorToUse,
        		               final FailSensitiveLatch latch)
        {
            this.appli = appliToUse;
            this.executor = executorToUse;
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
                this.latch.fail(new DSappliException(3));
            }
        }

        @Override
        public void onSequenceCompleted(final DSCommandSequence seq)
        {
            SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFinish()");

            if(seq instanceof DSGeneralFunctionChangeCommandSequence)
            {
                final DSGeneralFunctionChangeCommandSequence changeSeq
                									= (DSGeneralFunctionChangeCommandSequence) seq;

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
            this.latch.fail(new DSappliException(1));
        }
    }

}
