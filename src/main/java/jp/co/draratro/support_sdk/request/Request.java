/*
 * Names the reply class, path and HTTP method of one API call.
 */
package jp.co.draratro.support_sdk.request;

public interface Request<T> {

    Class<T> getResponseClass();

    String getPath();

    String getMethod();
}
