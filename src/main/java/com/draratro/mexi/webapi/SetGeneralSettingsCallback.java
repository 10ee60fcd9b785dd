package com.draratro.mexi.webapi;

/**
 * For a settings change whose success returns no data. Errors arrive through onError.
 */
public interface SetGeneralSettingsCallback extends CallbackHandler {

    /**
     * Successful set general settings callback.
     */
    void onSuccess();
}
