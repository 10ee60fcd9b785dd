/*
 * Browses a DLNA content directory through a CdsClient, starting from a root DlnaContent built by
 * one of three factories. browse and browseAction each start a LinearBrowser for a node. A private
 * LinearBrowserCallback turns the browser's events into changes on that node and calls on the
 * caller's BrowseCallback. Only the latest browser is kept in activeBrowser, which is what
 * cancelBrowsing and close stop. executeOperation and getOperationList run on a ThreadProvider
 * worker, and their callbacks are invoked on that worker thread.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.missions.upnp.LinearBrowser;
import com.draratro.songpal.upnp.bivl.BivlAction;
import com.draratro.songpal.upnp.bivl.BivlCdsResponse;
import com.draratro.songpal.upnp.bivl.BivlOperationList;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.cds.BrowseResponse;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.upnp.client.cds.X_ExecuteOperationResponse;
import com.draratro.songpal.upnp.client.cds.X_GetOperationListResponse;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.List;

public class DlnaContentBrowser implements FileBrowser<DlnaContent> {
    private static final String TAG = "DlnaContentBrowser";
    private final DlnaContent rootContent;
    private final CdsClient cdsClient;
    private final String serverId;
    private LinearBrowser activeBrowser;
    /**
     * Set only by close. Nothing here checks it before starting a browse or an operation.
     */
    private boolean closed;

    private DlnaContentBrowser(CdsClient cdsClient,
                               String serverId,
                               DlnaContent rootContent) {
        this.cdsClient = cdsClient;
        this.rootContent = rootContent;
        this.serverId = serverId;
        closed = false;
    }

    public static DlnaContentBrowser create(CdsClient client,
                                            String serverId,
                                            String title) {
        // "0" is the root container's object id in UPnP ContentDirectory.
        DlnaContent rootContent = new DlnaContent("0", title, true, null);
        return new DlnaContentBrowser(client, serverId, rootContent);
    }

    public static DlnaContentBrowser createForPanel(CdsClient client,
                                                    DlnaDashboardPanel panel) {
        // The panel's id becomes the root object id, and its container flag is kept. The server id
        // is null here, as in createRoot.
        DlnaContent rootContent = new DlnaContent(panel.getId(),
                panel.getTitle().getText(),
                panel.isContainer(),
                null);
        return new DlnaContentBrowser(client, null, rootContent);
    }

    public static DlnaContentBrowser createRoot(CdsClient cdsClient) {
        DlnaContent rootContent = new DlnaContent("0", "", true, null);
        return new DlnaContentBrowser(cdsClient, null, rootContent);
    }

    @Override
    public void cancelBrowsing() {
        SpLog.debug(TAG, "cancelBrowsingTask");
        // The field is copied into a local first, so the null check and the cancel call act on the
        // same browser.
        LinearBrowser browser = activeBrowser;
        if (browser != null) {
            browser.cancel();
            activeBrowser = null;
        }
    }

    @Override
    public void close() {
        // Sets the flag and cancels the active browse. Any submitted operations keep running.
        closed = true;
        cancelBrowsing();
    }

    @Override
    public void addNotificationListener(BrowseNotification listener) {
    }

    @Override
    public void browse(StorageItem item, BrowseCallback callback) {
        if (!(item instanceof DlnaContent)) {
            throw new IllegalArgumentException("directory item must be instanceof DlnaContent");
        }
        DlnaContent content = (DlnaContent) item;
        LinearBrowserCallback browserCb = new LinearBrowserCallback(content, callback);
        // The node's filter goes in the slot that browseAction fills with the action string. Any
        // earlier browser is cancelled before being replaced.
        cancelBrowsing();
        activeBrowser = new LinearBrowser(cdsClient,
                serverId,
                content.getKey(),
                content.getFilter(),
                browserCb);
        activeBrowser.start();
    }

    @Override
    public void removeNotificationListener(BrowseNotification listener) {
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public DlnaContent getStartItem(StartDirectory situation) {
        return rootContent;
    }

    /**
     * The action string takes the place of the filter that browse passes, and the node's key still
     * names the object being browsed.
     */
    public void browseAction(DlnaContent content, BivlAction action, BrowseCallback callback) {
        LinearBrowserCallback browserCb = new LinearBrowserCallback(content, callback);
        activeBrowser = new LinearBrowser(cdsClient,
                serverId,
                content.getKey(),
                action.getActionString(),
                browserCb);
        activeBrowser.start();
    }

    public void executeOperation(final String objectId,
                                 final BivlAction action,
                                 final ExecuteOperationCallback callback) {
        // The request blocks on the worker thread, so this method returns before either callback
        // is called.
        ThreadProvider.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    X_ExecuteOperationResponse response = cdsClient.executeOperation(
                            objectId, action.getActionString());
                    // An error response is passed on with its own code and description, and the
                    // result is not parsed.
                    if (response.isError()) {
                        callback.onError(response.getErrorCode(),
                                response.getUpnpDescription());
                        return;
                    }

                    BivlCdsResponse cdsResponse = BivlCdsResponse
                            .parseXml(response.getResult(), action);
                    callback.onResult(objectId, cdsResponse);
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                    // A failed action reports -1 with a fixed message, which callers can tell
                    // apart from a code returned by the server.
                    callback.onError(-1, "Action Failed");
                }
            }
        });
    }



    /**
     * Runs in the same way as executeOperation, but parses the response as a BivlOperationList.
     */
    public void getOperationList(final String objectId, final GetOptionCallback callback) {
        ThreadProvider.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    X_GetOperationListResponse response = cdsClient.getOperationList(objectId);

                    if (response.isError()) {
                        callback.onError(response.getErrorCode(),
                                response.getUpnpDescription());
                        return;
                    }

                    BivlOperationList operations = BivlOperationList
                            .parse(response.getOperationList());
                    callback.onResult(objectId, operations);
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                    callback.onError(-1, "Action Failed");
                }
            }
        });
    }

    /**
     * Ties the events of one LinearBrowser run to the node it was started for and to the caller's
     * callback. Both cancellation and completion end with onFinished.
     */
    private static class LinearBrowserCallback implements LinearBrowser.BrowseUpdateCallback {
        final DlnaContent content;
        final BrowseCallback callback;

        LinearBrowserCallback(DlnaContent content, BrowseCallback callback) {
            this.content = content;
            this.callback = callback;
        }

        @Override
        public void onCancelled() {
            callback.onFinished();
        }

        @Override
        public void onTotalCountKnown(int total) {
            callback.onItemChanged(content, total);
        }

        @Override
        public void onBrowseError(BrowseResponse response) {
            // Records where the failed browse stopped before telling the caller loading ended.
            // A transmission error comes without a response and leaves the paging as it was.
            if (response != null) {
                content.updatePaging(response.getErrorCode(), response.getUpnpDescription());
            }
            callback.onLoaded();
        }

        @Override
        public void onPartialResults(List<MetaData> results) {
            // Each batch of partial results replaces the node's children, so observers see only
            // the latest batch.
            content.refreshChildren(results);
            callback.shouldContinue(results.size());
        }

        @Override
        public void onBrowseComplete(List<MetaData> results) {
            // The node is marked loaded before updateChildren notifies observers, so they already
            // see it as loaded.
            content.markLoaded();
            content.updateChildren(results);
            callback.onFinished();
        }
    }

    public interface ExecuteOperationCallback {
        void onResult(String objectId, BivlCdsResponse response);

        void onError(int errorCode, String errorDescription);
    }

    public interface GetOptionCallback {
        void onResult(String objectId, BivlOperationList operations);

        void onError(int errorCode, String errorDescription);
    }
}
