/*
 * Callbacks for the ad view's lifecycle: readiness, errors, state changes, numeric codes,
 * dismissal and loaded items.
 */
package com.draratro.songpal.adsdkfunctions.common;

public interface ItuViewEventListener {
    void onViewReady();
    void onViewError(AdViewError errorType);
    void onViewStateChanged(AdViewState state);
    void onViewCode(int sourceCode);
    void onViewDismissed();

    void onItemLoaded(AdItemData data);
}
