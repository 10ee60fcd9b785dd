/*
 * Tracks GENA event subscriptions by SID and drives their lifecycle over one-shot HTTP
 * connections. subscribe, renew and unsubscribe each send their request on the executor through
 * sendWithRetry. They then hand the result to the scheduler through runOnScheduler, where the
 * subscribers map is updated and the GenaListener is told. A successful subscribe or renew records
 * an expiry time and calls scheduleExpiry, which queues a renew shortly before that time and a
 * removal at it. Every change this class makes to subscribers happens in a task run on the
 * scheduler, while getListener, renew and unsubscribe read the map from the calling thread.
 */
package com.draratro.songpal.upnp.gena;

import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.http.HttpRequest;
import com.draratro.songpal.upnp.http.HttpResponse;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manager to keep track of each GENA subscription and do related works.
 *
 */
final class SubscribeStatusManager {
    static final String TAG = SubscribeStatusManager.class.getSimpleName();
    /**
     * Maps SID to its Subscriber. An entry is added only after a subscribe response carries both a
     * SID and a positive TIMEOUT, and it is removed on expiry or after an unsubscribe.
     */
    final Map<String, Subscriber> subscribers = new HashMap<>(0);
    private final int callbackPort;
    private final String callbackPath;
    private final ExecutorService executor;
    private final ScheduledExecutorService scheduler;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * Constructor
     *
     * @param callbackPath   path of CALLBACK url
     * @param callbackPort   port of CALLBACK url
     * @param connectTimeout timeout to connect, in millisecond
     * @param readTimeout    timeout to read response, in millisecond
     * @param scheduler      scheduler for operations require multiple phases.
     * @param executor       executor for subscribe, renew, unsubscribe operations.
     */
    public SubscribeStatusManager(String callbackPath, int callbackPort, int connectTimeout,
                                  int readTimeout, ScheduledExecutorService scheduler,
                                  ExecutorService executor) {
        this.callbackPath = callbackPath;
        this.callbackPort = callbackPort;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.scheduler = scheduler;
        this.executor = executor;
    }

    private void addCallbackHeader(HttpRequest request, InetAddress address) {
        String addressStr = address.toString();
        int idx = addressStr.indexOf("/");
        String hostName = addressStr.substring(idx + 1);
        URL callbackUrl;
        try {
            callbackUrl = new URL("http", addressStr.substring(idx + 1), callbackPort, callbackPath);
        } catch (MalformedURLException e) {
            SpLog.error(TAG, "MalformedURLException: " + hostName + ", " + callbackPort + ", "
                    + callbackPath);
            // The request is still sent, just without a CALLBACK header.
            return;
        }
        request.setHeader("CALLBACK", "<" + callbackUrl.toString() + ">");
    }

