/*
 * Holds one enclave client wrapper: create builds it and sets its API key, initialize passes app
 * settings to it, getInfo describes it and release frees it.
 */
package com.draratro.tvsideview.calacl;

import android.content.Context;

import com.draratro.csx.enclave.client.EnclaveClientLibraryNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;

import org.json.JSONObject;

class EnclaveProxy {
    private final IEnclaveWrapperNg wrapper;

    EnclaveProxy(IEnclaveWrapperNg wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Returns null when no wrapper is made or when setApiKey returns nonzero. In the second case
     * the wrapper is released first, so a null result leaves the caller nothing to free.
     */
    static EnclaveProxy create(InitConfig config) {
        IEnclaveWrapperNg newWrapper = EnclaveClientLibraryNg.createWrapper(config.appId);
        if (newWrapper == null) {
            return null;
        }
        int result = newWrapper.setApiKey(config.apiKey);
        if (result != 0) {
            EnclaveClientLibraryNg.releaseWrapper(newWrapper);
            return null;
        }
        return new EnclaveProxy(newWrapper);
    }

    int initialize(InitConfig config, Context context) {
        JSONObject saConfigJson = new JSONObject();
        // Name and version are added only as a pair, when both are non-null; AUTO_REGISTER is
        // always written.
        if (config.appName != null && config.appVersion != null) {
            JsonUtil.putString(saConfigJson, "APP_NAME", config.appName);
            JsonUtil.putString(saConfigJson, "APP_VERSION", config.appVersion);
        }
        JsonUtil.putBoolean(saConfigJson, "AUTO_REGISTER", config.autoRegister);
        return wrapper.init(saConfigJson, context);
    }

    IEnclaveWrapperNg getWrapper() {
        return wrapper;
    }

    String getInfo() {
        IEnclaveWrapperNg w = wrapper;
        // getInfo fills slot 0 of this one-element array as an out parameter, and its return value
        // is ignored.
        JSONObject[] jsonObjects = new JSONObject[1];
        w.getInfo(jsonObjects);
        if (jsonObjects[0] == null) {
            return "enclave returns no info";
        }
        return jsonObjects[0].toString();
    }

    void release() {
        EnclaveClientLibraryNg.releaseWrapper(wrapper);
    }
}
