package com.draratro.songpal.tandemfamily.mc;

import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.EntryPoint;
import com.draratro.songpal.tandemfamily.EntryPointCore;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.ViolationHandler;
import com.draratro.songpal.tandemfamily.message.MessageWriter;
import com.draratro.songpal.tandemfamily.message.common.FrameHandlerCommon;
import com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon;
import com.draratro.songpal.tandemfamily.message.mc1.FrameHandlerMc1;
import com.draratro.songpal.tandemfamily.message.mc1.MessageFrameMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The central class for the communication with a device of the Tandem
 * family.
 */
public class Mc implements EntryPoint, ConnectionHandler {

    // ====================================================================

    private static final String logTag = Mc.class.getSimpleName();

    // ====================================================================

    /**
     * Creates a new {@link Mc} object communicating over BLE.
     * @param session     The {@link Session} object that is used to
     *                    deliver messages to other endpoints.
     * @param bleAddress  The BLE address of the device.
     * @param handler     The session handler of the new {@link Mc} object.
     * @return A new {@link Mc} object.
     */
    public static Mc createBle(final Session session,
                               final String bleAddress,
                               final SessionHandler<Mc> handler) {
        // For a BLE instance the SPP address and both SPP parameters are empty strings.
        // getTransport tells callers which address applies.
        return new Mc(
                Transport.BLE, session, bleAddress, "", "", "", handler);
    }

    /**
     * Creates a new {@link Mc} object communicating over SPP.
     * @param session     The {@link Session} object that is used to
     *                    deliver messages to other endpoints.
     * @param sppAddress  The SPP address of the device.
     * @param handler     The session handler of the new {@link Mc} object.
     * @return A new {@link Mc} object.
     */
    public static Mc createSpp(final Session session,
                               final String sppAddress,
                               final SessionHandler<Mc> handler) {
        // Same as createSppWithParams, with both SPP parameters left as empty strings.
        return new Mc(
                Transport.SPP, session, "", sppAddress, "", "", handler);
    }

    /**
     * Creates a new {@link Mc} object communicating over SPP.
     * @param session     The {@link Session} object that is used to
     *                    deliver messages to other endpoints.
     * @param sppAddress  The SPP address of the device.
     * @param sppParam1   A parameter for sppAddress
     * @param sppParam2   A parameter for sppAddress
     * @param handler     The session handler of the new {@link Mc} object.
     * @return A new {@link Mc} object.
     */
    public static Mc createSppWithParams(final Session session,
                                         final String sppAddress,
                                         final String sppParam1,
                                         final String sppParam2,
                                         final SessionHandler<Mc> handler) {
        return new Mc(
                Transport.SPP, session, "", sppAddress,
                sppParam1, sppParam2, handler);
    }

    // ====================================================================

    private final List<WeakReference<CommandHandler>> commandHandlers =
            new ArrayList<>();
    /**
     * Both handler lists hold only weak references, so a handler receives callbacks only while its
     * caller keeps a strong reference to it. Cleared entries are pruned lazily during dispatch or
     * on removal. Writes synchronize on the list itself.
     */
    private final List<WeakReference<ViolationHandler>> violationHandlers =
            new ArrayList<>();

    private final Transport                transport;
    private final String                   bleAddress;
    private final String                   sppAddress;
    private final String                   sppParam1;
    private final String                   sppParam2;
    private final SessionHandler<Mc>       sessionHandler;
    /**
     * The three handlers are kept in fields because MessageParserMc holds them only through weak
     * references. These fields keep them reachable for as long as this object lives.
     */
    private final FrameHandlerMc1 frameHandlerMc1;
    private final FrameHandlerCommon frameHandlerCommon;
    private final ViolationHandlerInternal      violationHandlerInternal;
    private final EntryPointCore           entryPointCore;

    /**
     * Guards started, which lets onConnectionLost notify the session handler at most once.
     */
    private final Object lock = new Object();
    private boolean started = false;

    // ====================================================================

