/*
 * Shares one GENA subscription for an event URL among any number of EventListeners. The first
 * addListener subscribes through GenaManager, and removing the last listener unsubscribes. The
 * inner GenaListener receives the manager's callbacks, records the current SID, and forwards
 * events to a snapshot of the listeners. Its callbacks also reconcile the state when a
 * subscription completes after every listener has left, or ends while listeners remain. It holds
 * the proxy only weakly, so once the proxy is collected, callbacks just log.
 */
package com.draratro.songpal.upnp.client;

import com.draratro.songpal.upnp.gena.GenaEvent;
import com.draratro.songpal.upnp.gena.GenaListener;
import com.draratro.songpal.upnp.gena.GenaManager;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class GenaEventProxy {
    private final static String TAG = GenaEventProxy.class.getSimpleName();
    /**
     * One inner listener is reused for every subscribe, so its sid always belongs to this proxy's
     * latest subscription.
     */
    private InnerGenaListener genaListener;
    private final List<EventListener> listeners = new ArrayList<>();
    private final String url;

    GenaEventProxy(String url) {
        genaListener = new InnerGenaListener(this);
        this.url = url;
    }

    private void doSubscribe(){
        SpLog.debug(TAG, "doSubscribe: " + url);
        GenaManager genaManager = GenaManager.getInstance();
        // Without a GenaManager instance, subscribing is skipped silently; SoapClient.subscribe
        // checks for the instance before adding a listener.
        if (genaManager != null) {
            genaManager.subscribe(url, genaListener);
        }
    }

    private void doUnsubscribe(){
        SpLog.debug(TAG, "doUnsubscribe: " + url);
        // The SID exists only after the manager has reported a subscription. Before that this only
        // warns, and onSubscribed unsubscribes if no listener remains by then.
        if (genaListener.sid != null){
            GenaManager genaManager = GenaManager.getInstance();
            if (genaManager != null && !genaManager.unsubscribe(genaListener.sid)) {
                SpLog.warn(TAG, "Unsubscribe returns false");
            }
        } else {
            SpLog.warn(TAG, "doUnsubscribe: SID is null");
        }
    }

    synchronized void addListener(EventListener listener) {
        // The manager is called only on the change from zero to one listener. A listener added
        // twice is stored twice, and ArrayList.remove removes one occurrence, so the subscription
        // lasts until both copies are removed.
        if (listeners.size() == 0) {
            doSubscribe();
        }
        listeners.add(listener);
    }

    void notifyListeners(GenaEvent aGenaEvent) {
        List<EventListener> list;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it, so a listener may add
            // or remove listeners from inside onEvent without a ConcurrentModificationException.
            list = new ArrayList<EventListener>(listeners);
        }

        for (EventListener l : list) {
            l.onEvent(aGenaEvent);
        }
    }

    synchronized void removeListener(EventListener listener) {
        listeners.remove(listener);
        // Removing a listener that is not present from an already empty list still calls
        // doUnsubscribe.
        if (listeners.size() == 0) {
            doUnsubscribe();
        }
    }

    synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    private static class InnerGenaListener implements GenaListener {
        private String sid;
        /**
         * A weak reference, so the manager holding this listener does not keep the proxy alive.
         */
        private final WeakReference<GenaEventProxy> proxyRef;

        private InnerGenaListener(GenaEventProxy proxy) {
            proxyRef = new WeakReference<>(proxy);
        }

        @Override
        public void onEvent(GenaEvent event) {
            GenaEventProxy proxy = proxyRef.get();
            if (proxy != null) {
                proxy.notifyListeners(event);
                return;
            }
            SpLog.warn(TAG, "GenaEventProxy may leaked without explicit removeSubscribe." + sid);
        }

        @Override
        public void onSubscribed(String sid, long timeout) {
            // The SID is recorded before the proxy check, so a pending unsubscribe has an ID to
            // use.
            this.sid = sid;
            GenaEventProxy proxy = proxyRef.get();
            if (proxy != null) {
                SpLog.info(TAG, "onStateRenewed: " + sid + "," + proxy.url);
                // The proxy lock makes the emptiness check and the unsubscribe atomic with respect
                // to addListener and removeListener.
                synchronized (proxy) {
                    if (proxy.isEmpty()) {
                        proxy.doUnsubscribe();
                    }
                }
                return;
            }
            SpLog.warn(TAG, "GenaEventProxy may leaked without explicit removeSubscribe." + this.sid);
        }

        @Override
        public void onUnsubscribed(String sid) {
            this.sid = null;
            GenaEventProxy proxy = proxyRef.get();
            if (proxy != null) {
                SpLog.info(TAG, "onStateUnsubscribed: " + sid + ", " + proxy.url);
                // An unsubscribe that carries a SID while listeners remain triggers a new
                // subscription, so those listeners keep receiving events.
                if (sid != null && !proxy.isEmpty()) {
                    proxy.doSubscribe();
                    SpLog.warn(TAG, "Retry Subscribe: listener still here");
                }
                return;
            }
            SpLog.info(TAG, "GenaEventProxy unsubscribed" + this.sid);
        }

        @Override
        public void onResubscribed(String sid, long timeout) {
            // A renewal may return a new SID, and later unsubscribes need the current one.
            this.sid = sid;
            GenaEventProxy proxy = proxyRef.get();
            if (proxy != null) {
                SpLog.info(TAG, "onStateSubscribed: " + proxy.url + ", SID: " + this.sid);
                return;
            }
            SpLog.warn(TAG, "GenaEventProxy may leaked without explicit removeSubscribe." + this.sid);
        }
    }
}
