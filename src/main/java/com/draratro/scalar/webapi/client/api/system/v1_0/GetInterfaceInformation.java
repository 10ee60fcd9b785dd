/*
 * Requests getInterfaceInformation with no authentication and no argument array, then turns the
 * first element of the response's "result" array into an InterfaceInfo for the listener. onSuccess
 * does the parsing; any JSONException from a missing or malformed field is logged with the raw
 * response and reported to the same listener as ResultCode.IllegalResponse instead of onCompleted.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.InterfaceInfo;
import com.draratro.scalar.webapi.client.api.system.unique.InterfaceInfo$Builder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInterfaceInformation extends AbstractSystemApi {
    private static final String TAG = GetInterfaceInformation.class.getSimpleName();
    
    public GetInterfaceInformation(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Reads result[0] as an object with five required string fields; org.json getString throws
     * JSONException when a key is absent, so a response lacking "serverName", for example, fails
     * before the builder runs.
     */
    private InterfaceInfo createInterfaceInfo(JSONObject result) throws JSONException {
        JSONObject product = result.getJSONArray("result").getJSONObject(0);
        String interfaceVersion = product.getString("interfaceVersion");
        if (interfaceVersion == null) {
            throw new JSONException("\"interfaceVersion\" MUST NOT be null.");
        }
        String modelName = product.getString("modelName");
        if (modelName == null) {
            throw new JSONException("\"modelName\" MUST NOT be null.");
        }
        String productCategory = product.getString("productCategory");
        if (productCategory == null) {
            throw new JSONException("\"productCategory\" MUST NOT be null.");
        }
        String productName = product.getString("productName");
        if (productName == null) {
            throw new JSONException("\"productName\" MUST NOT be null.");
        }
        String serverName = product.getString("serverName");
        if (serverName == null) {
            throw new JSONException("\"serverName\" MUST NOT be null.");
        }
        return new InterfaceInfo$Builder().setInterfaceVersion(interfaceVersion).setModelName(modelName).setProductCategory(productCategory).setProductName(productName).setServerName(serverName).build();
    }

    protected String apiName() {
        return "getInterfaceInformation";
    }

    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    /**
     * Typed entry point that passes only the listener, with no request argument array, in line
     * with useFirstArgAsRequestParam returning false.
     */
    public int invoke(GetInterfaceInformation$GetInterfaceInfoListener listener) {
        return super.invoke(listener);
    }

    protected void onSuccess(JSONObject result, BaseListener listener) {
        GetInterfaceInformation$GetInterfaceInfoListener tmpListener = (GetInterfaceInformation$GetInterfaceInfoListener) listener;
        try {
            InterfaceInfo info = createInterfaceInfo(result);
            tmpListener.onCompleted(info);
        } catch (JSONException e) {
            // The whole response text goes into the log so the bad field can be found; onFailure
            // then hands the error to the listener in place of onCompleted.
            ScalarLogger.e(TAG, "IllegalResponse: " + result.toString() + ", Detail message: " + e.getMessage());
            onFailure(ResultCode.IllegalResponse, listener);
        }
    }

    protected boolean useFirstArgAsRequestParam() {
        return false;
    }
}
