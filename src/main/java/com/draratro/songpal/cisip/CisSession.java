/*
 * Owns one TCP socket to a CIS-IP host and a background thread that reads it. open connects the
 * socket, and the constructor starts the thread at once. The thread feeds each read into the
 * CisMessageParser set through setMessageParser, and reads that arrive before a parser is set are
 * discarded. send writes a command's byte stream on the caller's thread. The thread ends on end of
 * stream, an IOException or close(), then closes the session and notifies the close handler.
 */
package com.draratro.songpal.cisip;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class CisSession implements Closeable {

    private static final String TAG = CisSession.class.getSimpleName();

    /**
     * Cleared by close() or by a read failure. Both the read loop and isOpen check it.
     */
    private boolean running = false;
    private boolean closed = false;
    private CisMessageParser messageParser;
    private final Socket socket;
    private CloseHandler mCloseHandler;
    /**
     * Reused for every read. The parser is given only the first len bytes of the current read.
     */
    private final byte[] readBuffer = new byte[1024];

    private CisSession(Socket socket) {
        this.socket = socket;

        running = true;

        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(running) {
                    try {
                        // Blocks until data arrives. A result of -1 means the peer ended the
                        // stream, which breaks the loop.
                        int len = socket.getInputStream().read(readBuffer);
                        if (len != -1) {
                            if (messageParser != null) {
                                messageParser.write(readBuffer, 0, len);
                            }
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        SpLog.debug(TAG, "Finish reading by detecting IOException");
                        running = false;
                        break;
                    }
                }

                // Runs however the loop ended, so the session is closed and any close handler is
                // told.
                notifyClosed();
            }
        });

        readThread.setName("CIS-IP session");
        readThread.start();
    }


    static CisSession open(InetAddress address, NetworkBinder binder) throws IOException {
        Socket socket = new Socket();
        try {
            InetSocketAddress endpoint = new InetSocketAddress(address, 33335);
            if (binder != null) {
                binder.bindSocket(socket);
            }
            // The binder, if any, is applied before connecting, and the connect waits up to 30000
            // ms.
            socket.connect(endpoint, 30000);

            SpLog.debug(TAG, "CIS-IP Connection established");
        } catch (IOException e) {
            SpLog.debug(TAG, "CIS-IP connection failed", e);
            // On failure the socket is closed before rethrowing, so no session and no read thread
            // are created.
            IOUtil.closeQuietly(socket);
            throw e;
        }
        return new CisSession(socket);
    }

    /**
     * Closes this session, then calls the handler at most once. The closed flag blocks repeat
     * calls, and the handler is cleared afterwards.
     */
    private void notifyClosed() {
        IOUtil.closeQuietly(this);
        synchronized (this) {
            if (mCloseHandler != null && !closed) {
                closed = true;
                mCloseHandler.onClosed();
            }
            mCloseHandler = null;
        }
    }

    void setMessageParser(CisMessageParser messageParser) {
        this.messageParser = messageParser;
    }

    void send(CisCommand command) throws IOException {
        SpLog.debug(TAG, "Send: " + command.getCommandCode());
        socket.getOutputStream().write(command.getCommandStream().toByteArray());
    }


    /**
     * Returns false after close() or a read failure, even if the socket still reports itself
     * connected.
     */
    boolean isOpen() {
        return this.running && this.socket.isConnected();
    }


    /**
     * Closing the socket also unblocks a pending read, which makes the read thread exit and run
     * notifyClosed.
     */
    @Override
    public void close() {
        this.running = false;
        IOUtil.closeQuietly(socket);
    }
}
