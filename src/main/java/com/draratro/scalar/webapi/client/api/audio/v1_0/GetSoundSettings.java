/*
 * Calls getSoundSettings either with an empty parameter object or with one target. On success,
 * onSuccess parses the reply into SoundSetting objects built through SoundSetting$Builder and
 * passes them to the listener. If parsing throws a JSONException, the response is logged and
 * onFailure is called with IllegalResponse in place of onCompleted. A partial list is never
 * delivered.
 */
package com.draratro.scalar.webapi.client.api.audio.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.audio.unique.Candidate;
import com.draratro.scalar.webapi.client.api.audio.unique.SoundSetting$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSoundSettings extends AbstractAudioApi {

    private static final String TAG = GetSoundSettings.class.getSimpleName();
    /**
     * Key order matches the values array in generateArgment(String): "target" pairs with the
     * target argument.
     */
    private static final String[] REQ_KEYS = new String[]{"target"};

    public GetSoundSettings(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Reads result[0] as an array of setting objects, each holding target, currentValue and a
     * candidate array. For example,
     * {"result":[[{"target":"soundField","currentValue":"on","candidate":[{"title":"On","value":"on","isAvailable":true}]}]]}
     * yields one SoundSetting with one Candidate. The first missing or invalid field throws, and
     * the list built so far is discarded.
     */
    private List createSoundSettings(JSONObject response) throws JSONException {
        // Only the first element of "result" is read; any further elements are ignored.
        JSONArray settings = response.getJSONArray("result").getJSONArray(0);
        List soundSettings = new ArrayList();
        int i = 0;
        while (i < settings.length()) {
            JSONObject setting = settings.getJSONObject(i);
            String target = setting.getString("target");
            if (target == null) {
                throw new JSONException("\"target\" MUST NOT be null.");
            }

            String currentValue = setting.getString("currentValue");
            if (currentValue == null) {
                throw new JSONException("\"currentValue\" MUST NOT be null.");
            } else {
                JSONArray candidateArray = setting.getJSONArray("candidate");
                List candidates = new ArrayList();
                int j = 0;
                while (j < candidateArray.length()) {
                    JSONObject candidate = candidateArray.getJSONObject(j);
                    String title = candidate.getString("title");
                    if (title == null) {
                        throw new JSONException("\"title\" MUST NOT be null.");
                    }
                    String value = candidate.getString("value");
                    if (value == null) {
                        throw new JSONException("\"value\" MUST NOT be null.");
                    }
                    // getBoolean throws JSONException if "isAvailable" is missing or not a
                    // boolean, which fails the whole response.
                    candidates.add(new Candidate(title, value, candidate.getBoolean("isAvailable")));
                    j++;
                }
                // i advances only here, because the branch above always throws before it.
                soundSettings.add(new SoundSetting$Builder().setTarget(target).setCurrentValule(currentValue).setCandidate(candidates).build());
                i++;
            }
        }
        return soundSettings;
    }

    /**
     * Sends [{}], a single empty object, so the call asks for settings without naming a target.
     */
    private JSONArray generateArgment() {
        JSONArray array = new JSONArray();
        array.put(new JSONObject());
        return array;
    }

    /**
     * Params with one object keyed by REQ_KEYS. target is passed through without a null check.
     */
    private JSONArray generateArgment(String target) {
        JSONArray array = new JSONArray();
        array.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{target}));
        return array;
    }

    protected String apiName() {
        return "getSoundSettings";
    }

    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    /**
     * Requests settings with no target filter, using the empty-object parameters.
     */
    public int invoke(GetSoundSettings$GetSoundSettingsListener getSoundSettingsListener) {
        return super.invoke(getSoundSettingsListener, generateArgment());
    }

    /**
     * Requests settings for one target; a null target is passed on unchecked.
     */
    public int invoke(GetSoundSettings$GetSoundSettingsListener getSoundSettingsListener, String target) {
        return super.invoke(getSoundSettingsListener, generateArgment(target));
    }

    /**
     * The cast assumes the listener given to invoke was a
     * GetSoundSettings$GetSoundSettingsListener, which both invoke overloads guarantee.
     */
    protected void onSuccess(JSONObject response, BaseListener baseListener) {
        GetSoundSettings$GetSoundSettingsListener getSoundSettingsListener = (GetSoundSettings$GetSoundSettingsListener) baseListener;
        try {
            getSoundSettingsListener.onCompleted(createSoundSettings(response));
        } catch (JSONException e) {
            ScalarLogger.e(TAG, "IllegalResponse: " + response.toString() + ", Detail message: " + e.getMessage());
            onFailure(ResultCode.IllegalResponse, baseListener);
        }
    }

    /**
     * Returns true; both invoke overloads always pass a parameter array, unlike
     * GetServiceProtocols, which passes none and returns false.
     */
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }
}
