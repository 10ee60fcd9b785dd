/*
 * The contract for browsing a tree of StorageItem nodes: get a start item, browse an item with a
 * BrowseCallback that receives progress, cancel the browse or close the browser, and register
 * listeners for browse start and finish. T is the node type returned by getStartItem, while browse
 * accepts any StorageItem.
 */
package com.draratro.songpal.app.controller.browser;

public interface FileBrowser<T extends StorageItem<? extends StorageItem, ?>> {
    void cancelBrowsing();

    void close();

    void addNotificationListener(BrowseNotification listener);

    T getStartItem(StartDirectory situation);

    void browse(StorageItem item, BrowseCallback callback);

    void removeNotificationListener(BrowseNotification listener);

    boolean isClosed();


    /**
     * Chooses which item getStartItem returns, either the root or the current one.
     */
    enum StartDirectory {
        Root,
        Current
    }

    interface BrowseCallback {
        enum StartBrowsingErrorType {
            UNKNOWN,
            UNSUPPORTED_DISC,
            NO_MEDIA,
        }

        void onItemChanged(StorageItem item, int total);

        void onFinished();

        void onStartError(StartBrowsingErrorType errorType);

        /**
         * The int is the number of items delivered so far in the batch.
         */
        boolean shouldContinue(int i);

        void onLoaded();
    }

    interface BrowseNotification {
        void onBrowseStarted();
        void onBrowseFinished();
    }
}
