/*
 * Runs one Tandem link on top of an EntryPointCore and fans incoming commands out to registered
 * CommandHandlers. The constructor wires three inner frame handlers into a MessageParserTandem
 * and, together with a MessageWriter, into the core; start() then starts the session. linkState
 * gates delivery. A ConnectReq is accepted while waiting for the first command or a zone change,
 * and it moves the state to FIRST_COMMAND_FROM_ACC_RECEIVED. Tandem payloads pass only in that
 * state, and common payloads pass in every state except the initial wait. restartLink resets the
 * state and sends a ConnectRestartReq, and shutdown marks the transport closed and closes the
 * core.
 */
package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.EntryPoint;
import com.draratro.songpal.tandemfamily.EntryPointCore;
import com.draratro.songpal.tandemfamily.LinkState;
import com.draratro.songpal.tandemfamily.NullViolationHandler;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.ViolationHandler;
import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.MessageWriter;
import com.draratro.songpal.tandemfamily.message.common.FrameHandlerCommon;
import com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.FrameHandlerTandem;
import com.draratro.songpal.tandemfamily.message.tandem.FrameHandlerTandemFirstCommand;
import com.draratro.songpal.tandemfamily.message.tandem.MessageFrame;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectRestartReq;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Tandem implements EntryPoint, ConnectionHandler {

    private static final String TAG = Tandem.class.getSimpleName();

    /**
     * Guarded by stateLock. The first onConnectionLost sets it, so onEntryPointCreated is called
     * at most once per instance.
     */
    private boolean started = false;

    private final SessionHandler<Tandem> sessionHandler;
    private final Transport transport;
    private final Object stateLock = new Object();
    /**
     * Handlers are held weakly, so registering one does not keep it alive. Cleared references are
     * pruned whenever a dispatch or removeCommandHandler meets them, and the list itself is the
     * lock for every access.
     */
    private final List<WeakReference<CommandHandler>> commandHandlers
            = new ArrayList<>();
    /**
     * Filled from the ConnectReq on the first connect and on each zone change. getCapability
     * returns this same instance, so callers see later updates.
     */
    private final Capability capability = new Capability();

    /**
     * Starts waiting for the first ConnectReq. restartLink sets it back to this value or to
     * WAITING_ZONE_CHANGE, an accepted ConnectReq moves it to FIRST_COMMAND_FROM_ACC_RECEIVED, and
     * shutdown sets TRANSPORT_CLOSED.
     */
    private LinkState linkState = LinkState.WAITING_FIRST_COMMAND_FROM_ACC;
    private final ViolationHandler violationHandler = new NullViolationHandler();

    private final FrameHandlerTandemFirstCommand firstCommandHandler;
    private final FrameHandlerTandem tandemHandler;
    private final FrameHandlerCommon commonHandler;
    private final EntryPointCore entryPointCore;

    public Tandem(Transport transport, Session session,
                  SessionHandler<Tandem> sessionHandler) {
        this.sessionHandler = sessionHandler;
        this.transport = transport;
        this.firstCommandHandler = new HandlerFirstCommand();
        this.tandemHandler = new HandlerTandem();
        this.commonHandler = new HandlerCommon();

        // The parser and the core share one violation handler, so problems found by either end up
        // in the same place.
        MessageParserTandem parser = new MessageParserTandem(
                firstCommandHandler, tandemHandler, commonHandler, violationHandler);
        MessageWriter writer = new MessageWriter(session);
        this.entryPointCore = new EntryPointCore(session, parser, writer, violationHandler);
    }

    /**
     * In either waiting state, a ConnectReq refreshes the capability and marks the link
     * established. Once the link is established, a further ConnectReq is only forwarded, with
     * isFirst false. In any other state, such as TRANSPORT_CLOSED, it is dropped before any
     * handler is called.
     */
    class HandlerFirstCommand implements FrameHandlerTandemFirstCommand {
        @Override
        public void handleFirstCommand(ConnectReq payload, DataType dataType, byte sequence) {
            SpLog.info(TAG, "* onConnectReq");
            final boolean isFirst;

            switch (linkState) {
                case WAITING_FIRST_COMMAND_FROM_ACC:
                    SpLog.debug(TAG, "Received ConnectReq for the first time");
                    isFirst = true;
                    Tandem.this.capability.copyFrom(payload);
                    notifySessionHandler();
                    break;

                case WAITING_ZONE_CHANGE:
                    SpLog.debug(TAG, "Received ConnectReq for zone change");
                    isFirst = false;
                    Tandem.this.capability.copyFrom(payload);
                    notifySessionHandler();
                    break;

                case FIRST_COMMAND_FROM_ACC_RECEIVED:
                    SpLog.debug(TAG, "Received ConnectReq");
                    isFirst = false;
                    break;

                default:
                    return;
            }

            // Dispatch iterates over a snapshot, so a callback may add or remove handlers without
            // a ConcurrentModificationException. Cleared references found along the way are
            // removed from the live list.
            for (WeakReference<CommandHandler> handlerRef :
                    copyCommandHandlers()) {
                CommandHandler handler = handlerRef.get();
                if (handler == null) {
                    synchronized (commandHandlers) {
                        commandHandlers.remove(handlerRef);
                    }
                } else {
                    handler.onConnectReq(payload, isFirst);
                }
            }
        }
    }

    class HandlerTandem implements FrameHandlerTandem {
        @Override
        public void handleFrame(MessageFrame frame) {
            // Tandem payloads that arrive before the first ConnectReq, during a restart or after
            // shutdown are dropped.
            if (linkState == LinkState.FIRST_COMMAND_FROM_ACC_RECEIVED) {
                for (WeakReference<CommandHandler> handlerRef :
                        copyCommandHandlers()) {
                    CommandHandler handler = handlerRef.get();
                    if (handler == null) {
                        synchronized (commandHandlers) {
                            commandHandlers.remove(handlerRef);
                        }
                    } else {
                        handler.onPayload(frame.payload);
                    }
                }
            }
        }
    }

    class HandlerCommon implements FrameHandlerCommon {
        @Override
        public void onFrame(MessageFrameCommon frame) {
            // Common payloads are dropped only in the initial wait. During WAITING_ZONE_CHANGE or
            // after shutdown they are still delivered.
            if (linkState == LinkState.WAITING_FIRST_COMMAND_FROM_ACC) {
                return;
            }

            for (WeakReference<CommandHandler> handlerRef :
                    copyCommandHandlers()) {
                CommandHandler handler = handlerRef.get();
                if (handler == null) {
                    synchronized (commandHandlers) {
                        commandHandlers.remove(handlerRef);
                    }
                } else {
                    handler.onCommonPayload(frame.payload);
                }
            }
        }
    }

    private void notifySessionHandler() {
        // The state changes before the session handler is called, so Tandem payloads processed
        // from then on are delivered.
        setLinkState(LinkState.FIRST_COMMAND_FROM_ACC_RECEIVED);

        SpLog.info(TAG, "Notified this instance to the session handler");
        sessionHandler.onEntryPointClosed(this);
    }

    /**
     * Copies under the lock so that callbacks can run without holding it.
     */
    private List<WeakReference<CommandHandler>> copyCommandHandlers() {
        synchronized (commandHandlers) {
            return new ArrayList<>(commandHandlers);
        }
    }

    private void setLinkState(LinkState linkState) {
        this.linkState = linkState;
    }

    @Override
    public void onConnectionLost() {
        shutdown();

        synchronized (stateLock) {
            if (started) {
                return;
            }
            started = true;

            sessionHandler.onEntryPointCreated(this);
        }
    }

    public void addCommandHandler(CommandHandler h) {
        synchronized (commandHandlers) {
            commandHandlers.add(new WeakReference<>(h));
        }
    }

    public void shutdown() {
        setLinkState(LinkState.TRANSPORT_CLOSED);
        entryPointCore.close();
    }

    public Capability getCapability() {
        return capability;
    }

    public Session getSession() {
        return entryPointCore.getSession();
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public Transport getTransport() {
        return transport;
    }

    public boolean isConnected() {
        return entryPointCore.isConnected();
    }

    /**
     * Removes every entry that refers to this exact object, so a handler added twice is removed
     * completely, and prunes cleared references in the same pass. Removals are collected first
     * because the list cannot change while it is being iterated.
     */
    public void removeCommandHandler(CommandHandler handler) {
        synchronized (commandHandlers) {
            List<WeakReference<CommandHandler>> toRemove = new ArrayList<>();
            for (WeakReference<CommandHandler> handlerRef : commandHandlers) {
                CommandHandler h = handlerRef.get();
                if (h == null) {
                    toRemove.add(handlerRef);
                } else if (h == handler) {
                    toRemove.add(handlerRef);
                }
            }

            commandHandlers.removeAll(toRemove);
        }
    }

    public void restartLink(byte zone)
            throws IOException, InterruptedException {
        // The state is reset before sending, so frames arriving in the meantime are already gated
        // as for a fresh link.
        setLinkState(LinkState.WAITING_FIRST_COMMAND_FROM_ACC);
        ConnectRestartReq payload = new ConnectRestartReq();
        // A zone other than -1 requests a zone change
        if (zone != -1) {
            // A zone change also sets buffer size 20 * 1024 = 20480 and waits in
            // WAITING_ZONE_CHANGE, so the answering ConnectReq reaches handlers with isFirst
            // false.
            payload.setBufferSize(20 * 1024);
            payload.setValue(zone);
            setLinkState(LinkState.WAITING_ZONE_CHANGE);
        }

        sendPayload(payload);
    }

    public void sendCommonPayload(PayloadCommon payload)
            throws IOException, InterruptedException {
        // The last two sendMessage arguments are 5000 and 2 for LARGE_DATA_COMMON. Every other
        // type gets 750 and 10, the same pair that sendPayload uses.
        DataType dataType = payload.getDataType();
        entryPointCore.sendMessage(
                payload.getDataType(), payload.toByteArray(),
                dataType == DataType.LARGE_DATA_COMMON ? 5000 : 750,
                dataType == DataType.LARGE_DATA_COMMON ? 2 : 10);
    }

    public void sendPayload(Payload payload) throws IOException, InterruptedException {
        entryPointCore.sendMessage(payload.getDataType(), payload.toBytes(), 750, 10);
    }

    @Override
    public void start() {
        // startSession receives this instance, which is both the EntryPoint and the
        // ConnectionHandler.
        entryPointCore.startSession(this);
    }
}
