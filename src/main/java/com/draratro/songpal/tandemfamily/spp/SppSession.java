/*
 * Carries byte messages over a Bluetooth socket. write sends bytes on the output stream, and a
 * reader thread launched by start hands each received chunk to the attached MessageParser. The
 * running flag is both the reader loop's condition and the isConnected answer: only start sets it,
 * while close, flush, and a reader EOF or IOException clear it. Streams come from the constructor
 * when the socket is already connected, or from flush after it connects. When the reader stops,
 * the session closes itself and tells the connection handler once.
 */
package com.draratro.songpal.tandemfamily.spp;

import android.bluetooth.BluetoothSocket;

import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.debug.TandemCommunicationLogger;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SppSession implements Session {

    private static final String TAG = SppSession.class.getSimpleName();

    private final BluetoothSocket bluetoothSocket;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    private MessageParser messageParser;
    private WeakReference<ConnectionHandler> connectionHandlerRef;

    private boolean running = false;

    /**
     * closed makes close release the streams and socket once, and disconnectNotified makes
     * onConnectionLost fire once, however many paths reach it.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final AtomicBoolean disconnectNotified = new AtomicBoolean(false);

    /**
     * This buffer is reused by every read, so its bytes are only current during the
     * messageParser.write call.
     */
    private final byte[] readBuffer = new byte[1024];
    private TandemCommunicationLogger communicationLogger = null;

    public SppSession(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
        // An unconnected socket leaves both streams null until flush connects it. If getting
        // either stream fails, both are closed and left null, so write and the reader report them
        // as disposed.
        if(bluetoothSocket.isConnected()) {
            try {
                inputStream = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
            } catch (IOException e) {
                IOUtil.closeQuietly(inputStream);
                inputStream = null;

                IOUtil.closeQuietly(outputStream);
                outputStream = null;
            }
        }
    }

    @Override
    public int getFrameSize() {
        return 2048;
    }

    @Override
    public void attachMessageParser(MessageParser messageParser) {
        this.messageParser = messageParser;
    }

    @Override
    public void attachConnectionHandler(ConnectionHandler handler) {
        this.connectionHandlerRef = new WeakReference<>(handler);

        // running is false until start, so attaching a handler before start closes the session and
        // reports it lost at once.
        if (isConnected()) {
            // nothing to do
            return;
        }

        SpLog.warn(TAG, "Bluetooth Socket is already closed");
        notifyConnectionClosed();
    }

    private void notifyConnectionClosed() {
        IOUtil.closeQuietly(this);
        // getAndSet lets only the first caller notify. The handler is weakly held, so nothing is
        // called once it has been collected.
        if (!this.disconnectNotified.getAndSet(true)) {
            if (connectionHandlerRef != null) {
                final ConnectionHandler handler = connectionHandlerRef.get();
                if (handler != null) {
                    handler.onConnectionLost();
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        // running is cleared first so the reader loop stops at its next check. The logger is
        // closed on every call, not just the first.
        this.running = false;

        if (!closed.getAndSet(true)) {
            IOUtil.closeQuietly(inputStream);
            inputStream = null;
            IOUtil.closeQuietly(outputStream);
            outputStream = null;
            bluetoothSocket.close();
        }

        final TandemCommunicationLogger logger = communicationLogger;
        if (logger != null) {
            logger.close();
            communicationLogger = null;
        }
    }

    @Override
    public void flush() throws IOException {
        // Connecting is skipped while the reader runs or the socket is connected. Otherwise it
        // connects and takes fresh streams, and any failure closes the socket and rethrows.
        if (this.running || this.bluetoothSocket.isConnected()) {
            // nothing to do, since we are ready to send data
            return;
        }

        try {
            SpLog.debug(TAG, "Opening connection to: " + bluetoothSocket.getRemoteDevice().getName());
            bluetoothSocket.connect();
            this.outputStream = bluetoothSocket.getOutputStream();
            this.inputStream = bluetoothSocket.getInputStream();
        } catch (Exception ex) {
            IOUtil.closeQuietly(bluetoothSocket);
            throw ex;
        }
        SpLog.debug(TAG, "Connected to: " + bluetoothSocket.getRemoteDevice().getName());
        // running stays false, so isConnected answers false until start launches the reader.
        this.running = false;
    }

    @Override
    public boolean isConnected() {
        return running;
    }

    @Override
    public void start() {
        if (running) {
            throw new IllegalStateException("Already running");
        }
        this.running = true;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // This local copy is needed because close may null the field from another
                        // thread. A null stream ends the loop through the IOException path.
                        final InputStream inputStreamLocal = inputStream;
                        if(inputStreamLocal == null) {
                            throw new IOException("InputStream is already disposed.");
                        }
                        final int r = inputStreamLocal.read(readBuffer);
                        if (r == -1) {
                            throw new IOException("End of stream reached (EOF)");
                        }
                        int len = r;
                        if (len > readBuffer.length) {
                            len = readBuffer.length;
                        }
                        SpLog.debug(TAG, "Read: " + ByteDump.dump(readBuffer, 0, len, '-'));
                        // Incoming bytes go to the logger's logSent, while write reports outgoing
                        // bytes through logReceived.
                        if (communicationLogger != null) {
                            communicationLogger.logSent(ByteDump.dump(readBuffer, 0, len, '-'));
                        }
                        if (messageParser != null) {
                            messageParser.write(readBuffer, 0, len);
                        }
                    } catch (IOException e) {
                        SpLog.debug(TAG, "Finish reading by detecting IOException: " + e.getMessage());
                        running = false;
                        break;
                    }
                }
                // This is reached on every exit from the loop, including one caused by close from
                // another thread, and still fires the one-time notification.
                notifyConnectionClosed();
            }
        });
        t.setName("Tandem-SPP session");
        t.start();
    }

    @Override
    public void write(byte[] data) throws IOException {
        SpLog.debug(TAG, "Write: " + ByteDump.dump(data, '-'));
        final TandemCommunicationLogger logger = communicationLogger;
        if (logger != null) {
            logger.logReceived(ByteDump.dump(data, '-'));
        }

        // This local copy guards against close nulling the field between the check and the write.
        final OutputStream localOutputStream = outputStream;
        if(localOutputStream == null) {
            throw new IOException("OutputStream is already disposed.");
        }
        localOutputStream.write(data);
    }
}
