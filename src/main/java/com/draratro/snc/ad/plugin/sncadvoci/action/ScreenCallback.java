/*
 * Declares success and failure callbacks, each tagged with the TemplateKind that was loaded or
 * failed.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface ScreenCallback {
    void onLoaded(TemplateKind type, String payload);
    void onFailed(TemplateKind type, String errorMessage);
}
