package com.draratro.songpal.app.missions.upnp;

import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.cds.BrowseResponse;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.upnp.meta.DlnaCdsConstants;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Fetches every child of one container in pages of 50 on an executor thread and reports progress
 * through BrowseUpdateCallback. Each start() clears earlier results.
 */
public class LinearBrowser {
    private static final String TAG = LinearBrowser.class.getSimpleName();

    private final String udn;
    private final String objectId;
    private final String filter;
    private final CdsClient cdsClient;
    private final BrowseUpdateCallback callback;

    /**
     * All MetaData objects retrieved so far.
     */
    private final List<MetaData> results = new ArrayList<>();
    private Future<?> task;

    public interface BrowseUpdateCallback {
        /**
         * The DMS provides the browse result data. This method will be called on a worker thread.
         *
         * @param totalCount Total number of items contained in the selcted object.
         */
        void onTotalCountKnown(int totalCount);

        /**
         * The DMS has responded to the browse request with an error, or the request failed.
         * This method will be called on a worker thread.
         *
         * @param response The UPnP response object, with the contents of the response (containing
         *                 an error code), or null on a transmission error.
         */
        void onBrowseError(BrowseResponse response);

        /**
         * A portion of results has been retrieved. The caller may choose to display the partial
         * results if desired.
         *
         * @param results contains all MetaData objects retrieved so far.
         */
        void onPartialResults(List<MetaData> results);

        void onBrowseComplete(List<MetaData> results);

        void onCancelled();
    }

    public LinearBrowser(CdsClient cdsClient, String udn, String objectId, String filter, BrowseUpdateCallback callback) {
        this.cdsClient = cdsClient;
        this.udn = udn;
        this.objectId = objectId;
        this.filter = filter;
        this.callback = callback;
    }

    /**
     * Must be called only after start(), which sets task. The worker answers the interrupt with
     * onCancelled, from the loop check or from an interrupted HTTP call.
     */
    public void cancel() {
        if (!task.isDone()) {
            task.cancel(true);
        }
    }

    public void start() {
        // Every callback gets an unmodifiable view of this same list, so a view a caller holds
        // keeps growing as later pages arrive; copy it to keep a snapshot.
        results.clear();

        task = ThreadProvider.getNormalExecutor().submit(new Runnable() {
            @Override
            public void run() {
                int startingIndex = 0;
                while (!Thread.interrupted()) {
                    try {
                        // issue the next get
                        BrowseResponse response = cdsClient.browse(objectId, "BrowseDirectChildren", DlnaCdsConstants.propertyNamesList, startingIndex, 50, filter);

                        // report the grand total
                        callback.onTotalCountKnown(response.getTotalMatches());
                        // examine the response object for errors
                        if (response.isError()) {
                            // onTotalCountKnown has already run for this response; the browse then
                            // ends with neither onBrowseComplete nor onCancelled.
                            callback.onBrowseError(response);
                            return;
                        }

                        // add the newly gotten list to the end of our grand list
                        List<MetaData> fetchedEntries = MetaData.parseIndexedList(response.getResult(), udn, startingIndex);
                        // Pages are appended in request order, so results stay in server order.
                        results.addAll(fetchedEntries);

                        // check if we've got them all (nothing returned, or the total reached)
                        if (response.getNumberReturned() == 0 || response.getTotalMatches() == startingIndex + response.getNumberReturned()) {
                            callback.onBrowseComplete(Collections.unmodifiableList(results));
                            return;
                        }

                        // everything ok. report this partial result
                        callback.onPartialResults(Collections.unmodifiableList(results));

                        // more to come!
                        startingIndex += response.getNumberReturned();
                    } catch (UpnpActionException e) {
                        // Any other failure reports a null response and ends the browse, as an
                        // error response does.
                        if (e.getCause() instanceof InterruptedIOException) {
                            // Thread.interrupt() was more than likely called during HTTP connection
                            SpLog.info(TAG, "Browsing thread interrupted");
                            callback.onCancelled();
                            return;
                        }

                        // transmission error; tell our caller
                        callback.onBrowseError(null);
                        return;
                    }
                }
                SpLog.info(TAG, "Browsing thread interrupted");
                callback.onCancelled();
            }
        });
    }
}
