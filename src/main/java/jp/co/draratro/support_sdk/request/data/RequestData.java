package jp.co.draratro.support_sdk.request.data;

import java.util.Map;

public interface RequestData {

    /**
     * Convert the data to json representation.
     *
     * @return The json string
     */
    String toJson();

    /**
     * The type identifier of the request data.
     *
     * @return The request type string.
     */
    String getRequestType();

    /**
     * Maps request field names to string values, kept apart from the JSON body.
     */
    Map<String, String> getRequestFields();
}
