/*
 * Wraps a TCP socket as a session: a background thread pushes received chunks into the attached
 * message parser, and outgoing bytes are written straight to the socket. start launches the
 * reader, and flush drops the current socket and connects a new one to the stored address. A
 * generation counter lets an outdated reader thread exit without touching the new connection. When
 * the current reader ends, on end of stream or an IOException, the session closes itself and tells
 * the weakly held connection handler that the connection was lost, at most once per session.
 */
package com.draratro.songpal.tandemfamily.ip;

import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketAddress;

public class IpSession implements Session {
    private static final String logTag = IpSession.class.getSimpleName();
    private final SocketAddress address;
    private Socket socket;
    private MessageParser messageParser;
    /**
     * If the handler has been garbage-collected, disconnect notifications are skipped.
     */
    private WeakReference<ConnectionHandler> connectionHandlerRef;
    private boolean running = false;
    private NetworkBinder networkBinder;
    /**
     * Set after the first onConnectionLost and never cleared, so the handler hears of a loss only
     * once.
     */
    private boolean disconnectNotified = false;
    /**
     * flush increments this value. Each reader captures it at start and stops once it differs, so
     * an old thread failing on the closed socket neither clears running nor reports a disconnect.
     */
    private volatile int readerGeneration = 0;
    /**
     * The reader thread reuses this buffer and passes the parser only the first length bytes of
     * each read.
     */
    private final byte[] readBuffer = new byte[1024];
    private final Object lock = new Object();

    public IpSession(Socket socket, SocketAddress address) {

        this.socket = socket;
        this.address = address;
    }

    private void notifyDisconnected() {
        // The session is closed first, which clears running and the socket. The check-and-set then
        // runs under the lock, so two concurrent callers cannot both notify.
        IOUtil.closeQuietly(this);
        synchronized (lock) {
            if (connectionHandlerRef != null) {
                ConnectionHandler connectionHandler = connectionHandlerRef.get();
                if (!disconnectNotified && connectionHandler != null) {
                    disconnectNotified = true;
                    connectionHandler.onConnectionLost();
                }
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
    public void attachConnectionHandler(ConnectionHandler connectionHandler) {
        this.connectionHandlerRef = new WeakReference<>(connectionHandler);

        // A socket that is not connected is reported as lost as soon as a handler is attached.
        if (!socket.isConnected()) {
            notifyDisconnected();
        }
    }

    @Override
    public void close() {
        running = false;
        IOUtil.closeQuietly(socket);
    }

    @Override
    public void flush() throws IOException {
        // Incrementing before closing the old socket means its reader, which then hits end of
        // stream or an IOException, sees a different generation and exits quietly.
        readerGeneration++;
        IOUtil.closeQuietly(socket);
        Socket newSocket = new Socket();
        try {
            if (networkBinder != null) {
                networkBinder.bindSocket(newSocket);
            }
            SpLog.debug(logTag, "Opening connection to: " + address);
            newSocket.connect(address);
        } catch (Exception e) {
            // On a bind or connect failure the exception is rethrown, and this.socket still refers
            // to the old socket, which is already closed.
            IOUtil.closeQuietly(newSocket);
            throw e;
        }
        SpLog.debug(logTag, "Connected to: " + address);
        this.socket = newSocket;
        // Clearing running lets start be called again to read from the new socket.
        this.running = false;
    }

    public void setNetworkBinder(NetworkBinder networkBinder) {
        this.networkBinder = networkBinder;
    }

    @Override
    public boolean isConnected() {
        // True only after start on a connected socket and before close, flush or the end of the
        // current reader.
        return socket != null && socket.isConnected() && running;
    }

    @Override
    public void start() {
        // start cannot be called twice in a row; running must first be cleared by close, flush or
        // the end of the reader.
        if (this.running) {
            throw new IllegalStateException("Already running");
        }
        this.running = true;
        // The generation and socket are captured now, so this thread keeps reading the socket it
        // started with even after flush swaps in another one.
        final int generation = readerGeneration;
        final Socket readSocket = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && generation == readerGeneration) {
                    try {
                        if (readSocket == null) {
                            // No socket to read from; stop reading.
                            break;
                        }
                        int length = readSocket.getInputStream().read(readBuffer);
                        // End of stream leaves the loop; the check after it then reports the loss
                        // if this reader is still current.
                        if (length == -1) {
                            break;
                        }
                        SpLog.debug(logTag, "Read: " + ByteDump.dump(readBuffer, 0, length, '-'));
                        if (messageParser != null) {
                            messageParser.write(readBuffer, 0, length);
                        }
                    } catch (IOException e) {
                        SpLog.debug(logTag, "Finish reading by detecting IOException");
                        if (generation == readerGeneration) {
                            running = false;
                        }
                        break;
                    }
                }

                // Only the reader of the current generation reports a disconnect.
                if (generation == readerGeneration) {
                    notifyDisconnected();
                }
            }
        });
        thread.setName("Tandem-IP session");
        thread.start();
    }

    @Override
    public void write(byte[] data) throws IOException {
        SpLog.debug(logTag, "Write: " + ByteDump.dump(data, '-'));
        // Writes go to whichever socket is current, so after a successful flush they reach the new
        // connection.
        if (socket == null) {
            throw new IOException("Not yet connected");
        }
        socket.getOutputStream().write(data);
    }
}
