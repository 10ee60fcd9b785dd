package com.draratro.snc.ad.plugin.sncadvoci.action;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Information exchange between plug-in and application<br/>
 */
public interface DialogEventListener {
    /**
     * Template loading request to the application
     *
     * @param params Number of calls, request type
     * @param call   Callback
     */
    void onLoadTemplate(JSONObject params, Function1<? super ErrorCode, Unit> call);

    /**
     * Notify the application to render the layout
     *
     * @param params Number of calls, request type
     * @param call   Callback
     */
    void onLoadScreen(JSONObject params, Function1<? super ErrorCode, Unit> call);

    /**
     * Request the application to dismiss the dialog
     */
    void onClose();

    /**
     * Send votes, etc. to the application.
     *
     * @param params Number of calls, request type
     */
    void onSubmit(JSONObject params);
}
