/*
 * Asks the device to change its power status. invoke rejects a null status with
 * IllegalArgumentException and wraps the value in a one-element JSON array as the call argument.
 * onSuccess only signals the SimpleListener, since nothing is read from the reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPowerStatus extends AbstractSystemApi {
    /**
     * Keys for generateArgument, paired by position with the value array it passes to jsonize, so
     * one key goes with the one status value.
     */
    private static final String[] REQ_KEYS = { "status" };

    public SetPowerStatus(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    @Override
    protected String apiName() {
        return "setPowerStatus";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    public int invoke(SimpleListener listener, String status) {
        if (status == null)
            throw new IllegalArgumentException("\"status\" MUST NOT be null.");
        return super.invoke(listener, generateArgument(status));
    }

    @Override
    protected void onSuccess(JSONObject responseJSON, BaseListener listener) {
        ((SimpleListener) listener).onCompleted();
    }

    private static JSONArray generateArgument(String status) {
        JSONArray paramsJSONArray = new JSONArray();
        JSONObject paramsJSON = JsonUtils.jsonize(REQ_KEYS, new Object[] { status });
        // The parameter object goes inside a one-element array; useFirstArgAsRequestParam returns
        // true for this call, unlike GetPowerStatus, which passes no argument at all.
        paramsJSONArray.put(paramsJSON);
        return paramsJSONArray;
    }
}
