/*
 * Callbacks that an ItuClient reports to after setListener: view readiness, errors, state changes
 * and dismissal, request results and errors, and loaded items.
 */
package com.draratro.songpal.adsdkfunctions.itu;

import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.AdViewError;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;

public interface AdListener {
    void onReady();
    void onViewError(AdViewError errorType);
    void onViewStateChanged(AdViewState state);
    void onDismissed();
    void onResult(boolean uiOpened);
    void onRequestError(AdRequestError errorType);
    void onItemLoaded(AdItemData item);
}
