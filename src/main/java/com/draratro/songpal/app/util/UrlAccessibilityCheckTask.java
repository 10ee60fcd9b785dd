/*
 * Checks whether a URL answers an HTTP HEAD request successfully and reports one Result through a
 * Callback. checkInBackground hands checkAccessibility to ThreadProvider, which consults
 * NetworkUtil first and then runs probeUrl. probeUrl follows redirects recursively up to a fixed
 * depth, opening each connection through the URLOpener instance.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UrlAccessibilityCheckTask {

    private UrlAccessibilityCheckTask.URLOpener urlOpener = new UrlAccessibilityCheckTask.URLOpener();

    private static final String logTag = UrlAccessibilityCheckTask.class.getSimpleName();

    public enum Result {
        /**
         * URL is accessible
         */
        ACCESSIBLE,
        /**
         * Unable to check because of network error
         */
        NETWORK_ERROR,
        /**
         * Access error to URL
         */
        ACCESS_ERROR;
    }

    public interface Callback {
        /**
         * @param result Result of the task.
         */
        void onResult(Result result);
    }

    // Checking access to URL and notifying caller
    private void checkAccessibility(UrlAccessibilityCheckTask.Callback callback, String url) {
        // Each branch calls the callback exactly once. With no network, NETWORK_ERROR is reported
        // without sending any request.
        if (!NetworkUtil.isNetworkAvailable()) {
            callback.onResult(Result.NETWORK_ERROR);
            return;
        } else if (probeUrl(url, 0)) {
            callback.onResult(Result.ACCESSIBLE);
            return;
        } else {
            callback.onResult(Result.ACCESS_ERROR);
            return;
        }
    }

    private boolean probeUrl(String url, int depth) {
        // The first request runs at depth 0, so at most ten requests (depths 0 to 9) are sent
        // before a redirect chain ends as inaccessible.
        if (depth >= 10) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)this.urlOpener.open(url);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // HEAD fetches only the status and headers. Connect and read are each limited to 10
            // seconds.
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            HttpURLConnection respondedConnection = connection;
            connection.disconnect();
            // Nulling it keeps the finally block from disconnecting again. respondedConnection
            // still supplies the Location header below.
            connection = null;

            SpLog.debug(logTag,"code is " + responseCode);

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    return true;
                // A 301, 302, 307 or 308 response probes the Location target at depth plus one.
                // Any other status, such as 404, gives false.
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case 307:
                case 308:
                    String newUrl = respondedConnection.getHeaderField("Location");
                    return probeUrl(newUrl, depth + 1);
                default:
                    return false;
            }
        }
        catch (IOException e) {
            SpLog.error(logTag, "tryConnectUrl failed with : ", e);
            return false;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void checkInBackground(final String url, final UrlAccessibilityCheckTask.Callback callback) {
        // Returns at once. The check and the callback both run inside the task passed to
        // ThreadProvider.execute.
        ThreadProvider.execute(() -> checkAccessibility(callback, url));
    }

    static class URLOpener {
        URLOpener() {
        }

        URLConnection open(String locationHref) throws IOException {
            return (new URL(locationHref)).openConnection();
        }
    }
}
