package com.draratro.songpal.cisip;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A client for CIS-IP
 */
public class CisIpClient {

    private static final String TAG = CisIpClient.class.getSimpleName();
    private final InetAddress address;
    private final NetworkBinder binder;
    private final CisMessageParser messageParser;
    /**
     * When this is no longer open, openConnection replaces it.
     */
    private CisSession session;
    private CisCommand lastResponse;
    /**
     * At most one request is in flight at a time. sendNextRequest sets this and finishRequest
     * clears it.
     */
    private MessageRequest pendingRequest;
    private ConcurrentLinkedQueue<MessageRequest> requestQueue;

    /**
     * Listeners are held by weak reference. A listener that nothing else holds is dropped on the
     * next notification rather than kept alive here.
     */
    private List<WeakReference<StatusCmdListener>> statusListeners = new ArrayList<>();
    private final Object listenersLock = new Object();

    /**
     * @param address The address of the remote host. Must be non-null.
     * @param binder  Instance of {@link com.draratro.songpal.util.network.NetworkBinder} or {@code null} for
     *                do not want bind connection.
     */
    public CisIpClient(InetAddress address, NetworkBinder binder) {
        this.address = address;
        this.binder = binder;
        this.requestQueue = new ConcurrentLinkedQueue<>();

        // These callbacks run on the session's read thread.
        this.messageParser = new CisMessageParser(new CisMessageParser.CommandHandler() {
            @Override
            public void onStatusCommand(CisCommand command) {
                SpLog.debug(TAG, "Received other command received:" + command.getClass().getSimpleName());
                notifyStatusListeners(command);
            }

            @Override
            public void onResponseCommand(CisCommand command) {
                SpLog.debug(TAG, "Response received:" + command.getClass().getSimpleName());

                // lastResponse is set before countDown, so the thread waiting in
                // sendCommandWithTimeout sees it once await returns. A response that arrives with
                // no request in flight still reaches the status listeners.
                synchronized (CisIpClient.this) {
                    if (pendingRequest != null) {
                        SpLog.debug(TAG, "Unlock latch");
                        lastResponse = command;
                        pendingRequest.latch.countDown();
                    }
                }

                notifyStatusListeners(command);
            }
        });
    }

