/*
 * Reads the device's clock options into a map supplied by the caller. readClockSetting registers a
 * local listener for the date-time sequence, queues one request with default options, and waits up
 * to 5000 ms on a one-count latch. The listener sends each command over the connection. When the
 * sequence completes, it copies every returned option into the map and then counts down. Send
 * failures, sequence failures, timeouts and interrupts all mark the latch failed, and the listener
 * is removed and the executor cleared before the result is returned.
 */
package com.draratro.songpal.app.missions.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.DSCommandSequenceExecutor;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.dsappli.DsSequenceExecutorProvider;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.ClockOptionInfoAutoDST;
import com.draratro.songpal.dsappli.data.ClockOptionInfoDisplayFormat;
import com.draratro.songpal.dsappli.data.ClockOptionInfoTimeZone;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.sequence.DSTimerGetDateTimeCommandSequence;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfo;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The constructor is private, so instances come only from create, one for each DSappli connection.
 */
public class GetClockSetting {

    private final DSappli appli;
    private static final String logTag = GetClockSetting.class.getSimpleName();

    private GetClockSetting(DSappli appli) {

        this.appli = appli;
    }

    public static GetClockSetting create(final DSappli appli) {
        return new GetClockSetting(appli);
    }

    /**
     * clockOptions must be non-null and mutable. Each option in the reply replaces any entry with
     * the same key; other entries are kept. Blocks for up to 5000 ms and returns false on a send
     * failure, sequence failure, timeout or interrupt.
     */
    public boolean readClockSetting(Map<AccessoryClockOption, DSClockOptionInfo> clockOptions) {

        final FailSensitiveLatch latch = new FailSensitiveLatch(1);

        final DSCommandSequenceExecutor executor = DsSequenceExecutorProvider.getExecutor(appli);

        // A local class holding the method's latch, so each call to readClockSetting waits only on
        // its own listener.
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

                if (sequence instanceof DSTimerGetDateTimeCommandSequence) {
                    final DSTimerGetDateTimeCommandSequence seq = (DSTimerGetDateTimeCommandSequence) sequence;

                    final Map<AccessoryClockOption, DSClockOptionInfo> map = seq.getOptionInfos();

                    for (Map.Entry<AccessoryClockOption, DSClockOptionInfo> entry : map.entrySet()) {

                        final DSClockOptionInfo option = entry.getValue();

                        if (option instanceof ClockOptionInfoAutoDST) {
                            final ClockOptionInfoAutoDST clock_option = (ClockOptionInfoAutoDST) option;

                        } else if (option instanceof ClockOptionInfoDisplayFormat) {
                            final ClockOptionInfoDisplayFormat format_option = (ClockOptionInfoDisplayFormat) option;

                        } else if (option instanceof ClockOptionInfoTimeZone) {
                            final ClockOptionInfoTimeZone tzone_option = (ClockOptionInfoTimeZone) option;
                        }

                        // Every returned entry is copied under its option key, whatever its
                        // concrete type.
                        clockOptions.put(entry.getKey(), entry.getValue());
                    }

                    // Counting down only after the copy means the caller is released once
                    // clockOptions holds every returned option.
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
        seqListener.addSequenceType(DSTimerGetDateTimeCommandSequence.class);
        executor.addListener( seqListener );

        // A single request with default options is queued, matching the latch count of 1.
        executor.enqueueSequence( new DSTimerGetDateTimeCommandSequence(
            SongPal.getAppContext(),
            DSTimerGetDateTimeCommandSequence.GetClockOptionInfoRequest.createWithDefaults()) );

        try {
            if ( latch.await(5000, TimeUnit.MILLISECONDS) ) {
                SpLog.info(logTag, "-- latch.await( 5000 msec ) return TRUE !!");
            } else {
                SpLog.warn(logTag, "-- latch.await( 5000 msec ) return FALSE !!");
                // A timeout is recorded as a TimeoutException, so the method returns false.
                latch.fail( new TimeoutException() );
            }

        } catch ( InterruptedException e ) {
            SpLog.logException(logTag, e);
            latch.fail( e );

        } finally {
            // The listener is removed and the executor cleared on every path, so a late reply no
            // longer changes clockOptions.
            executor.removeListener( seqListener );
            executor.clear();
        }

        // Returns false if any failure was recorded during the exchange.
        if ( latch.isFailed() ) {
            return false;
        }
        return true;
    }
}