    private Mc(final Transport transport,
               final Session session,
               final String bleAddress,
               final String sppAddress,
               final String sppParam1,
               final String sppParam2,
               final SessionHandler<Mc> sessionHandler) {

        this.transport = transport;
        this.bleAddress = bleAddress;
        this.sppAddress = sppAddress;
        this.sppParam1 = sppParam1;
        this.sppParam2 = sppParam2;
        this.sessionHandler = sessionHandler;

        // The frame and violation handlers must exist before the EntryPointCore is built, because
        // the parser receives them in its constructor.
        this.frameHandlerMc1         = new HandlerMc1();
        this.frameHandlerCommon      = new HandlerCommon();
        this.violationHandlerInternal = new ViolationHandlerInternal();
        // The same violationHandlerInternal goes to both the parser and the core, so violations
        // from either one reach the same registered handlers.
        this.entryPointCore            = new EntryPointCore(
                session,
                new MessageParserMc(
                        frameHandlerMc1,
                        frameHandlerCommon,
                        violationHandlerInternal),
                new MessageWriter(session),
                violationHandlerInternal);
    }

    // ====================================================================

    class HandlerMc1 implements FrameHandlerMc1 {
        @Override
        public void handleFrame(MessageFrameMc1 frame) {
            // Dispatch iterates a copy, so removing cleared references inside the loop does not
            // modify the list being iterated. The same holds when a handler adds or removes
            // handlers from its callback. Handlers are called in registration order, and a handler
            // added twice is called twice.
            final ArrayList<WeakReference<CommandHandler>> handlers;
            synchronized (commandHandlers) {
                handlers = new ArrayList<>(commandHandlers);
            }
            for (final WeakReference<CommandHandler> ref : handlers) {
                final CommandHandler handler = ref.get();
                if (handler != null) {
                    handler.handleMc1(frame.payload);
                }
                else {
                    // Only the removal of a cleared reference takes the list lock. Handler
                    // callbacks run outside it.
                    synchronized (commandHandlers) {
                        commandHandlers.remove(ref);
                    }
                }
            }
        }
    }

    class HandlerCommon implements FrameHandlerCommon {
        @Override
        public void onFrame(MessageFrameCommon frame) {
            // Same snapshot-and-prune dispatch as HandlerMc1, delivering common payloads through
            // handleCommon.
            final ArrayList<WeakReference<CommandHandler>> handlers;
            synchronized (commandHandlers) {
                handlers = new ArrayList<>(commandHandlers);
            }
            for (final WeakReference<CommandHandler> ref : handlers) {
                final CommandHandler handler = ref.get();
                if (handler != null) {
                    handler.handleCommon(frame.payload);
                }
                else {
                    synchronized (commandHandlers) {
                        commandHandlers.remove(ref);
                    }
                }
            }
        }
    }

    /**
     * Fans each violation out to every live handler in violationHandlers, using the same
     * snapshot-and-prune pattern as the command dispatchers. A handler that throws stops delivery
     * to the handlers after it.
     */
    class ViolationHandlerInternal implements ViolationHandler {

