package com.draratro.huey.dlna.dmr.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.huey.dlna.Log;

import java.util.HashMap;

/**
 * Bound service exposing IDmrPlayer. Each call names a player by iid and goes to
 * getController(iid), which subclasses override. The service also relays controller events to the
 * client callbacks kept for that iid.
 */
public class DmrPlayerService extends Service {
    protected static final String TAG = "Huey";

    /**
     * Keyed by iid, with one RemoteCallbackList per player instance created on first use. The map
     * is static, so every service instance shares it.
     */
    protected static final HashMap<Integer, RemoteCallbackList<IDmrPlayerCallback>>
        mCallbacks = new HashMap<Integer, RemoteCallbackList<IDmrPlayerCallback>>();

    /**
     * Stub methods run on binder threads, not on the main thread.
     */
    protected final IDmrPlayer.Stub mBinder =
        new IDmrPlayer.Stub() {
        @Override
        public String availablePlaySpeed(int iid) {
            return getController(iid).availablePlaySpeed();
        }

        @Override
        public int getCurrentPosition(int iid) {
            return getController(iid).getCurrentPosition();
        }

        @Override
        public boolean getMute(int iid) {
            return getController(iid).getMute();
        }

        @Override
        public int getPlayerCapabilities(int iid) {
            return getController(iid).getPlayerCapabilities();
        }

        @Override
        public int getState(int iid) {
            return getController(iid).getState();
        }

        @Override
        public float getVolume(int iid, int which) {
            return getController(iid).getVolume(which);
        }

        @Override
        public void pause(int iid) {
            getController(iid).pause();
        }

        @Override
        public void registerCallback(int iid, IDmrPlayerCallback cb) {
            // sanity check
            if (cb == null) {
                // A null callback is ignored silently rather than throwing.
                return;
            }

            synchronized (mCallbacks) {
                if (!mCallbacks.containsKey(iid)) {
                    mCallbacks.put(iid, new RemoteCallbackList<IDmrPlayerCallback>());
                }

                mCallbacks.get(iid).register(cb);
            }

            // Registers this service with the controller so its events reach these callbacks. The
            // controller keeps one entry however many callbacks register.
            getController(iid).registerService(DmrPlayerService.this);
        }

        @Override
        public void seekTo(int iid, int ms) {
            getController(iid).seekTo(ms);
        }

        @Override
        public void setDataSource(int iid, String uri, String didlMetaData) {
            getController(iid).setDataSource(uri, didlMetaData);
        }

        @Override
        public void setMute(int iid, boolean onoff) {
            getController(iid).setMute(onoff);
        }

        @Override
        public void setNextDataSource(int iid, String uri, String didlMetaData) {
            getController(iid).setNextDataSource(uri, didlMetaData);
        }

        @Override
        public int setPlaySpeed(int iid, String newState) {
            return getController(iid).setPlaySpeed(newState);
        }

        @Override
        public void setVolume(int iid, float left, float right) {
            getController(iid).setVolume(left, right);
        }

        @Override
        public void start(int iid) {
            getController(iid).play();
        }

        @Override
        public void stop(int iid) {
            getController(iid).stop();
        }

        @Override
        public void unregisterCallback(int iid, IDmrPlayerCallback cb) {
            // sanity check
            if (cb == null) {
                return;
            }

            synchronized (mCallbacks) {
                if (!mCallbacks.containsKey(iid)) {
                    mCallbacks.put(iid, new RemoteCallbackList<IDmrPlayerCallback>());
                }

                mCallbacks.get(iid).unregister(cb);

                if (mCallbacks.get(iid).getRegisteredCallbackCount() == 0) {
                    getController(iid).unregisterService(DmrPlayerService.this);
                }
            }
        }
    };

    /**
     * get default DmrController
     *
     * @return a concrete subclass of DmrController
     */
    protected DmrController getController(int iid) {
        Log.e(TAG, "Error: getController must be override.");

        return null;
    }

    /**
     * binder has received as a result of bindService
     *
     * @param intent - intent instance for service
     * @return binder of this service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Notify the callbacks registered for the instance that the current uri has changed.
     *
     * @param iid - player instance index
     * @param uri - new uri
     * @throws IllegalArgumentException - if iid is negative
     */
    public void change(int iid, String uri) {
        // sanity check
        if (iid < 0) {
            // A negative iid throws. An iid with no callback list returns quietly.
            throw new IllegalArgumentException("iid must be >= 0");
        }

        // get callback list by iid
        final RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);

        // sanity check
        if (callbackList == null) {
            return;
        }

        // notification callback list
        final int N = callbackList.beginBroadcast();
        // Walks the snapshot from the last index down. beginBroadcast must be paired with
        // finishBroadcast before another broadcast on the same list can begin.
        for (int i = N; i > 0;) {
            try {
                callbackList.getBroadcastItem(--i).onChange(iid, uri);
            } catch (RemoteException ex) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        // finish notification
        callbackList.finishBroadcast();
    }

    /**
     * Notify the callbacks registered for the instance that playback has completed.
     *
     * @param iid - player instance index
     * @param uri - completed uri
     * @throws IllegalArgumentException - if iid is negative
     */
    public void completion(int iid, String uri) {
        // sanity check
        if (iid < 0) {
            throw new IllegalArgumentException("iid must be >= 0");
        }

        // get callback list by iid
        final RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);

        // sanity check
        if (callbackList == null) {
            return;
        }

        // notification callback list
        final int N = callbackList.beginBroadcast();
        for (int i = N; i > 0;) {
            try {
                callbackList.getBroadcastItem(--i).onCompletion(iid, uri);
            } catch (RemoteException ex) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        // finish notification
        callbackList.finishBroadcast();
    }

    /**
     * Notify the callbacks registered for the instance of an error.
     *
     * @param iid - player instance index
     * @param type - error type
     * @param info - error specific data
     * @throws IllegalArgumentException - if iid is negative
     */
    public void error(int iid, int type, String info) {
        // sanity check
        if (iid < 0) {
            throw new IllegalArgumentException("iid must be >= 0");
        }

        // get callback list by iid
        final RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);

        // sanity check
        if (callbackList == null) {
            return;
        }

        // notification callback list
        final int N = callbackList.beginBroadcast();
        for (int i = N; i > 0;) {
            try {
                callbackList.getBroadcastItem(--i).onError(iid, type, info);
            } catch (RemoteException ex) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        // finish notification
        callbackList.finishBroadcast();
    }
    /**
     * Validation throws before any callback is looked up, so a bad iid or code reaches the caller
     * of DmrController.setState.
     */
    public void state(int iid, int code) {
        // sanity check
        if (iid < 0) {
            throw new IllegalArgumentException("iid must be >= 0");
        }

        // valid state codes are 0 to 6
        if (code < 0 || code > 6) {
            throw new IllegalArgumentException("Unsupported state: " + code);
        }

        // get callback list by iid
        final RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);
        // sanity check
        if (callbackList == null) {
            return;
        }

        // notification callback list
        final int N = callbackList.beginBroadcast();
        for (int i = N; i > 0;) {
            try {
                callbackList.getBroadcastItem(--i).onState(iid, code);
            } catch (RemoteException ex) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        // finish notification
        callbackList.finishBroadcast();
    }
}
