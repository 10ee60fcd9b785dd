/*
 * Drives one Bluetooth session. A MessageParser, fed by the session's reader thread, calls the
 * inner CommandHandler. That handler records tandem ACKs, acknowledges tandem data, and passes
 * data and decoded commands on to weakly held external handlers. DsCommands are written under a
 * shared lock, either directly by sendCommand or by the writer thread taking them from
 * commandQueue. sendPayload resends each payload until an ACK signals the condition or the retry
 * limit ends the connection. A write failure, the end of the writer loop or a session drop leads
 * to disconnect, which closes the session and tells the DsSessionHandler once. start must be
 * called after construction for reading and writing to begin.
 */
package com.draratro.songpal.dsappli;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.SequenceNumber;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DSappli {

    private static final String logTag = DSappli.class.getSimpleName();

    private final DsCapability capability = new DsCapability();
    private final DsSession session;
    private final WeakReference<DsSessionHandler> sessionHandlerRef;
    private final MessageParser parser;
    private final MessageWriter writer;

    /**
     * lastAckSequence is the number from the latest tandem ACK and seeds each new payload send;
     * sentSequence is the number of the frame most recently written by sendPayload.
     */
    private byte lastAckSequence = 0;
    private byte sentSequence = 0;
    /**
     * Guarded by this object's monitor; it makes the session handler hear onDisconnected at most
     * once.
     */
    private boolean closed = false;
    /**
     * lock serializes frame writes from sendCommand and sendPayload, and ackCondition is how the
     * reader thread wakes a sender waiting for an ACK. await releases lock while it waits, so
     * commands can still be written during that wait.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition ackCondition = lock.newCondition();

    private final Thread writerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            SpLog.debug(logTag, "DSappli : WriterThread : ENTER run().");
            // The loop runs until the thread is interrupted or a write fails, and both cases fall
            // through to disconnect. closeConnection interrupts it, which ends a blocked take with
            // InterruptedException.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    DsCommand command = commandQueue.take();
                    sendCommand(command);
                } catch (InterruptedException e) {
                    SpLog.debug(logTag, "Writer thread interrupted.");
                    break;
                } catch (IOException e) {
                    SpLog.debug(logTag, "Writer IOException", e);
                    break;
                }
            }
            disconnect();
        }
    });

    private final CommandHandler commandHandler = new CommandHandler() {

        @Override
        public void onTandemAck(byte sequenceNumber) {
            SpLog.error(logTag,
                    "DSappli : CommandHandler : onTandemAck(sequenceNumber = "
                            + sequenceNumber + " )");
            // The number is recorded before the check, so even an ignored ACK becomes the starting
            // number of the next sendPayload.
            lastAckSequence = sequenceNumber;
            // An ACK that echoes the number just sent does not wake the sender, so sendPayload
            // keeps waiting and may resend.
            if(sentSequence == sequenceNumber){
                SpLog.warn(logTag,"Invalid ACK. Ignore this.");
                return ;
            }
            try{
                // signalAll must be called while lock is held; it wakes a sendPayload call waiting
                // in ackCondition.await.
                lock.lock();
                ackCondition.signalAll();
            }finally{
                lock.unlock();
            }
        }

        @Override
        public void onTandemReceive(byte sequenceNumber, Payload payload) {
            SpLog.error(logTag, "DSappli : CommandHandler : onTandemReceive() : " );

            try {
                // The reply carries the flipped sequence number and goes out before any handler
                // runs. If it cannot be written, the connection is torn down and this payload is
                // not delivered.
                writer.sendSequence(SequenceNumber.flip(sequenceNumber));
            } catch (IOException e) {
                SpLog.warn(logTag,"Failed to send ACK. Connection seems to be closed");
                disconnect();
                return;
            }

            // Handlers run while the list monitor is held, so addCommandHandler from another
            // thread waits until dispatch ends. Entries whose handler was collected are removed on
            // the way.
            synchronized(commandHandlers){
                Iterator<WeakReference<CommandHandler>> handlerIt = commandHandlers.iterator();
                while(handlerIt.hasNext()){
                    CommandHandler handler = handlerIt.next().get();
                    if(handler != null){
                        handler.onTandemReceive(sequenceNumber,payload);
                    }else {
                        handlerIt.remove();
                    }
                }
            }
        }

        @Override
        public void onReceive(DsCommand command) {
            SpLog.debug(logTag, "DSappli : CommandHandler : onReceive() command = " + command.toString());

            synchronized(commandHandlers){
                Iterator<WeakReference<CommandHandler>> handlerIt = commandHandlers.iterator();
                while(handlerIt.hasNext()){
                    CommandHandler handler = handlerIt.next().get();
                    if(handler != null){
                        handler.onReceive(command);
                    }else {
                        handlerIt.remove();
                    }
                }
            }
        }
    };

    /**
     * Holds up to 100 commands; take blocks the writer thread while the queue is empty.
     */
    private ArrayBlockingQueue<DsCommand> commandQueue = new ArrayBlockingQueue<>(100);

    public DsCapability getCapability(){
        return capability;
    }


    /**
     * The parser is attached here, so bytes read after start reach commandHandler.
     */
    public DSappli(DsSession session, DsSessionHandler sessionHandler) {
        SpLog.debug(logTag, "DSappli() : constractor");
        this.session = session;
        this.sessionHandlerRef = new WeakReference<DsSessionHandler>(sessionHandler);
        // Field initializers run before this body, so commandHandler is already set when the
        // parser captures it.
        this.parser = new MessageParser(commandHandler);
        this.writer = new MessageWriter(session);

        this.session.setParser(parser);
    }

    private final ConnectionHandler connectionHandler = new ConnectionHandler() {
        @Override
        public void onDisconnected() {
            disconnect();
        }
    };

    public void start() {
        SpLog.debug(logTag, "start()");
        // The session starts before the connection handler is set. setConnectionHandler reports a
        // disconnect at once if the session is not running, so the reverse order would report a
        // drop immediately.
        this.session.start();
        session.setConnectionHandler(connectionHandler);

        writerThread.setName("DSappli writer");
        writerThread.start();
    }

    public void setCapabilityPair(int presetCount, int presetOffset){
        capability.dabPresetCount = presetCount;
        capability.dabPresetOffset = presetOffset;
    }

    public void setCapabilityTriple(int connectSupport, int latestIndex, int latestNotfy){
        capability.connectSupport = connectSupport;
        capability.latestIndex = latestIndex;
        capability.latestNotfy = latestNotfy;
    }

    /**
     * Weak references let a handler's owner be collected without unregistering. The owner must
     * keep its own strong reference for callbacks to keep arriving.
     */
    private final List<WeakReference<CommandHandler>> commandHandlers = new ArrayList<WeakReference<CommandHandler>>();


    public void addCommandHandler(CommandHandler handler){
        synchronized(commandHandlers){
            commandHandlers.add(new WeakReference<CommandHandler>(handler));
        }
    }


    public void setCapabilityStrings(String name, String bdaddr) {
        capability.name = name;
        capability.bdaddr = bdaddr;
    }

    public void setCapabilityExtras(int firstExtra, int secondExtra, int thirdExtra) {
        capability.firstExtra = firstExtra;
        capability.secondExtra = secondExtra;
        capability.thirdExtra = thirdExtra;
    }

    public boolean isConnected(){
        return this.session.isRunning();
    }

    public void closeConnection(){
        // Interrupts the writer thread and closes the session. It does not notify the session
        // handler; only disconnect does.
        writerThread.interrupt();
        IOUtil.closeQuietly(session);
    }

    /**
     * Called from the writer thread, from the reader thread via connectionHandler, after a failed
     * ACK reply, and on a sendPayload timeout, so it can run several times. Only the first run
     * with a live session handler notifies.
     */
    private void disconnect() {
        closeConnection();

        DsSessionHandler sessionHandler = sessionHandlerRef.get();

        synchronized (this) {
            // If the session handler has been collected, closed stays false and nobody is
            // notified.
            if (!closed && sessionHandler != null) {
                closed = true;
                sessionHandler.onDisconnected(DSappli.this);
            }
        }
    }

    /**
     * Holds lock only for the write itself, so it can proceed while sendPayload is inside await.
     */
    public void sendCommand(DsCommand command) throws IOException {
        try{
            lock.lock();
            writer.sendCommand(command);
        }finally{
            lock.unlock();
        }
    }

    public void sendPayload(Payload payload) throws IOException, InterruptedException {
        // The first send is followed by up to 20 resends, and each send is followed by a 300 ms
        // wait. With no ACK at all, the call gives up after 21 waits, about 6.3 seconds.
        final int RETRY_LIMIT = 20;
        final long ACK_INTERVAL_MS = 300L;

        try{
            lock.lock();
            // An interrupt during await propagates as InterruptedException without calling
            // disconnect.
            int retryCount = 0;
            // Starts from the last acknowledged number; every resend advances it with
            // SequenceNumber.flip.
            sentSequence = lastAckSequence;
            writer.sendPayload(payload, sentSequence);
            // Resend with the next sequence number until the remote side acknowledges.
            while (!ackCondition.await(ACK_INTERVAL_MS, TimeUnit.MILLISECONDS)) {
                // retryCount counts resends already made, and the check comes before the next
                // resend, so the 21st timeout ends the call.
                if (retryCount >= RETRY_LIMIT) {
                    SpLog.error(logTag, "Remote endpoint does not respond to message.");
                    // disconnect runs while lock is still held; the IOException reaches the caller
                    // after the finally block unlocks.
                    disconnect();
                    throw new IOException("Remote endpoint does not respond to message.");
                }
                retryCount++;
                SpLog.warn(logTag, "Resend frame: " + retryCount);
                sentSequence = SequenceNumber.flip(sentSequence);
                writer.sendPayload(payload, sentSequence);
            }
        }finally{
            lock.unlock();
        }
    }
}
