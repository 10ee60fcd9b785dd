package com.draratro.csx.enclave.client.util.actionlog;

import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.bda.format.actionlog.v13.ActionLogV13;

import org.json.JSONObject;

public abstract class ActionLoggerV13 extends ActionLoggerV12 {

    /**
     * Return advertising ID
     *
     * @return the identifier string of advertising ID
     */
    protected String getAdId() {
        // Returning null, the default, leaves adId out of the encoded JSON.
        return null;
    }

    /**
     * Check if an advertising ID is opt-in or not.
     *
     * @return the OPT-IN status of advertising ID
     */
    protected Boolean getIsAdIdOptIn() {
        return null;
    }

    @Override
    protected int fillLogFields(ActionLogV12<?, ?, ?> actionLog, JSONObject[] application) {
        // The ad fields are set even when the base fill failed, and the base result is still
        // returned unchanged.
        int result = super.fillLogFields(actionLog, application);

        // actionLog may be a plain ActionLogV12 (log version "1.2")
        if (actionLog instanceof ActionLogV13<?, ?, ?>) {
            @SuppressWarnings("unchecked")
            ActionLogV13<?, ?, ?> actionLogV13 = (ActionLogV13<?, ?, ?>)actionLog;

            actionLogV13.setAdId(getAdId());
            actionLogV13.setIsAdIdOptIn(getIsAdIdOptIn());
        }

        return result;
    }
}
