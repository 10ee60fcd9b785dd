/*
 * Runs one request off the main thread through a DataProvider and reports the outcome to a
 * ResponseListener. doInBackground records any failure in the error field instead of throwing.
 * onPostExecute, which AsyncTask runs on the main thread afterwards, reads that field to choose
 * between onError and onSuccess. A redirect becomes a successful BrowseSolutionsResponse carrying
 * the redirect URL when that is the expected response type.
 */
package jp.co.draratro.support_sdk.connection;

import android.os.AsyncTask;

import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.api.ServerRedirectException;
import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;

public class ConnectionTask<T> extends AsyncTask<RequestData, Void, T> {

    private final ResponseListener<T> listener;
    private final DataProvider<T> dataProvider;
    private final Request<T> request;
    private Exception error;

    public ConnectionTask(Request<T> request, DataProvider<T> dataProvider, ResponseListener<T> listener) {
        this.request = request;
        this.dataProvider = dataProvider;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(RequestData... params) {
        T response = null;
        try {
            response = dataProvider.fetch(request, params);
        } catch (ServerRedirectException e) {
            // Only requests expecting BrowseSolutionsResponse treat a redirect as a result; for
            // every other response type the redirect is reported as the error.
            if(request.getResponseClass() == BrowseSolutionsResponse.class) {
                try {
                    response = (T) new BrowseSolutionsResponse(e.getRedirectUrl());
                } catch (Exception ex) {
                    error = ex;
                }
            } else {
                error = e;
            }
        } catch (Exception e) {
            Logger.error("Request Error: " + e + ".");
            error = e;
        }
        return response;
    }

    @Override
    protected void onPostExecute(T o) {
        super.onPostExecute(o);
        // The error takes precedence, and without one onSuccess may receive null, for example when
        // the request's response class is Void.
        if(error != null) {
            listener.onError(error);
        } else {
            listener.onSuccess(o);
        }
    }

}
