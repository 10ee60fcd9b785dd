/*
 * Callback that receives an array of GeneralSettingsInfo entries, or an error.
 */
package com.draratro.mexi.webapi;

public interface GetGeneralSettingsCallback extends CallbackHandler {
    void onGeneralSettings(GeneralSettingsInfo[] infos);
}
