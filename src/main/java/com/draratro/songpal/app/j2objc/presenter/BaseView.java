package com.draratro.songpal.app.j2objc.presenter;

/**
 * This is a view contract that is handed its presenter of type T through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    /**
     * Whether the view can still be updated; presenters skip their updates otherwise.
     */
    boolean isActive();
}
