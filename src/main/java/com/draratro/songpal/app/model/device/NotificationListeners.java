/*
 * Holds one device's Scalar, tandem and UPnP notification listeners. stopAll stops the tandem
 * listener but keeps the reference, releases the UPnP listener and drops it, and leaves the Scalar
 * listener alone. Replacing the tandem listener stops the previous one first.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.protocol.scalar.ScalarNotificationListener;
import com.draratro.songpal.app.protocol.tandem.TandemNotificationListener;
import com.draratro.songpal.app.protocol.upnp.UpnpNotificationListener;

public class NotificationListeners {
    private ScalarNotificationListener scalarListener;
    public TandemNotificationListener tandemListener;
    private UpnpNotificationListener upnpListener;

    /**
     * Afterwards getTandemListener still returns the stopped listener, while getUpnpListener
     * returns null.
     */
    public void stopAll() {
        if (tandemListener != null) {
            tandemListener.stopListening();
        }
        if (upnpListener != null) {
            upnpListener.release();
            upnpListener = null;
        }
    }

    public ScalarNotificationListener getScalarListener() {
        return scalarListener;
    }

    public TandemNotificationListener getTandemListener() {
        return tandemListener;
    }

    public UpnpNotificationListener getUpnpListener() {
        return upnpListener;
    }

    public void setScalarListener(ScalarNotificationListener scalarListener) {
        this.scalarListener = scalarListener;
    }

    /**
     * The old listener is stopped before it is replaced, so two tandem listeners are not left
     * running. Passing null just stops the current one.
     */
    public void setTandemListener(TandemNotificationListener tandemListener) {
        if (this.tandemListener != null) {
            this.tandemListener.stopListening();
        }
        this.tandemListener = tandemListener;
    }

    public void setUpnpListener(UpnpNotificationListener upnpListener) {
        this.upnpListener = upnpListener;
    }

}
