/*
 * Keeps remote listeners in a RemoteCallbackList and sends each event to all of them as bytes.
 */
package com.draratro.huey.dlna;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class HueyGenaObserver {
    static final String TAG = "Huey";

    private final RemoteCallbackList<IHueyGenaEventListener> mGenaEventListener
            = new RemoteCallbackList<IHueyGenaEventListener>();

    public void notifyListeners(HueyGenaEvent event) {
        // beginBroadcast must be paired with finishBroadcast. Items are walked from the last index
        // down, the event is serialized again for each listener, and a RemoteException is ignored
        // so the rest still receive it.
        int N = mGenaEventListener.beginBroadcast();
        while (N > 0) {
            N--;

            try {
                mGenaEventListener.getBroadcastItem(N).onEvent(event.toByteArray());
            } catch (RemoteException e) {
                // Ignore
            }
        }

        mGenaEventListener.finishBroadcast();
    }

    public void registerListener(IHueyGenaEventListener listener) {
        mGenaEventListener.register(listener);
    }

    public void unregisterListener(IHueyGenaEventListener listener) {
        mGenaEventListener.unregister(listener);
    }
}
