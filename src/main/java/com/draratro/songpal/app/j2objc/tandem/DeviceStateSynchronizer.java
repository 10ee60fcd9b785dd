/*
 * Keeps a DeviceStateContents in step with a device. register adds a command handler to the Mc,
 * and each MC1 payload it receives goes to contents.update on a background thread.
 * updateAllInformation refreshes all holders and the tree manager, marks the contents initialized,
 * reports the result to the callback, and then fires and clears one-shot listeners. After dispose,
 * the other methods shown log and return, and that includes unregister. So the handler must be
 * removed before dispose, or it stays attached to the Mc.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.app.j2objc.device.devicesetting.TreeManagerMc;
import com.draratro.songpal.tandemfamily.mc.CommandHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.ArrayList;
import java.util.List;

public class DeviceStateSynchronizer {

    private List<InitializedDeviceStateContentsListener> listeners = new ArrayList<>();
    private final Object listenersLock = new Object();
    private static final String LOG_TAG = DeviceStateSynchronizer.class.getSimpleName();
    private final DeviceStateContents contents;
    private final TreeManagerMc treeManager;
    private final ThreadAbstraction threadAbstraction;
    private volatile Boolean disposed = false;
    private final Mc mc;
    /**
     * Common payloads are ignored. MC1 payloads are moved off the thread that delivered them, so
     * holder updates never block it.
     */
    private CommandHandler commandHandler = new CommandHandler() {
        @Override
        public void handleCommon(PayloadCommon payload) {
        }

        @Override
        public void handleMc1(final PayloadMc1 payload) {
            threadAbstraction.runInBackground(new Runnable() {
                @Override
                public void run() {
                    DeviceStateSynchronizer.this.handleMc1(payload);
                }
            });
        }
    };


    public DeviceStateSynchronizer(Mc mc,
                                   DeviceStateContents contents,
                                   TreeManagerMc treeManager,
                                   ThreadAbstraction threadAbstraction) {
        this.mc = mc;
        this.contents = contents;
        this.treeManager = treeManager;
        this.threadAbstraction = threadAbstraction;
    }

    private void handleMc1(PayloadMc1 mc1) {
        // Payloads already queued on the background thread when dispose runs are dropped here.
        if (disposed) {
            SpLog.error(LOG_TAG, "Already disposed.");
            return;
        }
        contents.update(mc1);
    }

    /**
     * Both steps only set flags. A refresh that is already running stops at the next holder it
     * checks, and the tree manager handles its own cancel.
     */
    public void cancelReload() {
        SpLog.error(LOG_TAG, "c.isCanceledReloadAll : " + contents.isCanceledReloadAll() + " => true");
        contents.setCanceledReloadAll();
        treeManager.cancelReloadAll();
    }

    public synchronized void dispose() {
        if (disposed) {
            SpLog.error(LOG_TAG, "Already disposed.");
            return;
        }
        disposed = true;
    }

    public boolean isListenerRegistered(InitializedDeviceStateContentsListener listener) {
        synchronized (listenersLock) {
            return listeners.contains(listener);
        }
    }

    public void register() {
        if (disposed) {
            SpLog.error(LOG_TAG, "Already disposed.");
            return;
        }
        mc.addCommandHandler(commandHandler);
    }

    public void addListener(InitializedDeviceStateContentsListener listener) {
        if (disposed) {
            SpLog.error(LOG_TAG, "Already disposed.");
            return;
        }

        synchronized (listenersLock) {
            listeners.add(listener);
        }
    }

    /**
     * Runs synchronously on the caller's thread. The tree refresh runs even when the holder
     * refresh was cancelled, and the contents are marked initialized whether or not either refresh
     * succeeded.
     */
    public void updateAllInformation(RequestCallback callback) {
        if (disposed) {
            SpLog.error(LOG_TAG, "Already disposed.");
            return;
        }

        boolean contentResult = contents.refreshAllHolders();
        boolean treeResult = treeManager.refreshAll();

        contents.setInitialized(true);

        if (callback != null) {
            // Success needs both results: for example, a cancelled holder refresh (false) with a
            // good tree refresh (true) still calls onError.
            if (contentResult && treeResult) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }

        SpLog.debug(LOG_TAG, "updateAllInformation(): completed");

        // Each listener is called once and then dropped. A listener added after this point waits
        // for the next full update, and listeners are called while the lock is held.
        synchronized (listenersLock) {
            for (InitializedDeviceStateContentsListener listener : listeners) {
                listener.onInitialized();
            }
            listeners.clear();
        }
    }

    public void unregister() {
        if (disposed) {
            SpLog.error(LOG_TAG, "Already disposed.");
            return;
        }
        mc.removeCommandHandler(commandHandler);
    }

    public interface RequestCallback {
        void onSuccess();

        void onError();
    }

    public interface InitializedDeviceStateContentsListener {
        void onInitialized();
    }

}
