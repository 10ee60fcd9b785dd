/*
 * Fetches a fixed URL, taken from a string resource, over HTTP and reports connectivity.
 * fetchWithDefaultTimeout and fetchAsync run the request on a ThreadProvider worker and pass the
 * body or an HttpException to a callback. The same timeout value is used for both connect and
 * read.
 */
package com.draratro.songpal.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.util.concurrent.TimeUnit;

public final class NetworkUtil {

    public interface Callback {
        void onSuccess(String body);
        void onError(HttpException exception);
    }

    /**
     * The default timeout is 10 seconds, stored as 10000 milliseconds.
     */
    private static final int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(10);

    /**
     * Fetch data synchronously with a timeout in milliseconds.
     */
    static String fetchData(long timeoutMillis) throws HttpException {
        return fetchDataWithTimeout(timeoutMillis);
    }

    /**
     * Timeouts must fit in an int of milliseconds because of the casts below.
     */
    private static String fetchDataWithTimeout(long unitMillis) throws HttpException {
        Context context = SongPal.getContext();
        String url = context.getString(R.string.G3);
        HttpClient httpClient = new HttpClient();
        // The connect timeout and the read timeout are set to the same value.
        return httpClient.httpGetWithTimeouts(url, (int) unitMillis, (int) unitMillis);
    }

    /**
     * Passes 10000 with MILLISECONDS, so fetchAsync converts it back to the same 10000.
     */
    public static void fetchWithDefaultTimeout(final Callback callback) {
        fetchAsync(callback, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Fetch data asynchronously with a timeout.
     */
    public static void fetchAsync(final Callback callback, final long timeout, final TimeUnit unit) {
        // Both callback methods run on the worker thread, not the caller's. Only HttpException
        // reaches onError, so any other exception leaves the runnable without calling either
        // method.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = fetchData(unit.toMillis(timeout));
                    callback.onSuccess(data);
                } catch (HttpException e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns false when there is no connectivity service or no active network. Otherwise it
     * reports whether the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        Context context = SongPal.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