        @Override
        public void onUnexpectedMessage(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onUnexpectedMessage(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onMalformedFrame(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onMalformedFrame(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onChecksumError(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onChecksumError(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onUnknownCommand(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onUnknownCommand(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onInvalidAck(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onInvalidAck(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onProtocolError(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onProtocolError(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onWarning(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onWarning(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }

        @Override
        public void onNoResponse(String reason) {
            final ArrayList<WeakReference<ViolationHandler>> handlers =
                    new ArrayList<>(violationHandlers);
            for (final WeakReference<ViolationHandler> ref : handlers) {
                final ViolationHandler handler = ref.get();
                if (handler != null) {
                    handler.onNoResponse(reason);
                }
                else {
                    synchronized (violationHandlers) {
                        violationHandlers.remove(ref);
                    }
                }
            }
        }
    }

    // ====================================================================

    /**
     * Starts the communication.
     */
    @Override
    public void start() {
        // Passes this object as the ConnectionHandler, so a lost connection is reported back
        // through onConnectionLost.
        this.entryPointCore.startSession(this);
        this.sessionHandler.onEntryPointClosed(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionLost() {
        // The core is closed on every call, including repeated ones. Only the session handler
        // callback below is limited to the first call.
        stopCore();
        // The check and the set of started happen under one lock, so two concurrent calls cannot
        // both notify the session handler.
        synchronized (lock) {
            if (started) {
                return;
            } else {
                started = true;
                sessionHandler.onEntryPointCreated(this);
            }
        }
    }

    /**
     * Adds a {@link CommandHandler} object to receive Mc1 and common
     * payloads. Handlers are stored as weak references.
     * @param handler A {@link CommandHandler} object to be added
     */
    public void addCommandHandler(final CommandHandler handler) {
        // handler must be non-null, since hashCode throws NullPointerException before anything is
        // stored. The list is not checked for duplicates.
        SpLog.info(logTag, "* addCommandHandler " + handler.hashCode());
        synchronized (this.commandHandlers) {
            // Only a weak reference is stored. The caller must keep the handler reachable, or it
            // is dropped without notice after garbage collection.
            this.commandHandlers.add(
                    new WeakReference<CommandHandler>(handler));
        }
    }

    /**
     * Adds a {@link ViolationHandler} object to be called whenever
     * a problem is detected by the endpoint. Handlers are stored as
     * weak references.
     * @param handler A {@link ViolationHandler} object to be added
     */
    public void addViolationHandler(final ViolationHandler handler) {
        // Same rules as addCommandHandler: handler must be non-null, duplicates are kept, and only
        // a weak reference is stored.
        SpLog.info(logTag, "* addViolationHandler " + handler.hashCode());
        synchronized (this.violationHandlers) {
            this.violationHandlers.add(
                    new WeakReference<ViolationHandler>(handler));
        }
    }

    /**
     * Closes the underlying entry point core.
     */
    public void stopCore() {
        // Also invoked from onConnectionLost before the session handler is notified.
        this.entryPointCore.close();
    }

    /**
     * Gets the SPP address of the device.
     * @return the SPP address of the device.
     */
    public String getSppAddress() {
        return sppAddress;
    }

    /**
     * Gets the BLE address of the device.
     * @return the BLE address of the device.
     */
    public String getBleAddress() {
        return bleAddress;
    }

    /**
     * Gets A parameter for sppAddress.
     * @return A parameter for sppAddress.
     */
    public String getSppParam1() {
        return sppParam1;
    }

    /**
     * Gets A parameter for sppAddress.
     * @return A parameter for sppAddress.
     */
    public String getSppParam2() {
        return sppParam2;
    }

    /**
     * Gets the transport used to communicate with the device.
     * @return The transport used to communicate with the device.
     */
    public Transport getTransport() {
        return transport;
    }

    /**
     * Removes a handler on command messages specified by
     * {@link #addCommandHandler(CommandHandler)}, together with all
     * handlers that have already been garbage collected.
     * <p>
     * <strong>Note:</strong> This method has no effect if the handler has
     * never been added.
     * @param handler The handler to be removed.
     */
    public void removeCommandHandler(final CommandHandler handler) {
        synchronized (this.commandHandlers) {
            SpLog.info(logTag, "* removeCommandHandler " + handler.hashCode());
            final List<WeakReference<CommandHandler>> toRemoved = new ArrayList<>();
            // Matching is by identity, not equals. Every entry referring to the handler is
            // removed, so one call fully removes a handler that was added twice.
            for (final WeakReference<CommandHandler> ref : this.commandHandlers) {
                final CommandHandler r = ref.get();
                if (r == null) {
                    toRemoved.add(ref);
                } else if (r == handler) {
                    toRemoved.add(ref);
                }
            }
            // Entries are collected first and removed afterwards, because removing from the list
            // while iterating it would throw ConcurrentModificationException.
            this.commandHandlers.removeAll(toRemoved);
        }
    }

    /**
     * Removes a handler on protocol violation events specified by
     * {@link #addViolationHandler(ViolationHandler)}, together with all
     * handlers that have already been garbage collected.
     * <p>
     * <strong>Note:</strong> This method has no effect if the handler has
     * never been added.
     * @param handler The handler to be removed.
     */
    public void removeViolationHandler(
            final ViolationHandler handler) {
        // Same identity matching and pruning of cleared references as removeCommandHandler.
        synchronized (this.violationHandlers) {
            SpLog.info(logTag, "* removeViolationHandler "
                    + handler.hashCode());
            final List<WeakReference<ViolationHandler>> toRemoved = new ArrayList<>();
            for (final WeakReference<ViolationHandler> ref : this.violationHandlers) {
                final ViolationHandler r = ref.get();
                if (r == null) {
                    toRemoved.add(ref);
                } else if (r == handler) {
                    toRemoved.add(ref);
                }
            }
            this.violationHandlers.removeAll(toRemoved);
        }
    }

    /**
     * Sends a {@link PayloadMc1} object.
     * @param payload The message to be sent.
     * @throws IOException
     * @throws InterruptedException
     */
    public void send(final PayloadMc1 payload)
            throws IOException, InterruptedException {
        // The payload's own data type selects the frame type. The two trailing arguments are the
        // same fixed values for every Mc1 send.
        entryPointCore.sendMessage(payload.getDataType(), payload.getData(),
                750L, 10);
    }

}
