/*
 * Reads a device's power status. invoke sends the request with only a listener. onSuccess pulls
 * the status string out of the response and hands it to the listener's onCompleted, or reports an
 * IllegalResponse failure instead when the reply lacks it.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPowerStatus extends AbstractSystemApi {
    private static final String TAG = GetPowerStatus.class.getSimpleName();

    public interface GetPowerStatusListener extends BaseListener {
        public void onCompleted(String status);
    }

    public GetPowerStatus(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "getPowerStatus";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return false;
    }

    /**
     * No request parameters are built here, which fits useFirstArgAsRequestParam returning false.
     */
    public int invoke(GetPowerStatusListener listener) {
        return super.invoke(listener);
    }

    @Override
    protected void onSuccess(JSONObject responseJSON, BaseListener l) {
        GetPowerStatusListener listener = (GetPowerStatusListener) l;
        String status;
        try {
            // Expects a response shaped like {"result":[{"status":...}]}; an absent result, an
            // empty array or a missing status each throw JSONException and take the failure path
            // below, so onCompleted is never reached.
            status = responseJSON.getJSONArray("result").getJSONObject(0).getString("status");
            if (status == null) throw new JSONException("\"status\" MUST NOT be null.");
        } catch (JSONException e) {
            ScalarLogger.e(TAG, "IllegalResponse: " + responseJSON.toString());
            onFailure(ResultCode.IllegalResponse, listener);
            return;
        }
        listener.onCompleted(status);
    }

}
