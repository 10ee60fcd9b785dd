/*
 * Small HTTP server that receives GENA notifications on a fixed port. start opens a ServerSocket
 * and runs an HttpServerTask on the task executor. That task accepts connections in a loop and
 * hands each socket to an IOTask on the worker executor. An IOTask reads one request, asks
 * GenaEventProcessor for a status code, writes a single response with "Connection: close" and
 * closes the socket. stop closes the server socket, which ends the accept loop.
 */
package com.draratro.songpal.upnp.gena;

import android.util.SparseArray;

import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.http.HttpMessage;
import com.draratro.songpal.upnp.http.HttpRequest;
import com.draratro.songpal.upnp.http.HttpResponse;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

class GenaHttpServer {

    public static final String TAG = "GenaHttpServer";

    /**
     * Reason phrases for the status line, keyed by code; a code not listed here gives a null
     * phrase.
     */
    private static final SparseArray<String> statusMessages;
    static {
        statusMessages = new SparseArray<String>();
        statusMessages.put(100, "Continue");
        statusMessages.put(101, "Switching Protocols");
        statusMessages.put(200, "OK");
        statusMessages.put(201, "Created");
        statusMessages.put(202, "Accepted");
        statusMessages.put(203, "Non-Authoritative Information");
        statusMessages.put(204, "No Content");
        statusMessages.put(205, "Reset Content");
        statusMessages.put(206, "Partial Content");
        statusMessages.put(300, "Multiple Choices");
        statusMessages.put(301, "Moved Permanently");
        statusMessages.put(302, "Found");
        statusMessages.put(303, "See Other");
        statusMessages.put(304, "Not Modified");
        statusMessages.put(305, "Use Proxy");
        statusMessages.put(307, "Temporary Redirect");
        statusMessages.put(400, "Bad Request");
        statusMessages.put(401, "Unauthorized");
        statusMessages.put(402, "Payment Required");
        statusMessages.put(403, "Forbidden");
        statusMessages.put(404, "Not Found");
        statusMessages.put(405, "Method Not Allowed");
        statusMessages.put(406, "Not Acceptable");
        statusMessages.put(407, "Proxy Authentication Required");
        statusMessages.put(408, "Request Time-out");
        statusMessages.put(409, "Conflict");
        statusMessages.put(410, "Gone");
        statusMessages.put(411, "Length Required");
        statusMessages.put(412, "Precondition Failed");
        statusMessages.put(413, "Request Entity Too Large");
        statusMessages.put(414, "Request-URI Too Large");
        statusMessages.put(415, "Unsupported Media Type");
        statusMessages.put(416, "Requested range not satisfiable");
        statusMessages.put(417, "Expectation Failed");
        statusMessages.put(500, "Internal Server Error");
        statusMessages.put(501, "Not Implemented");
        statusMessages.put(502, "Bad Gateway");
        statusMessages.put(503, "Service Unavailable");
        statusMessages.put(504, "Gateway Time-out");
        statusMessages.put(505, "HTTP Version not supported");
    }

    private final int port;
    private final ExecutorService taskExecutor;
    private final ExecutorService workerExecutor;
    private final GenaEventProcessor eventProcessor;

    /**
     * Replaced on every start; stop closes only the most recent socket.
     */
    private ServerSocket serverSocket;

    GenaHttpServer(final int port,
                   final ExecutorService taskExecutor,
                   final ExecutorService workerExecutor,
                   final GenaEventProcessor eventProcessor) {
        ArgsCheck.notNull(taskExecutor, workerExecutor, eventProcessor);
        this.port = port;
        this.taskExecutor = taskExecutor;
        this.workerExecutor = workerExecutor;
        this.eventProcessor = eventProcessor;
    }

    /**
     * Path that GenaManager hands to SubscribeStatusManager along with the port.
     */
    protected String getCallbackPath() {
        return "/gena/callback";
    }

    protected void start() throws IOException {
        // Closing a still-open earlier socket makes its accept loop exit, so calling start twice
        // leaves only one loop running.
        if (serverSocket != null && !serverSocket.isClosed()) {
            serverSocket.close();
        }
        serverSocket = new ServerSocket(port);
        // Applies to the sockets this server accepts.
        serverSocket.setReceiveBufferSize(4096);
        taskExecutor.execute(new HttpServerTask(serverSocket, this));
    }

    /**
     * Leaves the executors running; GenaManager shuts down the ones it owns.
     */
    protected void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private static class HttpServerTask implements Runnable {

        private final ServerSocket serverSocket;
        /**
         * Weak so that the running task alone does not keep the server reachable; once the server
         * has been collected, the loop logs a warning and exits.
         */
        private final WeakReference<GenaHttpServer> serverRef;

        private HttpServerTask(final ServerSocket serverSocket, final GenaHttpServer server) {
            this.serverSocket = serverSocket;
            this.serverRef = new WeakReference<GenaHttpServer>(server);
        }

        @Override
        public void run() {
            // Ends when stop or a later start closes the socket, or when the thread is
            // interrupted, as shutdownNow does. A thread blocked in accept is woken by closing the
            // socket, not by the interrupt.
            while (!serverSocket.isClosed() && !Thread.interrupted()) {
                final GenaHttpServer server = serverRef.get();
                if (server == null) {
                    SpLog.warn(TAG, "GenaHttpServer exit without explicitly release");
                    break;
                }

                Socket socket = null;
                try {
                    socket = serverSocket.accept();
                    socket.setKeepAlive(false);
                    // Three-second read timeout so a client that stops sending cannot hold a
                    // worker thread indefinitely; the timeout shows up as an IOException in
                    // IOTask.
                    socket.setSoTimeout(3000);
                    socket.setTcpNoDelay(true);

                    server.workerExecutor.execute(server.new IOTask(socket));
                } catch (IOException e) {
                    // Closes a socket that was accepted but whose setup failed. After the server
                    // socket is closed, accept throws here, and the loop condition then ends the
                    // task.
                    IOUtil.closeQuietly(socket);
                }
            }

            IOUtil.closeQuietly(serverSocket);
        }
    }

    private class IOTask implements Runnable {

        private final Socket socket;

        private IOTask(final Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();

                final HttpRequest request = HttpRequest.parse(in);
                final int statusCode;
                // A null from HttpRequest.parse means no usable request was read, so the reply is
                // 400.
                if (request == null) {
                    statusCode = 400;
                } else {
                    statusCode = eventProcessor.handleNotification(request);
                }
                final HttpResponse response = new HttpResponse(HttpMessage.ProtocolVersion.HTTP_1_1, statusCode,
                        statusMessages.get(statusCode));
                response.setHeader("Connection", "close");
                response.setHeader("Server", Upnp.getAvHeaderConfig().getDlnaDoc());

                if (out != null) {
                    out.write(response.toBytes());
                }
            } catch (IOException e) {
                SpLog.logException(TAG, e);
            } finally {
                IOUtil.closeQuietly(out);
                IOUtil.closeQuietly(in);
                IOUtil.closeQuietly(socket);
            }
        }
    }
}
