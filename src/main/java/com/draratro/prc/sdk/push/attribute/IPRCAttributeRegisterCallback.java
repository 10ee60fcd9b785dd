package com.draratro.prc.sdk.push.attribute;

import org.json.JSONObject;

/**
 * Callback that provides PRC attributes
 */
public interface IPRCAttributeRegisterCallback {

    /**
     * Supplies the attributes to register as one JSON object.
     */
    JSONObject getAttributes();
}
