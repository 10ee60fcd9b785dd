/*
 * Calls getServiceProtocols with no parameters and turns the reply into a flat list of Strings.
 * onSuccess takes the first element of each entry in "results". Any JSONException logs the
 * response and sends IllegalResponse through onFailure instead of calling onCompleted.
 */
package com.draratro.scalar.webapi.client.api.guide.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceProtocols extends AbstractGuideApi {

    private static final String TAG = GetServiceProtocols.class.getSimpleName();

    public GetServiceProtocols(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    protected String apiName() {
        return "getServiceProtocols";
    }

    /**
     * Passes no parameter array, which is consistent with useFirstArgAsRequestParam() returning
     * false.
     */
    public int invoke(GetServiceProtocols$GetServiceProtocolsListener getServiceProtocolsListener) {
        return super.invoke(getServiceProtocolsListener);
    }

    /**
     * For example, {"results":[["x","a"],["y"]]} yields ["x","y"]. A missing "results", a
     * non-array entry or an empty inner array throws and leads to onFailure.
     */
    protected void onSuccess(JSONObject response, BaseListener baseListener) {
        GetServiceProtocols$GetServiceProtocolsListener getServiceProtocolsListener = (GetServiceProtocols$GetServiceProtocolsListener) baseListener;
        List protocols = new ArrayList();
        try {
            JSONArray results = response.getJSONArray("results");
            int i = 0;
            while (i < results.length()) {
                // Only element 0 of each inner array is kept; later elements are dropped.
                protocols.add(results.getJSONArray(i).getString(0));
                i++;
            }
            getServiceProtocolsListener.onCompleted(protocols);
        } catch (JSONException e) {
            // Unlike GetSoundSettings, this log omits the exception message.
            ScalarLogger.e(TAG, "IllegalResponse: " + response.toString());
            onFailure(ResultCode.IllegalResponse, baseListener);
        }
    }

    /**
     * Returns false; this API never supplies request arguments.
     */
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }
}
