/*
 * Keeps the pending download tasks for each image request, so that one download result can reach
 * every caller that asked for the same request. NetworkImageLoader adds a task when a download
 * starts, reads a copy of the list when the result arrives, then drops the whole request. The
 * public methods are synchronized because callers and download worker threads reach the map at the
 * same time.
 */
package com.draratro.songpal.app.util.imageloadder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTaskManager {

    private Map<NetworkImageLoader.ImageDownloadRequest, List<NetworkImageLoader.DownloadTask>> tasksByRequest = new HashMap<>();

    private boolean containsRequest(NetworkImageLoader.ImageDownloadRequest request) {
        return tasksByRequest.keySet().contains(request);
    }

    public synchronized void addTask(NetworkImageLoader.DownloadTask task) {
        if (containsRequest(task.request)) {
            tasksByRequest.get(task.request).add(task);
        } else {
            List<NetworkImageLoader.DownloadTask> tasks = new ArrayList<>();
            tasks.add(task);
            tasksByRequest.put(task.request, tasks);
        }
    }

    public synchronized List<NetworkImageLoader.DownloadTask> getTasks(NetworkImageLoader.ImageDownloadRequest request) {
        List<NetworkImageLoader.DownloadTask> tasks = tasksByRequest.get(request);
        // A copy is returned so callbacks can run outside the lock while other threads change the
        // stored list; an unknown request gives an empty list.
        return tasks == null ? new ArrayList<>() : new ArrayList<>(tasks);
    }

    public synchronized void removeRequest(NetworkImageLoader.ImageDownloadRequest request) {
        if (containsRequest(request)) {
            tasksByRequest.remove(request);
        }
    }

    public synchronized void removeTask(NetworkImageLoader.DownloadTask task) {
        if (!containsRequest(task.request)) {
            return;
        }
        // When one task is left, the key itself is removed rather than leaving an empty list
        // behind.
        if (tasksByRequest.get(task.request).size() > 1) {
            tasksByRequest.get(task.request).remove(task);
        } else {
            tasksByRequest.remove(task.request);
        }
    }

}
