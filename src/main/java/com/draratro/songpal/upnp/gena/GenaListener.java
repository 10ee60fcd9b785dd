/*
 * Callbacks one subscriber receives: subscribe, renew and unsubscribe outcomes with the SID, plus
 * every event delivered for it.
 */
package com.draratro.songpal.upnp.gena;

public interface GenaListener {
    void onSubscribed(String sid, long timeout);
    void onResubscribed(String sid, long timeout);
    void onEvent(GenaEvent event);
    void onUnsubscribed(String sid);
}
