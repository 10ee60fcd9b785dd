/*
 * Browses DSappli tuner presets for the one band chosen at construction: FM, AM or DAB. browse
 * submits a fetch task using GetTunerPresets, plus a second runnable that waits up to 5 seconds
 * for it. That runnable then replaces the directory's children with DsTunerContent items and calls
 * onFinished. On timeout, failure or cancellation it calls onLoaded instead. Roots are
 * DsTunerContent's static band directories, so browsers for the same band fill the same object.
 * Registered notifications are only called from close.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.missions.dsappli.GetTunerPresets;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class DsTunerBrowser implements FileBrowser {
    private static final String TAG = DsTunerBrowser.class.getSimpleName();

    private final DSappli dsappli;
    private final List<BrowseNotification> notifications;
    private final TunerBrowser.Type type;
    private Future<List<DSTunerPresetBase>> browseTask;
    private boolean released;

    DsTunerBrowser(final DSappli dsappli, final TunerBrowser.Type type) {
        this.notifications = new ArrayList<>();
        this.dsappli = dsappli;
        this.type = type;
        this.released = false;
    }

    /**
     * The StartDirectory argument is ignored. Any type other than FM, AM or DAB gives a null root.
     */
    public DsTunerContent getRootContent(final StartDirectory directory) {
        final DsTunerContent rootDirectory;
        switch (type) {
            case FM:
                rootDirectory = DsTunerContent.fmContent;
                break;
            case AM:
                rootDirectory = DsTunerContent.amContent;
                break;
            case DAB:
                rootDirectory = DsTunerContent.dabContent;
                break;
            default:
                rootDirectory = null;
                break;
        }
        return rootDirectory;
    }

    @Override
    public void cancelBrowsing() {
        if (browseTask != null) {
            browseTask.cancel(true);
            browseTask = null;
        }
    }

    @Override
    public void addNotificationListener(final BrowseNotification notification) {
        notifications.add(notification);
    }

    @Override
    public void removeNotificationListener(BrowseNotification notification) {
        // List.remove uses equals and removes only the first matching entry.
        notifications.remove(notification);
    }

    @Override
    public void browse(final StorageItem directory, final BrowseCallback callback) {
        if (!(directory instanceof DsTunerContent)) {
            // A foreign item type throws, instead of being ignored silently.
            throw new IllegalArgumentException("directory must be instance of DsTunerContent");
        }
        final DsTunerContent fmContent = (DsTunerContent) directory;

        final Future<List<DSTunerPresetBase>> task = ThreadProvider.submit(new Callable<List<DSTunerPresetBase>>() {
            @Override
            public List<DSTunerPresetBase> call() {
                final GetTunerPresets getTunerPresets = GetTunerPresets.create(dsappli);

                final List<DSTunerPresetBase> presets;
                switch (type) {
                    case FM:
                        presets = getTunerPresets.getPresets(GetTunerPresets.BandType.FM);
                        break;
                    case AM:
                        presets = getTunerPresets.getPresets(GetTunerPresets.BandType.AM);
                        break;
                    case DAB:
                        presets = getTunerPresets.getDabPresets();
                        break;
                    default:
                        // Other types fetch nothing, which leaves the directory empty and still
                        // ends in onFinished.
                        presets = Collections.emptyList();
                        break;
                }

                return presets;
            }
        });
        // The handle is replaced by each browse, so cancelBrowsing reaches only the newest fetch
        // task.
        browseTask = task;

        // Waits for the presets in the background and fills the directory
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // A cancel that arrives before this runnable starts cancels the task, and
                // the fill is then skipped without a callback.
                if (task.isCancelled()) {
                    return;
                }

                try {
                    // A timeout only stops this wait, because get with a timeout does not cancel
                    // the fetch task itself. If the task is cancelled while waiting here,
                    // CancellationException is thrown.
                    final List<DSTunerPresetBase> presets = task.get(5000, TimeUnit.MILLISECONDS);
                    // Children are cleared only once presets have arrived, so on any failure the
                    // previous children stay in place.
                    fmContent.clearChildren();

                    for (final DSTunerPresetBase preset : presets) {
                        fmContent.addChild(new DsTunerContent(preset, fmContent));
                    }
                    callback.onFinished();
                    // The handle is cleared only if no later browse has replaced it, so a newer
                    // task can still be cancelled.
                    if (browseTask == task) {
                        browseTask = null;
                    }
                } catch (TimeoutException | ExecutionException | InterruptedException | CancellationException e) {
                    // Every failure path ends in onLoaded rather than onFinished.
                    callback.onLoaded();
                    SpLog.error(TAG, e);
                }
            }
        });
    }

    @Override
    public StorageItem getStartItem(final StartDirectory directory) {
        return getRootContent(directory);
    }

    @Override
    public boolean isClosed() {
        return released;
    }

    @Override
    public void close() {
        cancelBrowsing();

        // Each registered notification gets onBrowseStarted before the browser is marked released. The
        // list itself is not emptied.
        for (final BrowseNotification notification : notifications) {
            notification.onBrowseStarted();
        }

        released = true;
    }
}
