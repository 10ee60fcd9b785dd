/*
 * Wraps one connected BluetoothSocket. start launches a reader thread that feeds each chunk read
 * to the attached MessageParser, and write sends bytes straight to the socket's output stream. The
 * reader stops on end of stream, an IOException or close; it then closes the session and notifies
 * the ConnectionHandler at most once. The parser should be set before start and the connection
 * handler after it.
 */
package com.draratro.songpal.dsappli;

import android.bluetooth.BluetoothSocket;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

class DsSession implements Closeable {

    private static final String logTag = DsSession.class.getSimpleName();

    private final BluetoothSocket socket;
    private MessageParser parser;
    private WeakReference<ConnectionHandler>connectionHandlerRef;

    /**
     * Set by start and cleared by end of stream, a read error or close. It is volatile because the
     * reader thread, close and isRunning use it from different threads.
     */
    private volatile boolean running = false;
    /**
     * closed lets socket.close run only once. disconnectNotified lets onDisconnected fire only
     * once, whether it comes from the reader's end or from setConnectionHandler.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final AtomicBoolean disconnectNotified = new AtomicBoolean(false);

    /**
     * Reused for every read; the parser copies bytes into its own buffer during write, before the
     * next read overwrites them.
     */
    private final byte[] readBuffer = new byte[1024];

    DsSession(BluetoothSocket socket) {
        this.socket = socket;
    }


    private void notifyDisconnected() {
        // Closing comes first, so the handler sees a session that is already closed.
        IOUtil.closeQuietly(this);
        if (!disconnectNotified.getAndSet(true) && connectionHandlerRef != null) {
            ConnectionHandler connectionHandler = connectionHandlerRef.get();
            if (connectionHandler != null) {
                connectionHandler.onDisconnected();
            }
        }
    }

    public void start(){
        // A second call while the reader is active is rejected.
        if (running) {
            throw new IllegalStateException("Already running");
        }
        running = true;
        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // Blocks until data arrives. Each chunk is at most 1024 bytes, and a frame
                        // split across chunks is rejoined by MessageParser.
                        int readSize = socket.getInputStream().read(readBuffer);
                        if (readSize < 0) {
                            SpLog.debug(logTag, "Finish reading by detecting end of stream");
                            running = false;
                            break;
                        }
                        if (readSize > readBuffer.length) {
                            readSize = readBuffer.length;
                        }
                        SpLog.debug(logTag, "Read: " + ByteDump.dump(readBuffer, 0, readSize,'-'));
                        // Bytes read while no parser is set are dropped.
                        if (parser != null) {
                            parser.write(readBuffer, 0, readSize);
                        }
                    } catch (IOException e) {
                        SpLog.debug(logTag, "Finish reading by detecting IOException");
                        running = false;
                        break;
                    }
                }
                notifyDisconnected();//=> DSappli.disconnect()
            }
        });
        readerThread.setName("DSappli session");
        readerThread.start();
    }

    public void setConnectionHandler(ConnectionHandler handler) {
        connectionHandlerRef = new WeakReference<ConnectionHandler>(handler);
        // If the session has already stopped, the new handler is told at once, so a drop before
        // registration is not lost.
        if (!isRunning()) {
            notifyDisconnected();
        }
    }

    public void setParser(MessageParser parser) {
        this.parser = parser;
    }

    public void write(byte[] data) throws IOException {
        SpLog.debug(logTag, "Write: " + ByteDump.dump(data,'-'));
        socket.getOutputStream().write(data);
    }

    public boolean isRunning(){
        return running;
    }

    @Override
    public void close() throws IOException {
        running = false;
        // running is cleared on every call; the socket itself is closed only once.
        if (!closed.getAndSet(true)) {
            socket.close();
        }
    }
}
