package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tasks of a loader group that were created and have not finished, by task id.
 */
public class TaskTracker {
    private final Object lock;
    private final Map<BaseLoaderTask, String> tasks = new LinkedHashMap<>();

    public TaskTracker(Object lock) {
        this.lock = lock;
    }

    public void register(BaseLoaderTask task, String taskId) {
        synchronized (lock) {
            tasks.put(task, taskId);
        }
    }

    public void unregister(BaseLoaderTask task) {
        synchronized (lock) {
            tasks.remove(task);
        }
    }

    public int getRunningTaskCount() {
        synchronized (lock) {
            return tasks.size();
        }
    }

    /**
     * Cancels every task; with waitForExecutingTask, running ones are not interrupted.
     */
    public boolean cancelAll(boolean waitForExecutingTask) {
        List<BaseLoaderTask> copy;
        synchronized (lock) {
            copy = new ArrayList<>(tasks.keySet());
            tasks.clear();
        }
        boolean ok = true;
        for (BaseLoaderTask task : copy) {
            ok &= task.cancel(!waitForExecutingTask) || task.isDone();
        }
        return ok;
    }
}
