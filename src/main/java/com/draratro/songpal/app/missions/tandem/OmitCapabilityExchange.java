/*
 * Drives a shortened connection handshake with a device over a Tandem link and reports whether it
 * finished. The constructor registers a command handler so that device payloads reach
 * onPayloadReceived. That method sets a lock-guarded flag when the link-complete message arrives
 * and forwards network setup status to the Callback. call() sends the start, clock, setting and
 * omit messages in that order, waits up to 5000 ms for the flag, then sends the end message. It
 * removes the handler on every exit, so one instance serves one call().
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectClockInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectInitialLink;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectLinkComplete;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSettingInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ContentReading;
import com.draratro.songpal.tandemfamily.message.tandem.param.InitialLinkSequence;
import com.draratro.songpal.tandemfamily.message.tandem.param.MessageReading;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.DisplayLangUtilMc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the initial link sequence with the device, omitting the reception of accessory information.
 */

public class OmitCapabilityExchange implements Callable<Boolean> {

    /**
     * Receives SetupNwStatus payloads from onPayloadReceived, on whichever thread the Tandem uses
     * to deliver payloads to the handler.
     */
    public interface Callback {
        /**
         * @param s The SetupNwStatus received
         */
        void onSetupNwStatusReceived(SetupNwStatus s);
    }

    private static final String LOG_TAG = OmitCapabilityExchange.class.getSimpleName();
    private final Tandem tandem;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by onPayloadReceived when ConnectLinkComplete arrives; call() waits on it while
     * holding lock.
     */
    private final Condition receivedSignal = lock.newCondition();

    private CommandHandler commandHandler;

    private final Callback callback;

    /**
     * Guarded by lock and set once the link-complete message is seen, so a signal that came before
     * call() started waiting is not lost.
     */
    private boolean capabilitiesReceived = false;

    /**
     * Sent as is in the setting info; nothing in this class reassigns these two defaults.
     */
    private ContentReading contentReading = ContentReading.OFF;
    private MessageReading messageReading = MessageReading.NOT_READING;

    public OmitCapabilityExchange(Tandem tandem,
                                  Callback callback) {
        this.tandem = tandem;
        // Only onPayload does any work; common payloads and connect requests are ignored.
        commandHandler = new CommandHandler() {
            @Override
            public void onCommonPayload(PayloadCommon payloadCommon) {
                return;
            }

            @Override
            public void onPayload(Payload payload) {
                OmitCapabilityExchange.this.onPayloadReceived(payload);
            }

            @Override
            public void onConnectReq(ConnectReq connectReq, boolean isRep) {
                return;
            }
        };

        // Registration happens here rather than in call(), so payloads that arrive between
        // construction and call() already update capabilitiesReceived.
        this.tandem.addCommandHandler(commandHandler);

        this.callback = callback;
    }

    @Override
    public Boolean call()
            throws IOException, InterruptedException, TimeoutException {
        // Every message takes its buffer size from the capability's protocolVersion, read afresh
        // each time. After each send the interrupt flag is checked, so a cancelled task stops
        // before the next message.
        try {
        /// Send App Information
        SpLog.debug(LOG_TAG, "Send CONNECT_INITIAL_LINK: START_SENDING");
        ConnectInitialLink initialLink = new ConnectInitialLink();
        initialLink.setBufferSize(tandem.getCapability().protocolVersion);
        initialLink.setSequence(InitialLinkSequence.START_SENDING_APP_INFO);
        tandem.sendPayload(initialLink);
        throwIfCancelled();

        /// Send Clock Information
        SpLog.debug(LOG_TAG, "Send CONNECT_CLOCK_INFO");
        ConnectClockInfo clockInfo = new ConnectClockInfo();
        clockInfo.setBufferSize(tandem.getCapability().protocolVersion);
        clockInfo.setToCurrentTime();
        tandem.sendPayload(clockInfo);
        throwIfCancelled();

        /// Send Connect Setting Info
        SpLog.debug(LOG_TAG, "Send CONNECT_SETTING_INFO");
        ConnectSettingInfo settingInfo = new ConnectSettingInfo();
        settingInfo.setBufferSize(tandem.getCapability().protocolVersion);
        // The display language comes from the JVM default locale at the moment call() runs.
        settingInfo.setDisplayLang(DisplayLangUtilMc.getDisplayLang(Locale.getDefault()));
        settingInfo.setContentReading(contentReading);
        settingInfo.setMessageReading(messageReading);
        tandem.sendPayload(settingInfo);
        throwIfCancelled();

        /// Omit receiving accessory information
        SpLog.debug(LOG_TAG, "Send CONNECT_INITIAL_LINK : OMIT");
        // A fresh message object is built with only the sequence value changed, asking the device
        // to skip sending accessory information.
        initialLink = new ConnectInitialLink();
        initialLink.setBufferSize(tandem.getCapability().protocolVersion);
        initialLink.setSequence(InitialLinkSequence.OMIT_RECEIVING_ACC_INFO);
        tandem.sendPayload(initialLink);
        throwIfCancelled();

        /// Wait until the device reports that the link is complete.
        try {
            lock.lock();
            // The flag check skips waiting when the link-complete message already arrived.
            // Otherwise await gives up after 5000 ms and returns false, which becomes a
            // TimeoutException; an interrupt during the wait surfaces as InterruptedException.
            if (!capabilitiesReceived && !receivedSignal.await(5000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Receiving capabilities timeout");
            }
        } finally {
            lock.unlock();
        }
        throwIfCancelled();

        /// Notify device that app finished initial connect sequence.
        SpLog.debug(LOG_TAG, "Send CONNECT_INITIAL_LINK: END");
        initialLink = new ConnectInitialLink();
        initialLink.setBufferSize(tandem.getCapability().protocolVersion);
        initialLink.setSequence(InitialLinkSequence.END_EXCHANGING_CAPABILITIES);
        tandem.sendPayload(initialLink);
        throwIfCancelled();

        // Reached only after all five messages went out and the link-complete message was seen;
        // every failure leaves by exception, so call() never returns FALSE.
        return Boolean.TRUE;
        } finally {
            // Runs on every exit from call(). Unregisters the handler and clears this field.
            tandem.removeCommandHandler(commandHandler);
            commandHandler = null;
        }
    }

    void onPayloadReceived(Payload payload) {
        // Every payload is logged, but only ConnectLinkComplete and SetupNwStatus lead to any
        // action.
        SpLog.info(LOG_TAG, "onReceived: " + Command.fromCode(payload.getCommandCode()));

        /// Device reports that the link is complete.
        if (payload instanceof ConnectLinkComplete) {
            try {
                lock.lock();
                capabilitiesReceived = true;
                // signalAll wakes the waiting call(); taking lock here pairs with the lock held
                // around await.
                receivedSignal.signalAll();
            } finally {
                lock.unlock();
            }
            return;
        }

        if (payload instanceof SetupNwStatus) {
            callback.onSetupNwStatusReceived((SetupNwStatus) payload);
            return;
        }

    }

    /**
     * Check if this task is cancelled or not
     */
    protected final void throwIfCancelled() {
        // isInterrupted reads the flag without clearing it. The unchecked CancellationException
        // unwinds through call(), whose finally still removes the handler.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }

}
