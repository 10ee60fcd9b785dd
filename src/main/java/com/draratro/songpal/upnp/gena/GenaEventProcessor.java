/*
 * Checks an incoming GENA notification request and hands its parsed event to the listener
 * registered for the request's SID. handleNotification checks the NT, NTS and SID headers in that
 * order, then looks up the listener through GenaListenerInfo, then parses the body with
 * GenaEventParser. It returns the HTTP status code the server should send back. The listener runs
 * on the given executor, or on the calling thread when the executor is null.
 */
package com.draratro.songpal.upnp.gena;

import com.draratro.songpal.upnp.http.HttpRequest;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.xmlpull.v1.XmlPullParserException;

class GenaEventProcessor {

    private static final String TAG = "GenaEventProcessor";

    interface GenaListenerInfo {
        GenaListener getListener(final String subscriptionId);
    }

    private final GenaListenerInfo listenerInfo;
    private final ExecutorService executor;


    public GenaEventProcessor(final GenaListenerInfo listenerInfo, final ExecutorService executor) {
        this.listenerInfo = listenerInfo;
        this.executor = executor;
    }

    /**
     * A missing NT or NTS gives 400. Wrong header values, an empty SID, an unknown subscription or
     * unparseable XML give 412. A request without a body still gets 200 and notifies nobody. An
     * IOException from reading the body propagates to the caller.
     */
    public int handleNotification(final HttpRequest request) throws IOException {
        final String nt = request.getHeaderValue("NT");
        final String nts = request.getHeaderValue("NTS");
        if (nt == null || nts == null) {
            return 400;
        }
        if (!"upnp:event".equals(nt) || !"upnp:propchange".equals(nts)) {
            return 412;
        }

        final String sid = request.getHeaderValue("SID");
        if (TextUtils.isEmpty(sid)) {
            return 412;
        }

        final GenaListener listener = listenerInfo.getListener(sid);
        if (listener == null) {
            return 412;
        } else {
            if (request.getEntity() == null) {
                return 200;
            }
            final InputStream entityStream = request.getEntity().openStream();
            try {
                final GenaEvent event = GenaEventParser.parse(entityStream);
                SpLog.debug(TAG, "[GENA] " + sid + event);
                final Executor executor = this.executor;
                if (executor == null) {
                    // With no executor, the listener runs before this method returns, so the HTTP
                    // reply waits until the listener finishes.
                    listener.onEvent(event);
                } else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(event);
                        }
                    });
                }
                return 200;
            } catch (XmlPullParserException e) {
                return 412;
            }
        }
    }

}
