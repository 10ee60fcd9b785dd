/*
 * Holds the list of information holders for one device and fans operations out to them. update
 * passes each received MC1 reply to every holder, refreshAllHolders refreshes them in list order
 * and stops early once the cancel flag is set, and getHolder looks one up by class. The
 * initialized and cancel flags are only stored here; callers such as DeviceStateSynchronizer set
 * and read them.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.util.List;

/**
 * Contents holder for current device state
 */
public class DeviceStateContents {

    private static final String LOG_TAG = DeviceStateContents.class.getSimpleName();
    private final List<InformationHolder> holders;
    private boolean canceledReloadAll;
    private boolean initialized;

    public DeviceStateContents(List<InformationHolder> holders) {
        this.holders = holders;
    }

    public void setCanceledReloadAll() {
        canceledReloadAll = true;
    }

    /**
     * Returns the first holder in list order that is an instance of clazz, subclasses included. If
     * none matches it throws IllegalStateException instead of returning null.
     */
    public <T extends InformationHolder> T getHolder(Class<T> clazz) {
        for (InformationHolder holder : holders) {
            if (clazz.isInstance(holder)) {
                return clazz.cast(holder);
            }
        }
        throw new IllegalStateException("NOT supported !! " + clazz.toString());
    }

    /**
     * Every holder must also implement InformationUpdater; otherwise this cast throws
     * ClassCastException.
     */
    void update(PayloadMc1 replyCommand) {
        for (InformationHolder holder : holders) {
            ((InformationUpdater) holder).update(replyCommand);
        }
    }

    public boolean isCanceledReloadAll() {
        return canceledReloadAll;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The flag is checked before each holder, so a cancel stops the loop at the next holder.
     * Nothing here clears the flag, so once it is set every later call returns false without
     * refreshing anything.
     */
    boolean refreshAllHolders() {
        for (InformationHolder holder : holders) {
            if (canceledReloadAll) {
                SpLog.debug(LOG_TAG, "Detected : isCanceledReloadAll == true while processing for loop.");
                return false;
            }
            ((InformationUpdater) holder).refresh();
        }
        return true;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
