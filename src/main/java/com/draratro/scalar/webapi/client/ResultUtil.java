/*
 * Inspects a parsed response body for its error or result keys. getErrorCode throws
 * NoSuchFieldException when there is no error key. Otherwise it reads the first element of the
 * error array, and returns Undefined (0) when that element can't be read as an int.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONArray;
import org.json.JSONException;

// Util class for inspecting response bodies
class ResultUtil {

    private static final String ERROR = "error";
    private static final String RESULT = "result";
    private static final String RESULTS = "results";
    
    static int getErrorCode(ResponseInfo response) throws NoSuchFieldException {
        if (!isErrorResponse(response)) {
            throw new NoSuchFieldException("Not a error response");
        }
        int code = ResultCode.Undefined;
        try {
            JSONArray error = response.getResponse().getJSONArray(ERROR);
            code = error.getInt(0);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
        }
        return code;
    }
    
    static boolean isErrorResponse(ResponseInfo response) {
        return response.getResponse().has(ERROR);
    }
    
    /**
     * Either the singular or the plural result key counts.
     */
    static boolean isResultResponse(ResponseInfo response) {
        return response.getResponse().has(RESULT)
                || response.getResponse().has(RESULTS);
    }
    
}
