/*
 * Receives either the typed result or the exception of a request.
 */
package jp.co.draratro.support_sdk.api;

public interface ResponseListener<T> {
       public void onSuccess(T result);
       public void onError(Exception error);
}
