/*
 * An asynchronous status read that reports either the status text through onSuccess or
 * onUnavailable.
 */
package com.draratro.songpal.app.controller.concierge;

public interface DeviceStatusGetter {
    void requestStatus(Callback callback);

    interface Callback {
        void onSuccess(String deviceStatus);
        void onUnavailable();
    }
}
