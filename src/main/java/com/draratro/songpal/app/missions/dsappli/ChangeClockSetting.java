/*
 * Changes one clock option per call: the date display format, the time zone, or automatic DST.
 * Each setter puts a single item into a clock-option request, enqueues one date-time sequence on
 * the DSappli's executor, and waits on a one-count latch. Its SeqExecListener counts that latch
 * down on completion, or marks it failed on a send or sequence error. Whenever a request is sent,
 * three steps follow in this order: the wait, then the finally block that detaches the listener
 * and clears the executor, then the isFailed check.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.AutoDst;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTimerSetDateTimeCommandSequence;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoAutoDst;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoDateDisplayFormat;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoTimeZone;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Each setter sends one clock option through a date-time sequence and blocks for up to 5000 ms.
 * The result rules match the alarm setters: false on sequence failure, on a send error or on a
 * timed-out or interrupted wait.
 */
public class ChangeClockSetting
{
    private static final String TAG = ChangeClockSetting.class.getSimpleName();

    /**
     * Device handle used for the executor lookup and for sending each command from the listener.
     */
    private final DSappli appli;

    private ChangeClockSetting(final DSappli appli)
    {
        this.appli = appli;
    }

    public static final ChangeClockSetting create(final DSappli appli)
    {
        return new ChangeClockSetting(appli);
    }

    /**
     * Any format other than UNKNOWN is wrapped and sent as given.
     */
    public boolean setDateDisplayFormat(final DateDisplayFormat dateFormat)
    {
        boolean result = true;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetDateTimeCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSTimerSetDateTimeCommandSequence.SetClockOptionInfoRequest request = new DSTimerSetDateTimeCommandSequence.SetClockOptionInfoRequest();

        // UNKNOWN is rejected before anything is enqueued. The listener was already registered, so
        // it is detached and the executor cleared before false is returned.
        if(dateFormat == DateDisplayFormat.UNKNOWN)
        {
            SpLog.warn(TAG, "Illegal argument : format");
            executor.removeListener(seqExecListener);
            executor.clear();
            result = false;
        }
        else
        {
            final DSClockOptionInfoDateDisplayFormat format = new DSClockOptionInfoDateDisplayFormat(dateFormat);

            request.addItem(format);

            executor.enqueueSequence(new DSTimerSetDateTimeCommandSequence(SongPal.getContext(), request));

            try
            {
                if (latch.await(5000L, TimeUnit.MILLISECONDS))
                {
                    SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

                } else
                {
                    SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                    // Unlike the alarm setters, a timeout sets result directly instead of marking
                    // the latch failed. The isFailed check below still catches send and sequence
                    // failures recorded before the wait ended.
                    result = false;
                }

            }
            catch (InterruptedException e)
            {
                SpLog.logException(TAG, e);
                // The interrupt is recorded on the latch, so the isFailed check turns it into
                // false.
                latch.fail(e);

            }
            finally
            {
                // Runs whether the wait succeeded, timed out or was interrupted, so this call's
                // listener is never left attached for the next setter.
                executor.removeListener(seqExecListener);
                executor.clear();
            }

            if (latch.isFailed()) //Error case
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * The TimeZone is wrapped without validation. Unlike setDateDisplayFormat, no value is
     * rejected up front, so every call enqueues a sequence and waits.
     */
    public boolean setTimeZone(final TimeZone timeZone)
    {
        boolean result = true;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetDateTimeCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSTimerSetDateTimeCommandSequence.SetClockOptionInfoRequest request = new DSTimerSetDateTimeCommandSequence.SetClockOptionInfoRequest();

        final DSClockOptionInfoTimeZone clockInfo = new DSClockOptionInfoTimeZone(timeZone);

        request.addItem(clockInfo);

        executor.enqueueSequence(new DSTimerSetDateTimeCommandSequence(SongPal.getContext(), request));

        try
        {
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                result = false;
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
     * The boolean maps to AutoDst.ENABLE or AutoDst.DISABLE; for example, setAutoDst(false) sends
     * a DISABLE item.
     */
    public boolean setAutoDst(final boolean enabled)
    {
        boolean result = true;

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(this.appli);

        SeqExecListener seqExecListener = new SeqExecListener(this.appli, latch);
        seqExecListener.addSequenceType(DSTimerSetDateTimeCommandSequence.class);
        executor.addListener(seqExecListener);

        final DSTimerSetDateTimeCommandSequence.SetClockOptionInfoRequest request = new DSTimerSetDateTimeCommandSequence.SetClockOptionInfoRequest();

        final DSClockOptionInfoAutoDst clockInfo = enabled ? new DSClockOptionInfoAutoDst(AutoDst.ENABLE)
                                                           : new DSClockOptionInfoAutoDst(AutoDst.DISABLE);
        request.addItem(clockInfo);

        executor.enqueueSequence(new DSTimerSetDateTimeCommandSequence(SongPal.getContext(), request));

        try
        {
            if (latch.await(5000L, TimeUnit.MILLISECONDS))
            {
                SpLog.info(TAG, "-- latch.await( 5000 msec ) return TRUE !!");

            } else
            {
                SpLog.warn(TAG, "-- latch.await( 5000 msec ) return FALSE !!");
                result = false;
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
     * Works like the alarm listener, but counts down only when the completed sequence is a
     * date-time sequence.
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
                this.appli.sendCommand(cmd);

            } catch (IOException e)
            {
                SpLog.logException(TAG, e);
                // The send error only marks the latch failed with code 3; the sequence itself is
                // not stopped here.
                this.latch.fail(new DSappliException(3));
            }
        }

        @Override
        public void onSequenceCompleted(final DSCommandSequence seq)
        {
            SpLog.debug(TAG, "Listener : onNotifyCommandSequenceFinish()");

            if(seq instanceof DSTimerSetDateTimeCommandSequence)
            {
                final DSTimerSetDateTimeCommandSequence changeSeq = (DSTimerSetDateTimeCommandSequence) seq;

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
            // Not filtered by sequence type: any failed sequence reported here marks the latch
            // failed with code 1.
            this.latch.fail(new DSappliException(1));
        }
    }

}
