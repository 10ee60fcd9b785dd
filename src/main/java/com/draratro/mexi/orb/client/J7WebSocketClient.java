/*
 * Runs an Orb client connection over a Jetty 7 websocket, with one static factory shared by every
 * instance. connect sets the method handler and acquires a client under factoryLock, starting the
 * factory if needed and counting opens. It then copies the caller's cookies as name/value pairs
 * and opens the socket on a peer-context task. WebSocketEventHandler receives Jetty's callbacks:
 * onOpen stores the connection and caps the text message size, text frames go to processMessage,
 * and onClose clears the connection, notifies the base class and releases one factory count. send
 * and close do their work on other threads, and a static block routes Jetty's logging into
 * OrbLogger.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;

class J7WebSocketClient extends AbstractWebSocketClient {
    // For debug
    private static final String TAG = "J7WebSocketClient";

    private static final J7WebSocketClientFactory factory = new J7WebSocketClientFactory();
    /**
     * Number of clients created from the shared factory and not yet released; connect and onClose
     * change it only while holding factoryLock.
     */
    private static int openCount = 0;
    private static final Object factoryLock = new Object();

    static {
        // for JettyLog Redirection
        final String klass =
            "org.eclipse.jetty.util.log.class";

        // Both the system property and the direct setLog call point Jetty's logging at
        // OrbJettyLogger.
        System.setProperty(klass, OrbJettyLogger.class.getName());
        Log.setLog(new OrbJettyLogger());
    }

    private final PeerContext peerContext;

    private final WebSocketEventHandler eventHandler;
    private int connectTimeout;

    /**
     * Set in onOpen and cleared in onClose; isOpen and send treat a non-null value as an open
     * connection.
     */
    private WebSocket.Connection connection = null;

    private final URI uri;

    J7WebSocketClient(OrbClient orbClient, InternalConnectionHandler connectionHandler, int connectTimeout) {
        super(orbClient, connectionHandler);
        this.eventHandler = new WebSocketEventHandler();
        this.peerContext = orbClient.getPeerContext();
        this.uri = orbClient.getUri();
        this.connectTimeout = connectTimeout;
    }

    // Internal WebSocketClient Factory
    private WebSocketClient acquireWebSocketClient() {
        // The caller holds factoryLock. If start throws, releaseFactory runs and the base class is
        // told the connection closed; the null return makes connect answer ILLEGAL_STATE.
        if (!factory.isStarted()) {
            try {
                OrbLogger.debug(TAG, uri, "WebSocketClientFactory.start()");
                factory.start();
            } catch (Exception e) {
                releaseFactory();
                notifyClosed();
                return null;
            }
        }

        WebSocketClient client = factory.createClient(peerContext.getRawConnectionExposure());
        // Each created client adds one here; the matching decrement happens in onClose.
        openCount++;

        return client;
    }
    private void releaseFactory() {
        // Example: two open connections give openCount 2. The first close drops it to 1 and
        // returns early; the second drops it to 0 and destroys the factory.
        openCount--;

        if (openCount > 0) { return; }

        // Reached whenever the count is zero or below, so a negative count is reset to zero
        // instead of being carried into the next acquire.
        openCount = 0;
        OrbLogger.debug(TAG, uri, "WebSocketClientFactory.destroy()");
        factory.destroy();
    }

    @Override
    public void close() {
        OrbLogger.debug(TAG, uri, "close");
        super.close();

        // The connection is closed on a fresh thread, so close returns without waiting on Jetty.
        // Copying the field to a local avoids a null between the check and the call if onClose
        // clears it meanwhile.
        ThreadingUtil.runInNewThread(new Runnable() {
            @Override
            public void run() {
                WebSocket.Connection con = connection;
                if (con != null) {
                    con.close();
                }
            }
        });
    }

    @Override
    boolean isOpen() {
        return connection != null;
    }

    @Override
    public Status connect(List<HttpCookie> cookieList, ReceivedMethodHandler handler) {
        super.setMethodHandler(handler);

        // The shared factory is acquired under a lock.
        WebSocketClient client;
        synchronized(factoryLock) {
            client = acquireWebSocketClient();
            if (client == null) {
                return Status.ILLEGAL_STATE;
            }
        }

        // Set before open so the subprotocol goes out in the handshake request.
        client.setProtocol("v10.webapi.scalar.draratro.com");

        // Apply customized cookies
        if (cookieList == null || cookieList.size() == 0) {
            OrbLogger.verboseDetailAt(TAG, uri, "open without cookie", uri.getHost());
        } else {
            OrbLogger.verboseDetailAt(TAG, uri, "open with " + cookieList.size() + " cookie(s)", uri.getHost());

            // Only name and value are copied, dropping domain and path; a later cookie with the
            // same name overwrites an earlier one.
            Map<String, String> cookies = client.getCookies();
            for (HttpCookie cookie : cookieList) {
                cookies.put(cookie.getName(), cookie.getValue());
            }
        }

        // connect returns OK before the handshake finishes. The result arrives later through
        // onOpen or onClose, or through notifyClosed when open throws.
        ThreadingUtil.executeTask(peerContext, new OpenConnectionRunnable(client));

        return Status.OK;
    }

    private class OpenConnectionRunnable implements Runnable {
        private final WebSocketClient client;
        public OpenConnectionRunnable(WebSocketClient client) {
            this.client = client;
        }
        @Override
        public void run() {
            OrbLogger.verboseDetailAt(TAG, uri, "ConnectionTimeout", connectTimeout + "[msec]");
            try {
                // Blocks this task for up to connectTimeout milliseconds while the handshake
                // completes.
                client.open(uri, eventHandler, connectTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                OrbLogger.warningAt(TAG, uri, "Open: InterruptedException");
                notifyClosed();
            } catch (TimeoutException e) {
                OrbLogger.warningAt(TAG, uri, "Open: TimeoutException");
                notifyClosed();
            } catch (IOException e) {
                OrbLogger.warningAt(TAG, uri, "Open: IOException");
                notifyClosed();
            }
        }
    }

    @Override
    Status send(final int id, final String message) {
        OrbLogger.verboseAt(TAG, uri, "sendMessage: " + id);

        ThreadingUtil.executeTask(peerContext, new Runnable() {
            @Override
            public void run() {
                // On an IOException, a synthetic error reply with the same id is fed to
                // processMessage so the pending request still gets an answer. For example, id 12
                // yields {"id":12,"error":[6,"Illegal State"]}.
                if (connection != null) {
                    try {
                        connection.sendMessage(message);
                    } catch (IOException e) {
                        final String message = "{\"id\":" + id + ",\"error\":[6,\"Illegal State\"]}";
                        processMessage(message);
                    }
                } else { // connection == null
                    OrbLogger.warningAt(TAG, uri, "Connection is closed: " + id);
                    // With no connection the message is dropped and the base class is told the
                    // connection closed.
                    J7WebSocketClient.super.notifyClosed();
                }
            }
        });

        return Status.OK;
    }

    private final class WebSocketEventHandler implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage {
        @Override
        public void onMessage(String data) {
            OrbLogger.debugDetailAt(TAG, uri, "onMessage", data);

            J7WebSocketClient.super.processMessage(data);
        }

        @Override
        public void onMessage(byte[] data, int offset, int length) {
            // Binary frames are not expected
            OrbLogger.warningAt(TAG, uri, "onMessage(binary frame)");

            // Binary frames are otherwise ignored; the connection is closed only when the global
            // setting asks for it.
            if (OrbGlobalSettings.WebSocketSettings.isUnsupportedDataClose()) {
                close();
            }
        }

        @Override
        public void onClose(int closeCode, String message) {
            OrbLogger.verboseAt(TAG, uri, "onClose");
            // Cleared before notifying, so isOpen already reports false when listeners run.
            connection = null;
            J7WebSocketClient.super.notifyClosed();

            synchronized (factoryLock) {
                releaseFactory();
            }
        }

        @Override
        public void onOpen(WebSocket.Connection con) {
            OrbLogger.verboseAt(TAG, uri, "onOpen");

            connection = con;

            int defaultMaxTextMessageSize = OrbGlobalSettings.getMaxSize();
            // Example: a configured maximum of 65536 gives 65535; a value of 1 or less is used
            // unchanged.
            int maxTextMessageSize = (defaultMaxTextMessageSize > 1)? defaultMaxTextMessageSize - 1: defaultMaxTextMessageSize;
            connection.setMaxTextMessageSize(maxTextMessageSize);

            J7WebSocketClient.super.notifyOpened();
        }
    }


    /**
     * Forwards Jetty logging to OrbLogger. Text messages go out at verbose level with their format
     * arguments unused, and any non-null throwable is logged as an exception whatever its level.
     * getLogger returns this same instance, so every named Jetty logger shares it.
     */
    private static class OrbJettyLogger implements org.eclipse.jetty.util.log.Logger {

        @Override
        public String getName() {
            return this.getClass().getName();
        }

        @Override
        public void warn(String msg, Object... args) {
            OrbLogger.verboseDetail("Jetty", "warn", msg);
        }

        @Override
        public void warn(Throwable thrown) {
            if (thrown != null)
                OrbLogger.exception("Jetty", thrown);
        }

        @Override
        public void warn(String msg, Throwable thrown) {
            if (thrown != null)
                OrbLogger.exception("Jetty", thrown);
        }

        @Override
        public void info(String msg, Object... args) {
            OrbLogger.verboseDetail("Jetty", "info", msg);
        }

        @Override
        public void info(Throwable thrown) {
            if (thrown != null)
                OrbLogger.exception("Jetty", thrown);
        }

        @Override
        public void info(String msg, Throwable thrown) {
            if (thrown != null)
                OrbLogger.exception("Jetty", thrown);
        }

        @Override
        public boolean isDebugEnabled() {
            // Jetty's debug state follows OrbLogger's verbose flag; setDebugEnabled below has no
            // effect.
            return OrbLogger.isVerboseEnabled();
        }

        @Override
        public void setDebugEnabled(boolean enabled) {
            // do nothing
        }

        @Override
        public void debug(String msg, Object... args) {
            OrbLogger.verboseDetail("Jetty", "debug", msg);
        }

        @Override
        public void debug(Throwable thrown) {
            if (thrown != null)
                OrbLogger.exception("Jetty", thrown);
        }

        @Override
        public void debug(String msg, Throwable thrown) {
            if (thrown != null)
                OrbLogger.exception("Jetty", thrown);
        }

        @Override
        public org.eclipse.jetty.util.log.Logger getLogger(String name) {
            return this;
        }

        @Override
        public void ignore(Throwable ignored) {
            if (ignored != null)
                OrbLogger.exception("Jetty", ignored);
        }
    }
}
