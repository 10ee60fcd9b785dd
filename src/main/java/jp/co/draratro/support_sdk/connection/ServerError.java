/*
 * Gson target for an error body, mapping its "error" property to message.
 */
package jp.co.draratro.support_sdk.connection;

import com.google.gson.annotations.SerializedName;

public class ServerError {

    @SerializedName("error")
    private String message;

    public String getMessage() {
        return message;
    }

}
