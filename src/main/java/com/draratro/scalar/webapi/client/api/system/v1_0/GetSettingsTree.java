/*
 * Requests getSettingsTree with no authentication, optionally passing a usage value, and rebuilds
 * the returned nested settings into SettingVertex trees for the listener. createSettingsTree walks
 * the top-level objects of result[0] and createSettingVertexes recurses through each "children"
 * array, so one bad node anywhere makes the whole parse fail. That JSONException is logged with
 * the raw response and reported as ResultCode.IllegalResponse.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.SettingVertex;
import com.draratro.scalar.webapi.client.api.system.unique.SettingVertex$Builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSettingsTree extends AbstractSystemApi {
    /**
     * Predefined usage values for the two-argument invoke.
     */
    public static final String USAGE_ALL = "";
    public static final String USAGE_PLAYER = "player";
    public static final String USAGE_TOP = "top";
    private static final String TAG = GetSettingsTree.class.getSimpleName();
    private static final String[] REQ_KEYS = new String[]{"usage"};

    public GetSettingsTree(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Builds one node depth-first: title, type and isAvailable are required, target stays null
     * when its key is absent, and children stay an empty immutable list unless "children" holds an
     * array, which is then converted in order by recursion. Nesting depth is limited only by the
     * call stack.
     */
    private SettingVertex createSettingVertexes(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        if (title == null) {
            throw new JSONException("\"title\" MUST NOT be null.");
        }
        String type = jsonObject.getString("type");
        if (type == null) {
            throw new JSONException("\"type\" MUST NOT be null.");
        }
        boolean isAvailable = jsonObject.getBoolean("isAvailable");
        String target = null;
        if (jsonObject.has("target")) {
            target = jsonObject.getString("target");
            if (target == null) {
                throw new JSONException("\"target\" MUST NOT be null.");
            }
        }
        List<SettingVertex> children = Collections.emptyList();
        if (jsonObject.has("children")) {
            // optJSONArray returns null rather than throwing when the value is not an array, so a
            // non-array "children" is treated as no children.
            JSONArray jsonArray = jsonObject.optJSONArray("children");
            if (jsonArray != null) {
                children = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    children.add(createSettingVertexes(jsonArray.getJSONObject(i)));
                }
            }
        }
        return new SettingVertex$Builder().setTitle(title).setType(type).setChildren(children).setTarget(target).setIsAvailable(isAvailable).build();
    }

    /**
     * result[0] must itself be an array of top-level node objects; an empty array yields an empty
     * list.
     */
    private List<SettingVertex> createSettingsTree(JSONObject result) throws JSONException {
        JSONArray jsonArray = result.getJSONArray("result").getJSONArray(0);
        List<SettingVertex> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(createSettingVertexes(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Argument array with one empty object, sent when no usage is given.
     */
    private JSONArray generateArgment() {
        JSONArray params = new JSONArray();
        params.put(new JSONObject());
        return params;
    }

    /**
     * Argument array whose single object is built by JsonUtils.jsonize from REQ_KEYS and usage.
     */
    private JSONArray generateArgment(String usage) {
        JSONArray params = new JSONArray();
        params.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{usage}));
        return params;
    }

    protected String apiName() {
        return "getSettingsTree";
    }

    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }

    public int invoke(GetSettingsTree$GetSettingsTreeListener listener) {
        return super.invoke(listener, generateArgment());
    }

    public int invoke(GetSettingsTree$GetSettingsTreeListener listener, String usage) {
        return super.invoke(listener, generateArgment(usage));
    }

    protected void onSuccess(JSONObject result, BaseListener listener) {
        GetSettingsTree$GetSettingsTreeListener tmpListener = (GetSettingsTree$GetSettingsTreeListener) listener;
        try {
            List<SettingVertex> settings = createSettingsTree(result);
            tmpListener.onCompleted(settings);
        } catch (JSONException e) {
            ScalarLogger.e(TAG, "IllegalResponse: " + result.toString() + ", Detail message: " + e.getMessage());
            // 6: illegal response
            onFailure(ResultCode.IllegalResponse, listener);
        }
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }
}
