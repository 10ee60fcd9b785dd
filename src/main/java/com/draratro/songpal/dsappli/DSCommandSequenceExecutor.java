/*
 * Runs DSCommandSequence objects one at a time over a DSappli and holds raw payloads back while a
 * sequence is active. Commands decoded by DSappli arrive through the registered CommandHandler and
 * go only to the current sequence. A sequence's finish or retry-limit callback picks the next
 * queued sequence, and once the sequence queue is empty the waiting payloads are sent in order. An
 * executor listener hears about a sequence only when the sequence's runtime class equals one it
 * registered. Public methods and the sequence switch synchronize on the executor, which is also
 * held for the whole blocking send of each payload.
 */
package com.draratro.songpal.dsappli;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.sequence.DSCommandSequence;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DSCommandSequenceExecutor {

    private static final String logTag = DSCommandSequenceExecutor.class.getSimpleName();

    private DSappli dsappli;
    private CommandHandler commandHandler;
    /**
     * FIFO of sequences waiting to run; the running one is held in currentSequence, not in this
     * list.
     */
    final LinkedList<DSCommandSequence> sequenceQueue = new LinkedList<DSCommandSequence>();
    /**
     * Payloads wait here while currentSequence is non-null. They are drained by enqueuePayload
     * when idle, or by startNextSequence when no sequence is left.
     */
    final Queue<Payload> payloadQueue = new LinkedList<Payload>();
    /**
     * Null means idle. It is volatile because onReceiveCommand reads it before taking the lock.
     */
    volatile DSCommandSequence currentSequence;
    final List<IDSCommandSequenceExecutorListener> listeners = new ArrayList<IDSCommandSequenceExecutorListener>();
    /**
     * One shared instance is attached to every enqueued sequence, so all sequences report back
     * through it.
     */
    CommandSequenceListener commandSequenceListener = new CommandSequenceListener();

    public static abstract class IDSCommandSequenceExecutorListener {

        /**
         * Types are compared by exact class, so a subclass of a registered type does not match. A
         * type added twice makes that listener fire twice per event.
         */
        private List<Class<? extends DSCommandSequence>> eventSequenceTypes = new ArrayList<Class<? extends DSCommandSequence>>();

        public void addSequenceType(Class<? extends DSCommandSequence> sequence) {
            eventSequenceTypes.add(sequence);
        }

        List<Class<? extends DSCommandSequence>> getSequenceTypes() {
            return eventSequenceTypes;
        }

        public abstract void onSequenceCompleted(DSCommandSequence sequence);

        public abstract void onSequenceFailed(DSCommandSequence sequence);

        public abstract void onCommand(DsCommand command);
    }

    public class CommandSequenceListener implements DSCommandSequence.IDSCommandSequenceListener {

        @Override
        public void onFinished(DSCommandSequence sequence) {
            // Listeners are told before the next sequence starts, so currentSequence still refers
            // to the finished sequence while they run.
            for (IDSCommandSequenceExecutorListener listener : listeners) {
                for (Class<? extends DSCommandSequence> sequenceType : listener.getSequenceTypes()) {
                    if (sequence.getClass() == sequenceType) {
                        listener.onSequenceCompleted(sequence);
                    }
                }
            }
            // Completion starts the next queued sequence. If no sequence is queued, the waiting
            // payloads are sent instead.
            startNextSequence();
        }

        @Override
        public void onCommand(DSCommandSequence sequence, DsCommand command) {
            for (IDSCommandSequenceExecutorListener listener : listeners) {
                for (Class<? extends DSCommandSequence> sequenceType : listener.getSequenceTypes()) {
                    if (sequence.getClass() == sequenceType) {
                        listener.onCommand(command);
                    }
                }
            }
        }

        @Override
        public void onCommandRetryLimit(DSCommandSequence sequence) {
            for (IDSCommandSequenceExecutorListener listener : listeners) {
                for (Class<? extends DSCommandSequence> sequenceType : listener.getSequenceTypes()) {
                    if (sequence.getClass() == sequenceType) {
                        listener.onSequenceFailed(sequence);
                    }
                }
            }
            // After a failure the next queued sequence, or the waiting payloads, are started here.
            startNextSequence();
        }


        @Override
        public void onSequenceRetryLimit(DSCommandSequence sequence) {
            // Both retry-limit callbacks report onSequenceFailed and then move on to the next
            // sequence.
            for (IDSCommandSequenceExecutorListener listener : listeners) {
                for (Class<? extends DSCommandSequence> sequenceType : listener.getSequenceTypes()) {
                    if (sequence.getClass() == sequenceType) {
                        listener.onSequenceFailed(sequence);
                    }
                }
            }
            startNextSequence();
        }
    }

    DSCommandSequenceExecutor(DSappli dsappli) {
        this.dsappli = dsappli;

        // DSappli keeps its handlers only as weak references, so this field is what keeps the
        // handler reachable for as long as the executor lives.
        commandHandler = new CommandHandler() {

            // Only decoded DSappli commands are used; tandem ACKs and tandem data are left to
            // DSappli.
            @Override
            public void onTandemAck(byte sequenceNumber) {}

            @Override
            public void onTandemReceive(byte sequenceNumber, Payload payload) {
                SpLog.debug(logTag, "CommandHandler : onTandemReceive()");
            }

            @Override
            public void onReceive(DsCommand command) {
                SpLog.debug(logTag, "CommandHandler : onReceive()");
                onReceiveCommand(command);
            }
        };

        this.dsappli.addCommandHandler(commandHandler);
    }

    /**
     * Commands that arrive while no sequence runs are dropped. That check takes no lock: a payload
     * is sent only while no sequence runs, and its send holds the lock until the ACK that this
     * same reader thread has to parse.
     */
    private void onReceiveCommand(DsCommand command) {
        SpLog.debug(logTag, "onReceiveCommand(command = " + command.getClass().getSimpleName() + ")");
        // The null check is repeated under the lock because clear or startNextSequence can change
        // currentSequence between the unlocked read and entering the monitor.
        if (currentSequence != null) {
            synchronized (this) {
                if (currentSequence != null) {
                    currentSequence.onCommandReceived(command);
                }
            }
        } else {
            SpLog.debug(logTag, "onReceiveCommand() : ignore");
        }
    }

    /**
     * Runs on the caller's thread and blocks until DSappli sees the ACK or gives up. An
     * IOException or interrupt is only logged, so the next queued payload is still tried.
     */
    private synchronized void sendPayload(Payload payload) {
        try {
            dsappli.sendPayload(payload);
        } catch (InterruptedException | IOException e) {
            SpLog.logException(logTag, e);
        }
    }

    /**
     * When no sequence is queued, all waiting payloads are sent in order.
     */
    private synchronized void startNextSequence() {
        // The polled sequence becomes current before start, so commands triggered by its start are
        // routed to it.
        currentSequence = pollNextSequence();
        if (currentSequence != null) {
            currentSequence.start();
        } else {
            while (!payloadQueue.isEmpty()) {
                sendPayload(payloadQueue.poll());
            }
        }
    }

    private synchronized DSCommandSequence pollNextSequence() {
        return sequenceQueue.poll();
    }


    /**
     * Waiting payloads are kept. The dropped current sequence still holds commandSequenceListener,
     * so a later callback from it runs startNextSequence again.
     */
    public synchronized void clear() {
        listeners.clear();
        sequenceQueue.clear();
        currentSequence = null;
    }

    public synchronized void addListener(IDSCommandSequenceExecutorListener listener) {
        listeners.add(listener);
    }

    public synchronized void enqueueSequence(DSCommandSequence sequence) {
        sequence.addListener(commandSequenceListener);
        sequenceQueue.offer(sequence);
        // Only an idle executor starts the sequence at once; otherwise it waits for the current
        // one's finish or failure callback. Example: with A running, enqueueing B and then C runs
        // B and then C after A.
        if (currentSequence == null) {
            startNextSequence();
        }
    }

    /**
     * Sent immediately when idle, after any older waiting payloads, otherwise held until the
     * sequence queue drains.
     */
    public synchronized void enqueuePayload(Payload payload) {
        payloadQueue.offer(payload);
        // Idle also means the sequence queue is empty here, since startNextSequence leaves
        // currentSequence null only when it polled nothing.
        if (currentSequence == null) {
            while (!payloadQueue.isEmpty()) {
                sendPayload(payloadQueue.poll());
            }
        }
    }

    public synchronized void removeListener(IDSCommandSequenceExecutorListener listener) {
        listeners.remove(listener);
    }
}