    /**
     * Schedule expiry event for subscription
     *
     * @param sid    subscription ID
     * @param expiry epoch in milliseconds
     */
    final void scheduleExpiry(final String sid, final long expiry) {
        // An expiry more than 10 ms in the past queues neither a renew nor a removal.
        if (expiry <= System.currentTimeMillis() - 10) {
            // expired in the past
            return;
        }

        // The renew is aimed 20 s before expiry. With expiry 300 s ahead, the renew runs after
        // 280000 ms and the removal after 300000 ms.
        long actRenewDelay = expiry - 20 * 1000 - System.currentTimeMillis();
        long actExpireDelay = expiry - System.currentTimeMillis();

        // With under 20 s left, the renew moves to 10 ms before expiry; for example, 15000 ms left
        // gives a renew after 14990 ms. A negative delay is treated by ScheduledExecutorService as
        // zero.
        if (actRenewDelay < 0) {
            // now for renew
            actRenewDelay = actExpireDelay - 10;
        }
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Subscriber sub = subscribers.get(sid);

                if (sub == null) {
                    // unsubscribed already
                    return;
                }

                // A later renew raised the stored expiry and queued its own tasks, so this older
                // task stands down.
                if (sub.expiry > expiry) {
                    // renewed already
                    return;
                }

                renew(sid);
            }

        }, actRenewDelay, TimeUnit.MILLISECONDS);

        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Subscriber sub = subscribers.get(sid);

                if (sub == null) {
                    // unsubscribed already
                    return;
                }

                // Same staleness check as the renew task, so a renewed subscription is not dropped
                // by its earlier deadline.
                if (sub.expiry > expiry) {
                    // renewed already
                    return;
                }

                SpLog.info(TAG, "GENA subscription expired " + sid);
                // The listener is told before the entry is removed.
                sub.listener.onUnsubscribed(sid);

                // remove from subscriber list
                subscribers.remove(sid);
            }

        }, actExpireDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * The URL is parsed only to validate it and to take HOST, which holds the host without the
     * port. The request line carries the full eventSubURL as its URI. A malformed URL throws an
     * unchecked exception, which the IOException retry in sendWithRetry does not catch.
     */
    private HttpRequest createRequest(String eventSubURL, String method) {
        URL url;

        try {
            url = new URL(eventSubURL);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Illegal eventSubURL: " + eventSubURL);
        }

        HttpRequest request = new HttpRequest(method, eventSubURL);

        request.setHeader("HOST", url.getHost());
        request.setHeader("User-Agent", Upnp.getAvHeaderConfig().getDlnaDoc());
        request.setHeader("X-AV-Physical-Unit-Info", Upnp.getAvHeaderConfig().toPaHeaderString());
        request.setHeader("X-AV-Client-Info", Upnp.getAvHeaderConfig().toAvHeaderString());
        request.setHeader("Content-Length", "0");
        // Matches sendRequest, which opens a fresh socket for each request.
        request.setHeader("Connection", "close");
        return request;
    }

    /**
     * @param eventSubURL event subscription URL
     * @param sid         ID of subscription
     * @return GENA message to renew the subscription for eventSubURL
     */
    final HttpRequest createRenewRequest(String eventSubURL, String sid) {
        HttpRequest request = createRequest(eventSubURL, "SUBSCRIBE");
        request.setHeader("SID", sid);
        // Asks for 300 s; the lifetime actually used comes from the TIMEOUT in the response.
        request.setHeader("TIMEOUT", "Second-300");
        return request;
    }

    /**
     * @param eventSubURL event subscription URL
     * @return GENA message to subscribe for eventSubURL
     */
    private HttpRequest createSubscribeRequest(String eventSubURL) {
        HttpRequest request = createRequest(eventSubURL, "SUBSCRIBE");
        // NT marks an initial subscription, while a renewal carries SID instead. CALLBACK is added
        // later in sendRequest because it needs the socket's local address.
        request.setHeader("NT", "upnp:event");
        request.setHeader("TIMEOUT", "Second-300");
        return request;
    }

    /**
     * @param eventSubURL event subscription URL
     * @param sid         ID of subscription
     * @return GENA message to unsubscribe for eventSubURL
     */
    private HttpRequest createUnsubscribeRequest(String eventSubURL, String sid) {
        HttpRequest request = createRequest(eventSubURL, "UNSUBSCRIBE");
        request.setHeader("SID", sid);
        return request;
    }

    /**
     * Send HttpRequest, and get HttpResponse.
     *
     * @param eventSubURL      URL of subscription.
     * @param request          request to send.
     * @param addCallbackHeder Add CALLBACK header if true
     */
    private HttpResponse sendRequest(String eventSubURL, HttpRequest request, boolean addCallbackHeder) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        Socket socket = null;

        try {
            socket = new Socket();

            // The binder gets the socket before connect, so it can choose the network the
            // connection uses.
            if (Upnp.getNetworkBinder() != null) {
                Upnp.getNetworkBinder().bindSocket(socket);
            }

            socket.setTcpNoDelay(true);
            socket.setKeepAlive(false);
            socket.setSoTimeout(readTimeout);

            URL url = new URL(eventSubURL);
            // A URL without an explicit port uses the scheme default, 80 for http.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), connectTimeout);

            // The callback address is known only after connect. setHeader replaces any earlier
            // value, so a retry of the same request rewrites CALLBACK for its own connection.
            if (addCallbackHeder) {
                addCallbackHeader(request, socket.getLocalAddress());
            }

            out = socket.getOutputStream();
            in = socket.getInputStream();

            out.write(request.toBytes());
            out.flush();

            // Returns null when the status line does not parse. Callers treat that as a failed
            // operation, not an IOException, so it is not retried.
            return HttpResponse.parse(in);
        } finally {
            IOUtil.closeQuietly(socket);
            IOUtil.closeQuietly(out);
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Wrapper for sendRequest(), which retry if IOException thrown in sendRequest();
     */
    final HttpResponse sendWithRetry(String eventSubURL, HttpRequest request, boolean addCallbackHeder)
            throws IOException {
        // Up to three attempts, retried only on IOException. The third failure is rethrown, and a
        // null parse result is returned at once.
        for (int cnt = 0; cnt < 3; cnt++) {
            try {
                return sendRequest(eventSubURL, request, addCallbackHeder);
            } catch (IOException ex) {
                SpLog.logException(TAG, ex);
                if (cnt == 2) {
                    throw ex;
                }
            }
        }
        return null; // only to satisfy the compiler
    }

    /**
     * Runs the operation on the scheduler.
     */
    final void runOnScheduler(Runnable runnable) {
        try {
            // A rejected task is logged and dropped, so any listener callback inside it never
            // happens.
            scheduler.execute(runnable);
        } catch (RejectedExecutionException ex) {
            // probably scheduler already shut down
            SpLog.logException(TAG, ex);
        }
    }

    /**
     * @param timeoutStr "Second-N"
     * @return Timeout specified in timeoutStr
     */
    static int parseTimeout(String timeoutStr) {
        // For example, "Second-300" gives 300. An absent value, "infinite", or a differently cased
        // "second-300" gives 0, which callers treat as failure.
        if (TextUtils.isEmpty(timeoutStr)) {
            return 0;
        }
        Pattern pattern = Pattern.compile("Second-(\\d+)");
        Matcher matcher = pattern.matcher(timeoutStr);

        if (matcher.matches()) {
            return TextUtils.parseInt(matcher.group(1));
        }

        return 0;
    }

    /**
     * Process the response of subscribe request
     *
     * @param eventSubURL
     * @param listener
     * @param response
     */
    private void handleSubscribeResponse(final String eventSubURL, final GenaListener listener,
                                         final HttpResponse response) {
        runOnScheduler(new Runnable() {
            @Override
            public void run() {

                if (response == null) {
                    listener.onUnsubscribed(null);
                    return;
                }

                final String sid = response.getHeaderValue("SID");
                int timeoutSec = parseTimeout(response.getHeaderValue("TIMEOUT"));

                // Without a SID or a positive timeout, nothing is stored and the listener hears
                // onUnsubscribed(null).
                if (sid == null || timeoutSec <= 0) {
                    // failed to subscribe
                    listener.onUnsubscribed(null);
                    return;
                }

                // For example, a TIMEOUT of 300 gives an expiry of now plus 300000 ms.
                long expiry = System.currentTimeMillis() + timeoutSec * 1000;
                Subscriber subscriber = new Subscriber(listener, eventSubURL, expiry);
                // The entry is stored before scheduleExpiry runs, so the tasks it queues can find
                // it by SID.
                subscribers.put(sid, subscriber);
                listener.onSubscribed(sid, expiry);
                scheduleExpiry(sid, expiry);
            }
        });
    }

    /**
     * @param sid
     * @return GenaListener of subscription
     */
    public GenaListener getListener(String sid) {
        // Returns null for an unknown or already removed SID.
        Subscriber subscriber = subscribers.get(sid);

        if (subscriber != null) {
            return subscriber.listener;
        }

        return null;
    }

    /**
     * Renew the subscription denoted by sid
     *
     * @param sid ID of subscription
     * @return true if the renewal was started, false if there is no such subscription
     */
    boolean renew(final String sid) {
        // Returning true means only that the request was queued. Success shows up as
        // onResubscribed; a failure is only logged, and the existing removal task still ends the
        // subscription at its old expiry.
        SpLog.debug(TAG, "renew : " + sid);
        final Subscriber subscriber = subscribers.get(sid);

        if (subscriber == null) {
            return false;
        }

        executor.execute(new Runnable() {
            public void run() {
                try {
                    final HttpResponse response = sendWithRetry(subscriber.eventUrl,
                            createRenewRequest(subscriber.eventUrl, sid), false);

                    if (response == null) {
                        SpLog.warn(TAG, "Failed to renew: " + subscriber.eventUrl);
                        return;
                    }

                    runOnScheduler(new Runnable() {
                        @Override
                        public void run() {
                            int timeout = parseTimeout(response.getHeaderValue("TIMEOUT"));

                            // The containsKey check skips the update if an unsubscribe or expiry
                            // removed the entry while the request was in flight. A zero timeout
                            // leaves the old expiry, so the pending removal still fires.
                            if (timeout > 0 && subscribers.containsKey(sid)) {
                                long expiry = System.currentTimeMillis() + timeout * 1000;
                                // Raising the stored expiry makes the previously queued renew and
                                // removal tasks see themselves as stale.
                                subscribers.get(sid).expiry = expiry;
                                subscriber.listener.onResubscribed(sid, expiry);
                                scheduleExpiry(sid, expiry);
                            }
                        }
                    });
                } catch (IOException ex) {
                    SpLog.logException(TAG, ex);
                }
            }
        });
        return true;
    }

    /**
     * Subscribe
     *
     * @param eventSubURL URL to subscribe
     * @param listener    listener to be called for subscription events
     */
    void subscribe(final String eventSubURL, final GenaListener listener) {
        // Each failure path ends in onUnsubscribed(null). The failures at the null response and
        // the IOException call it on the executor thread, while the other outcomes are reported
        // from the scheduler.
        SpLog.debug(TAG, "subscribe: " + eventSubURL);

        executor.execute(new Runnable() {
            public void run() {
                try {
                    final HttpResponse response = sendWithRetry(eventSubURL,
                            createSubscribeRequest(eventSubURL), true);

                    if (response == null) {
                        listener.onUnsubscribed(null);
                        return;
                    }

                    handleSubscribeResponse(eventSubURL, listener, response);
                } catch (IOException ex) {
                    listener.onUnsubscribed(null);
                }
            }
        });
    }

    /**
     * @param sid ID of subscription
     * @return true if the unsubscription was started, false if there is no such subscription
     */
    boolean unsubscribe(final String sid) {
        SpLog.debug(TAG, "unsubscribe: " + sid);
        // Returns false for an unknown SID. Otherwise the entry is removed on the scheduler after
        // the UNSUBSCRIBE attempt, whether or not it succeeded.
        final Subscriber subscriber = subscribers.get(sid);

        if (subscriber == null) {
            return false;
        }

        // Captured here so the background task does not need to read the map again.
        final String eventUrl = subscriber.eventUrl;

        executor.execute(new Runnable() {
            public void run() {
                try {
                    sendWithRetry(eventUrl, createUnsubscribeRequest(eventUrl, sid), false);
                } catch (IOException ex) {
                    SpLog.logException(TAG, ex);
                    // continue below
                } finally {
                    runOnScheduler(new Runnable() {
                        @Override
                        public void run() {
                            // Only the task that actually removes the entry notifies, so this path
                            // and the expiry task never both call onUnsubscribed for one SID.
                            Subscriber removed = subscribers.remove(sid);
                            if (removed != null) {
                                removed.listener.onUnsubscribed(sid);
                            }
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Per-subscription record. Only expiry changes, and renew raises it to mark older scheduled
     * tasks as stale.
     */
    static class Subscriber {
        final GenaListener listener;
        final String eventUrl;
        long expiry;

        private Subscriber(GenaListener listener, String eventUrl, long expiry) {
            this.listener = listener;
            this.eventUrl = eventUrl;
            this.expiry = expiry;
        }
    }
}