    /**
     * Listeners run while listenersLock is held and the list is being iterated. So a listener must
     * not add or remove listeners from inside onStatusReceived.
     */
    private void notifyStatusListeners(CisCommand statusCommand) {
        synchronized (listenersLock) {
            Iterator<WeakReference<StatusCmdListener>> it = statusListeners.iterator();
            while (it.hasNext()) {
                WeakReference<StatusCmdListener> listenerRef = it.next();
                StatusCmdListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onStatusReceived(statusCommand);
                } else {
                    SpLog.warn(TAG, "StatusCmdListener leak detected");
                    // Remove lost reference.
                    it.remove();
                }
            }
        }
    }


    /**
     * Does nothing while a request is in flight or the queue is empty. The next request is started
     * from finishRequest.
     */
    private synchronized void sendNextRequest() throws IOException {
        if (pendingRequest == null && !requestQueue.isEmpty()) {
            pendingRequest = requestQueue.poll();
            CisCommand cisCommand = pendingRequest.command;
            openConnection();
            // The parser learns what to expect before the write, so a reply that arrives
            // immediately is still recognised as the response.
            messageParser.setExpectedCommand(cisCommand);
            session.send(cisCommand);
        }
    }

    /**
     * Runs after every send attempt, including timeout and exceptions, so the queue keeps moving.
     */
    private synchronized void finishRequest() throws IOException {
        lastResponse = null;
        pendingRequest = null;
        try {
            sendNextRequest();
        } catch (IOException e) {
            SpLog.warn(TAG, "Failed to send next request: " + e.getMessage());
        }
    }


    /**
     * Sends a {@code CisCommand} to remote host and waits for response.
     * The default timeout is 30 seconds
     *
     * @param command The main body of the command to be sent. Must be non-null.
     * @return The response command for the {@code command}.
     * @throws IOException          Thrown when IO error occurred during send/response process.
     * @throws InterruptedException Thrown when the process is interrupted.
     * @throws TimeoutException     Thrown when no response is found until timeout.
     */
    public CisCommand sendCommand(CisCommand command) throws IOException, InterruptedException, TimeoutException {
        // The pair (-1, null) selects the 30-second default below.
        return sendCommandWithTimeout(command, -1, null);
    }

    /**
     * Sends a {@code CisCommand} to remote host and waits for response.
     *
     * @param command The main body of the command to be sent. Must be non-null.
     * @param timeout Timeout period
     * @param unit    Timeout {@link java.util.concurrent.TimeUnit}
     * @return The response command for the {@code command}.
     * @throws IOException          Thrown when IO error occurred during send/response process.
     * @throws InterruptedException Thrown when the process is interrupted.
     * @throws TimeoutException     Thrown when no response is found until timeout.
     */
    public CisCommand sendCommandWithTimeout(CisCommand command, long timeout, TimeUnit unit) throws IOException, InterruptedException, TimeoutException {
        // Set default timeout to 30 seconds.
        if (timeout == -1 && unit == null) {
            // Only the exact pair (-1, null) gets the default. Any other timeout and unit go to
            // await as given.
            timeout = 30000;
            unit = TimeUnit.MILLISECONDS;
        }

        SpLog.debug(TAG, "sendMessage: " + command.getCommandCode());
        CountDownLatch latch = new CountDownLatch(1);
        // If another request is in flight, this one is sent when that one finishes. Its wait time
        // already counts from here.
        MessageRequest request = new MessageRequest(latch, command);
        requestQueue.offer(request);
        try {
            sendNextRequest();
            boolean response = latch.await(timeout, unit);
            if (!response) {
                throw new TimeoutException("Response timeout");
            }
            SpLog.debug(TAG, "Command is processed: " + command.getCommandCode());
            return lastResponse;
        } finally {
            synchronized (this) {
                // A request still queued was never sent, so it is only dropped.
                if (!requestQueue.remove(request) && pendingRequest == request) {
                    finishRequest();
                }
            }
        }
    }

    /**
     * Opens connection to the remote host.
     *
     * @throws IOException An IO error occurred during connecting.
     */
    public void openConnection() throws IOException {
        // A stale session is closed quietly before a new one replaces it. The same parser is
        // attached, so its expected request carries over.
        if (!isConnected()) {
            IOUtil.closeQuietly(session);

            SpLog.debug(TAG, "Opening connection to " + address);
            this.session = CisSession.open(address, binder);
            this.session.setMessageParser(messageParser);
        }
    }


    /**
     * Adds new listener that receives updated status commands.
     * @param listener The listener. It is implemented in each application component. Must be non-null.
     */
    public void addStatusListener(StatusCmdListener listener) {
        synchronized (listenersLock) {
            // Duplicates are not checked, so adding the same listener twice makes it notified
            // twice.
            statusListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes a {@link com.draratro.songpal.cisip.StatusCmdListener}.
     *
     * @param listener The listener to be removed. Must be non-null.
     */
    public void removeStatusListener(StatusCmdListener listener) {
        // Compares by identity and removes every entry for the listener, duplicates included.
        synchronized (listenersLock) {
            Iterator<WeakReference<StatusCmdListener>> it = statusListeners.iterator();
            while (it.hasNext()) {
                if (listener == it.next().get()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * @return Whether the connection to the remote host is established or not.
     */
    public boolean isConnected() {
        return this.session != null && this.session.isOpen();
    }

    /**
     * Closes the connection.
     */
    public void close() {
        // The session field is kept. isConnected then reports false, and openConnection opens a
        // fresh session.
        IOUtil.closeQuietly(this.session);
    }

    /**
     * Pairs a command with the latch its caller waits on.
     */
    private class MessageRequest {
        final CountDownLatch latch;
        final CisCommand command;

        MessageRequest(CountDownLatch latch, CisCommand command) {
            this.latch = latch;
            this.command = command;
        }

    }
}
