package com.draratro.songpal.app.j2objc.tandem;

/**
 * Called on the UI thread for observers added with addObserver, and on the updating thread for
 * those added with addObserverAnyThread.
 */
public interface InformationObserver<T> {

    /**
     * Called when the information holder is updated.
     *
     * @param information current information
     */
    void onInformationChanged(T information);
}
