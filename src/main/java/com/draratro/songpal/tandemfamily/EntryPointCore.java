/*
 * Sends frames through a MessageWriter and runs the ack protocol in both directions. sendMessage
 * writes a frame and, when its data type needs an ack, blocks on ackCondition, resending after
 * each timeout until the parser side reports a matching ack. The inner parser interface is handed
 * to the MessageParser in the constructor. It acks incoming frames, checks receive sequence
 * numbers and wakes the sender. Both sequence counters are shared by the sending thread, the
 * parser callbacks and the reset task.
 */
package com.draratro.songpal.tandemfamily;

import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.tandemfamily.message.MessageWriter;
import com.draratro.songpal.tandemfamily.message.util.SequenceNumber;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class EntryPointCore {
    private static final String TAG = "EntryPointCore";

    private final Session session;
    private final MessageWriter messageWriter;
    /**
     * Held weakly: once the handler is collected, violation reports are skipped without error.
     */
    private final WeakReference<ViolationHandler> violationHandlerRef;
    private final EntryPointCoreInterface parserInterface;

    /**
     * Null until startSession runs; a lost connection reported before then raises
     * IllegalStateException instead.
     */
    private ConnectionHandler connectionHandler;

    /**
     * Stamped on each outgoing frame and replaced by the number carried in every accepted ack.
     */
    private byte sendSequenceNumber = 0;
    /**
     * Last number seen on an incoming frame; -1 means none yet, so a first frame with any other
     * number passes validation.
     */
    private byte receiveSequenceNumber = -1;

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition ackCondition = lock.newCondition();

    private boolean waitingForAck = false;

    /**
     * Given to a session that implements TandemTargetChanger so it can restore both counters to
     * their starting values.
     */
    public class SequenceResetTask {

        public void resetSequence() {
            SpLog.debug(TAG, "resetSequence:");
            sendSequenceNumber = 0;
            receiveSequenceNumber = -1;
        }

    }

    /**
     * The parser receives its callbacks before it is attached, so it already holds them when the
     * session gets it.
     */
    public EntryPointCore(Session session, MessageParser messageParser, MessageWriter messageWriter,
            ViolationHandler violationHandler) {
        this.session = session;

        if (session instanceof TandemTargetChanger) {
            ((TandemTargetChanger) session).setSequenceResetTask(new SequenceResetTask());
        }

        this.messageWriter = messageWriter;
        this.violationHandlerRef = new WeakReference<>(violationHandler);
        this.parserInterface = new InterfaceForMessageParser();
        messageParser.setEntryPoint(parserInterface);
        this.session.attachMessageParser(messageParser);
    }

    public void close() {
        IOUtil.closeQuietly(session);
    }

    public Session getSession() {
        return session;
    }

    public boolean isConnected() {
        return session.isConnected();
    }

    /**
     * Synchronized so that only one send waits for an ack at a time. With resendTryNum 2 there is
     * the first send plus two resends. The third timeout without an ack reports onNoResponse,
     * calls onConnectionLost and throws IOException, after roughly three waitTimeoutMillis
     * periods.
     */
    public synchronized void sendMessage(DataType dataType, byte[] frameData, long waitTimeoutMillis, int resendTryNum)
            throws IOException, InterruptedException {
        try {
            lock.lock();
            // 送信
            messageWriter.sendMessage(dataType.getCode(), frameData, sendSequenceNumber);

            waitingForAck = dataType.getRequiresAck();
            // Counts resends only; a wakeup that leaves waitingForAck set sends control back to
            // waiting without resetting this count.
            int retransmissionCount = 0;
            // Ackが必要ない場合は即返す、必要な場合はAckが来るまで待つ
            while (waitingForAck) {

                // 指定時間待ってAckが来ない場合
                while (!ackCondition.await(waitTimeoutMillis, TimeUnit.MILLISECONDS)) {

                    // リトライが残っている
                    if (retransmissionCount < resendTryNum) {
                        // リトライ
                        retransmissionCount++;
                        SpLog.warn(TAG, "Resend frame: " + retransmissionCount);
                        // Same bytes and same sequence number as the first attempt.
                        messageWriter.sendMessage(dataType.getCode(), frameData, sendSequenceNumber);
                        continue;
                    }
                    // 自分もエラーを発生させ死ぬ
                    SpLog.warn(TAG, "Remote endpoint does not respond to message.");
                    ViolationHandler violationHandler = violationHandlerRef.get();
                    if (violationHandler != null) {
                        violationHandler.onNoResponse(
                                "DataType = " + dataType.name() +
                                ", SeqNo = " + sendSequenceNumber +
                                ", Payload = " + ByteDump.dump(frameData));
                    }
                    ConnectionHandler handler = connectionHandler;
                    if (handler == null) {
                        throw new IllegalStateException("ConnectionHandler isn't set !!");
                    }
                    handler.onConnectionLost();
                    throw new IOException("Remote endpoint does not respond to message.");
                }
            }
        } catch (InterruptedException e) {
            // 送信タスクキャンセル時のAckの待ち
            boolean ackReceived;
            // Throwing the InterruptedException cleared the interrupt status, so this wait can
            // run. It gives the already sent frame up to one second for its ack before the
            // interrupt is rethrown.
            ackReceived = ackCondition.await(1000, TimeUnit.MILLISECONDS);
            if (!ackReceived) {
                SpLog.warn(TAG, "Timed out to received Ack for canceled task.");
            } else {
                SpLog.debug(TAG, "Ack for canceled command is received.");
            }
            throw e;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The handler is stored after the session starts; a send that runs out of retries before this
     * throws IllegalStateException.
     */
    public void startSession(ConnectionHandler connectionHandler) {
        session.start();
        this.connectionHandler = connectionHandler;
        session.attachConnectionHandler(connectionHandler);
    }

    /**
     * Parser callbacks that do not take the instance monitor and read and write the sequence
     * fields directly.
     */
    private class InterfaceForMessageParser implements EntryPointCoreInterface {

        @Override
        public boolean sendAckIfRequired(DataType dataType, byte sequenceNumber) {
            // Replies with SequenceNumber.flip of the received number; a failed write counts as a
            // lost connection and returns false.
            if (dataType.getRequiresAck()) {
                try {
                    messageWriter.sendAck(SequenceNumber.flip(sequenceNumber));
                } catch (IOException e) {
                    SpLog.warn(TAG, "Failed to send ACK. Connection seems to be closed");
                    if (connectionHandler == null) {
                        throw new IllegalStateException("ConnectionHandler isn't set !!");
                    }
                    connectionHandler.onConnectionLost();
                    return false;
                }
            }
            return true;
        }

        @Override
        public void updateReceiveSequence(byte sequenceNumber) {
            // Always records the number; a repeat is only logged, whereas validateSequenceNumber
            // can reject it.
            if (receiveSequenceNumber == sequenceNumber) {
                SpLog.info(TAG, "Re-sync sequence number");
            }
            receiveSequenceNumber = sequenceNumber;
        }

        @Override
        public boolean validateSequenceNumber(byte sequenceNumber, boolean adjustEnabled) {
            // Only an exact repeat of the last number is refused. For example, after receiving 0,
            // another 0 returns false unless adjustEnabled, while 1 is accepted and stored.
            if (receiveSequenceNumber == sequenceNumber) {
                /*
                 * 過去に受けとったものと同じFrame Sequence Numberを持つMessageを受け取った場合、
                 * adjustEnabledでなければ受信を拒否する
                 */
                SpLog.warn(TAG, "Invalid Message(unexpected sequence number).");
                if (adjustEnabled) {
                    SpLog.info(TAG, "Accept this.");
                } else {
                    SpLog.warn(TAG, "Ignore this.");
                    return false;
                }
            }
            receiveSequenceNumber = sequenceNumber;
            return true;
        }

        @Override
        public void onAckReceived(byte sequenceNumber) {
            // An ack that equals the current send number is rejected. Otherwise its number becomes
            // the one for the next outgoing frame.
            if (sendSequenceNumber == sequenceNumber) {
                /*
                 * 受信したAckのFrame Sequence Numberが現在のものと同じ場合は受け入れない
                 */
                SpLog.warn(TAG, "Invalid Ack. Ignore this.");
                ViolationHandler violationHandler = violationHandlerRef.get();
                if (violationHandler != null) {
                    violationHandler
                            .onInvalidAck("Invalid Ack Sequence Number : " + Integer.toHexString(sequenceNumber));
                }
                return;
            }
            sendSequenceNumber = sequenceNumber;

            try {
                lock.lock();
                waitingForAck = false;
                // Wakes the sender, whose await returns true; its outer loop then ends because
                // waitingForAck is now false.
                ackCondition.signalAll();
            } finally {
                lock.unlock();
            }

        }

    }

}
