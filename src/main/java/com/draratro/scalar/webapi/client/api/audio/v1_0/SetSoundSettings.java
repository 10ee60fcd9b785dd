/*
 * Calls setSoundSettings with one object that pairs a target with a value. Both arguments are
 * rejected before any request if null. On success the SimpleListener's onCompleted is called, and
 * the response body is not read.
 */
package com.draratro.scalar.webapi.client.api.audio.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetSoundSettings extends AbstractAudioApi {

    /**
     * Order matters: jsonize pairs "target" with the first value and "value" with the second.
     */
    private static final String[] REQ_KEYS = new String[]{"target", "value"};

    public SetSoundSettings(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    private JSONArray generateAurgument(String target, String value) {
        JSONArray array = new JSONArray();
        array.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{target, value}));
        return array;
    }

    protected String apiName() {
        return "setSoundSettings";
    }

    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    /**
     * Throws IllegalArgumentException on a null target or value; the target is checked first, so
     * when both are null the error names "target".
     */
    public int invoke(SimpleListener onCompletedListener, String target, String value) {
        if (target == null) {
            throw new IllegalArgumentException("\"target\" MUST NOT be null.");
        } else if (value == null) {
            throw new IllegalArgumentException("\"value\" MUST NOT be null.");
        } else {
            return super.invoke(onCompletedListener, generateAurgument(target, value));
        }
    }

    /**
     * Ignores the response content; reaching this method is the only success signal.
     */
    protected void onSuccess(JSONObject response, BaseListener baseListener) {
        ((SimpleListener) baseListener).onCompleted();
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }
}
