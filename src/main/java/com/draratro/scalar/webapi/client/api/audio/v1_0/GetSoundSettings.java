package com.draratro.scalar.webapi.client.api.audio.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.audio.unique.Candidate;
import com.draratro.scalar.webapi.client.api.audio.unique.SoundSetting$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sound settings, either all of them or one target.
 */
public class GetSoundSettings extends AbstractAudioApi {

    private static final String TAG = GetSoundSettings.class.getSimpleName();
    private static final String[] REQ_KEYS = new String[]{"target"};

    public GetSoundSettings(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Expects result[0] to be an array of setting objects, each with target, currentValue and a
     * candidate array whose entries hold title, value and isAvailable. A missing key or wrong type
     * throws JSONException from org.json. Any throw drops the whole list. An empty result[0]
     * yields an empty list; an empty candidate array yields a setting with no candidates.
     */
    private List createSoundSettings(JSONObject jSONObject) throws JSONException {
        JSONArray jSONArray = jSONObject.getJSONArray("result").getJSONArray(0);
        List arrayList = new ArrayList();
        int i = 0;
        while (i < jSONArray.length()) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            String string = jSONObject2.getString("target");
            // Throwing here instead of storing null routes the case to onSuccess's catch, like any
            // other malformed field.
            if (string == null) {
                throw new JSONException("\"target\" MUST NOT be null.");
            }

            String string2 = jSONObject2.getString("currentValue");
            if (string2 == null) {
                throw new JSONException("\"currentValue\" MUST NOT be null.");
            } else {
                JSONArray jSONArray2 = jSONObject2.getJSONArray("candidate");
                List arrayList2 = new ArrayList();
                int i2 = 0;
                while (i2 < jSONArray2.length()) {
                    JSONObject jSONObject3 = jSONArray2.getJSONObject(i2);
                    String string3 = jSONObject3.getString("title");
                    if (string3 == null) {
                        throw new JSONException("\"title\" MUST NOT be null.");
                    }
                    String string4 = jSONObject3.getString("value");
                    if (string4 == null) {
                        throw new JSONException("\"value\" MUST NOT be null.");
                    }
                    arrayList2.add(new Candidate(string3, string4, jSONObject3.getBoolean("isAvailable")));
                    i2++;
                }
                arrayList.add(new SoundSetting$Builder().setTarget(string).setCurrentValule(string2).setCandidate(arrayList2).build());
                i++;
            }
        }
        return arrayList;
    }

    /**
     * Params [{}]: one empty object, so no target is named.
     */
    private JSONArray generateArgment() {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(new JSONObject());
        return jSONArray;
    }

    /**
     * Params with one object keyed by REQ_KEYS. str is passed through without a null check.
     */
    private JSONArray generateArgment(String str) {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{str}));
        return jSONArray;
    }

    protected String apiName() {
        return "getSoundSettings";
    }

    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    public int invoke(GetSoundSettings$GetSoundSettingsListener getSoundSettingsListener) {
        return super.invoke(getSoundSettingsListener, generateArgment());
    }

    public int invoke(GetSoundSettings$GetSoundSettingsListener getSoundSettingsListener, String str) {
        return super.invoke(getSoundSettingsListener, generateArgment(str));
    }

    /**
     * On a parse error the listener gets onFailure(6) instead of onCompleted, never both. The log
     * holds the full response and the parse message.
     */
    protected void onSuccess(JSONObject jSONObject, BaseListener baseListener) {
        GetSoundSettings$GetSoundSettingsListener getSoundSettingsListener = (GetSoundSettings$GetSoundSettingsListener) baseListener;
        try {
            getSoundSettingsListener.onCompleted(createSoundSettings(jSONObject));
        } catch (JSONException e) {
            ScalarLogger.e(TAG, "IllegalResponse: " + jSONObject.toString() + ", Detail message: " + e.getMessage());
            onFailure(6, baseListener);
        }
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }
}
